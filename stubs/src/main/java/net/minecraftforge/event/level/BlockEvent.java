// Stand-in for Forge's net.minecraftforge.event.level.BlockEvent: a block change that notifies its neighbours.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/**
 * Only the level, without Forge's position and state.
 */
public class BlockEvent extends Event {
    private final LevelAccessor level;

    public BlockEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class NeighborNotifyEvent extends BlockEvent {
        public NeighborNotifyEvent(LevelAccessor level) {
            super(level);
        }
    }
}
