// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.WorldGenRegion: the chunks around a generating chunk, seen as one level.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final List<ChunkAccess> cache;

    public WorldGenRegion(ServerLevel level, List<ChunkAccess> cache, ChunkStatus status, int writeRadius) {
        this.level = level;
        this.cache = cache;
    }

    @Override
    public long m_7328_() {
        return level.m_7328_();
    }

    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load) {
        for (ChunkAccess chunk : cache) {
            if (chunk.m_7697_().f_45578_ == x && chunk.m_7697_().f_45579_ == z) {
                return chunk;
            }
        }
        // A chunk outside the cached ones is fetched from the level, whereas Minecraft's region
        // fails with an out-of-bounds error when load is true.
        return level.m_6522_(x, z, status, load);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return m_6522_(pos.m_123341_() >> 4, pos.m_123343_() >> 4, ChunkStatus.f_62326_, true).m_8055_(pos);
    }

    @Override
    public void setBlock(BlockPos pos, BlockState state) {
        m_6522_(pos.m_123341_() >> 4, pos.m_123343_() >> 4, ChunkStatus.f_62326_, true).setBlock(pos, state);
    }

    @Override
    public boolean m_5776_() {
        return false;
    }

    @Override
    public int m_141937_() {
        return level.m_141937_();
    }
}
