// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.entity.BlockEntityType: a type named by its id.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;

public class BlockEntityType<T extends BlockEntity> {
    private final ResourceLocation id;

    public BlockEntityType(ResourceLocation id) {
        this.id = id;
    }

    public static ResourceLocation m_58954_(BlockEntityType<?> type) {
        return type.id;
    }
}
