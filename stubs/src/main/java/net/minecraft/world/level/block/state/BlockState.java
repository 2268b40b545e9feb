// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Material;

public class BlockState {
    private final Material material;
    private final boolean air;

    /**
     * Given here; the game takes material and air flag from the block's properties.
     */
    public BlockState(Material material, boolean air) {
        this.material = material;
        this.air = air;
    }

    public boolean m_60795_() {
        return air;
    }

    public Material m_60767_() {
        return material;
    }

    // No block here ticks its entity
    public <T extends BlockEntity> BlockEntityTicker<T> m_155944_(Level level, BlockEntityType<T> type) {
        return null;
    }
}
