// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.WorldGenLevel: only the members this mod calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelAccessor {
    long m_7328_();
}
