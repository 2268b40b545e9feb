// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.LevelChunkSection: only its biomes, 4x4x4 cells of one biome.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class LevelChunkSection {
    private final PalettedContainer<Holder<Biome>> biomes;

    public LevelChunkSection(Holder<Biome> biome) {
        biomes = new PalettedContainer<>(biome, 64);
    }

    public PalettedContainer<Holder<Biome>> m_187996_() {
        return biomes;
    }
}
