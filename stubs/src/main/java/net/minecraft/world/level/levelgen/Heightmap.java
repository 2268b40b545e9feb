// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.Heightmap: the height of a flat chunk, the same in every column.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private final int firstAvailable;

    public Heightmap(int firstAvailable) {
        this.firstAvailable = firstAvailable;
    }

    public int m_64242_(int x, int z) {
        return firstAvailable;
    }

    public enum Types {
        WORLD_SURFACE,
        OCEAN_FLOOR;

        // Whether the top of the map stands above this block
        public boolean counts(BlockState state) {
            return this == WORLD_SURFACE ? !state.m_60795_() : state.m_60767_().m_76334_();
        }
    }
}
