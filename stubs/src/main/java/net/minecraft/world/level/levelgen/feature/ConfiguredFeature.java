// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.feature.ConfiguredFeature: a feature that places one block, named by the registry that holds it.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public class ConfiguredFeature<FC, F> {
    private final BlockState state;

    public ConfiguredFeature(BlockState state) {
        this.state = state;
    }

    public boolean place(WorldGenLevel level, BlockPos pos) {
        level.setBlock(pos, state);
        return true;
    }
}
