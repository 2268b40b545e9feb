// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.Structure: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
    private final StructureType<?> type;

    public Structure(StructureType<?> type) {
        this.type = type;
    }

    public StructureType<?> m_213658_() {
        return type;
    }
}
