// Stand-in for Forge's net.minecraftforge.event.level.ChunkDataEvent: posted when a chunk is saved.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Save carries no chunk data tag, unlike Forge's.
 */
public class ChunkDataEvent extends ChunkEvent {
    public ChunkDataEvent(ChunkAccess chunk, LevelAccessor level) {
        super(chunk, level);
    }

    public static class Save extends ChunkDataEvent {
        public Save(ChunkAccess chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }
}
