// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.LevelReader: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    // Null when the chunk is not there and load is false
    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load);

    default int m_6924_(Heightmap.Types type, int x, int z) {
        return m_6522_(x >> 4, z >> 4, ChunkStatus.f_62326_, true).m_5885_(type, x, z) + 1;
    }
}
