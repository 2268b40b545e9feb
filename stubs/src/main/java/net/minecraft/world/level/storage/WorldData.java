// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.storage.WorldData: only the members this mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldGenSettings;

public interface WorldData {
    WorldGenSettings m_5961_();

    ServerLevelData m_5996_();
}
