// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.WorldGenLevel: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends LevelAccessor {
    long m_7328_();

    void setBlock(BlockPos pos, BlockState state);
}
