// Stand-in for Minecraft 1.19.2's net.minecraft.core.SectionPos: a 16x16x16 section, packed as x (22 bits) | z (22 bits) | y (20 bits).
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos {
    private final int x;
    private final int z;

    private SectionPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public static SectionPos m_123184_(long packed) {
        return new SectionPos((int) (packed >> 42), (int) (packed << 22 >> 42));
    }

    public static long m_123209_(int x, int y, int z) {
        return (x & 0x3FFFFFL) << 42 | (z & 0x3FFFFFL) << 20 | y & 0xFFFFFL;
    }

    public ChunkPos m_123251_() {
        return new ChunkPos(x, z);
    }
}
