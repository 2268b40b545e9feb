// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.LevelChunk: a finished chunk in its level, made from the chunk that was generated.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkAccess generated) {
        super(generated.m_7697_(), generated.layers, generated.biome);
        this.level = level;
        starts.putAll(generated.starts);
        placed.putAll(generated.placed);
        inhabitedTime = generated.inhabitedTime;
        // A later setStatus can change this here; the game's finished chunk always reports full.
        setStatus(ChunkStatus.f_62326_);
    }

    public Level m_62953_() {
        return level;
    }

    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }
}
