// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.biome.Biome: only the members this mod calls.
package net.minecraft.world.level.biome;

public class Biome {
    private final BiomeGenerationSettings generationSettings;

    public Biome(BiomeGenerationSettings generationSettings) {
        this.generationSettings = generationSettings;
    }

    // Plain colours: the stand-in world has no climate
    public int m_47464_(double x, double z) {
        return 0x91BD59;
    }

    public int m_47542_() {
        return 0x77AB2F;
    }

    public BiomeGenerationSettings m_47536_() {
        return generationSettings;
    }
}
