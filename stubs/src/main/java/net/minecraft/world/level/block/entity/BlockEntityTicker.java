// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.entity.BlockEntityTicker: a type only.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends BlockEntity> {
}
