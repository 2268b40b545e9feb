// Stand-in for Minecraft 1.19.2's net.minecraft.commands.arguments.DimensionArgument: a dimension id, read as a ResourceLocation.
package net.minecraft.commands.arguments;

public class DimensionArgument extends ResourceLocationArgument {
    public static DimensionArgument m_88805_() {
        return new DimensionArgument();
    }
}
