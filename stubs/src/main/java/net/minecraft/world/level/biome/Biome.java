// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.biome.Biome: only the members this mod calls.
package net.minecraft.world.level.biome;

public class Biome {
    private final BiomeGenerationSettings generationSettings;

    public Biome(BiomeGenerationSettings generationSettings) {
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings m_47536_() {
        return generationSettings;
    }
}
