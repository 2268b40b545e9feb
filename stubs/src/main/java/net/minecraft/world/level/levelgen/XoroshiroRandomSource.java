// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.XoroshiroRandomSource: a xoroshiro128++ generator.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;

    public XoroshiroRandomSource(long seed) {
        m_188584_(seed);
    }

    // Spreads the 64-bit seed over both 128-bit halves (splitmix64 steps)
    @Override
    public void m_188584_(long seed) {
        // The same seed gives other values than the game, whose class XORs the seed with a
        // constant first, then mixes that value and that value plus one step.
        lo = mix(seed + 0x9E3779B97F4A7C15L);
        hi = mix(seed + 0x3C6EF372FE94F82AL);
    }

    private static long mix(long z) {
        z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
        z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
        return z ^ z >>> 31;
    }

    @Override
    public long m_188505_() {
        long l = lo, h = hi;
        long result = Long.rotateLeft(l + h, 17) + l;
        h ^= l;
        lo = Long.rotateLeft(l, 49) ^ h ^ h << 21;
        hi = Long.rotateLeft(h, 28);
        return result;
    }

    @Override
    public int m_188502_() {
        return (int) m_188505_();
    }

    @Override
    public int m_188503_(int bound) {
        return (int) ((m_188505_() >>> 32) * bound >>> 32);
    }
}
