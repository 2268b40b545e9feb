// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.WorldgenRandom: the seeding of decoration over another random source.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) {
        this.source = source;
    }

    // Seeds from the level seed and the chunk's corner block and returns that seed
    public long m_64690_(long levelSeed, int x, int z) {
        m_188584_(levelSeed);
        long a = m_188505_() | 1L;
        long b = m_188505_() | 1L;
        long seed = x * a + z * b ^ levelSeed;
        m_188584_(seed);
        return seed;
    }

    public void m_190064_(long decorationSeed, int index, int step) {
        m_188584_(decorationSeed + index + 10000L * step);
    }

    // A random seeded for one chunk, as the slime-chunk test uses it
    public static RandomSource m_224681_(int x, int z, long levelSeed, long salt) {
        return new XoroshiroRandomSource(levelSeed ^ salt ^ (((long) z << 32) | (x & 0xFFFFFFFFL)) * 0x9E3779B97F4A7C15L);
    }

    @Override
    public void m_188584_(long seed) {
        source.m_188584_(seed);
    }

    @Override
    public int m_188502_() {
        return source.m_188502_();
    }

    @Override
    public int m_188503_(int bound) {
        return source.m_188503_(bound);
    }

    @Override
    public long m_188505_() {
        return source.m_188505_();
    }
}
