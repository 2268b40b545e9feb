// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.material.Material: only the members this mod calls.
package net.minecraft.world.level.material;

public class Material {
    private final MaterialColor color;
    private final boolean blocksMotion;

    public Material(MaterialColor color, boolean blocksMotion) {
        this.color = color;
        this.blocksMotion = blocksMotion;
    }

    public MaterialColor m_76339_() {
        return color;
    }

    public boolean m_76334_() {
        return blocksMotion;
    }
}
