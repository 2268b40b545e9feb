// Stand-in for Minecraft 1.19.2's net.minecraft.util.RandomSource: a seeded random generator.
package net.minecraft.util;

public interface RandomSource {
    void m_188584_(long seed);

    int m_188502_();

    int m_188503_(int bound);

    long m_188505_();
}
