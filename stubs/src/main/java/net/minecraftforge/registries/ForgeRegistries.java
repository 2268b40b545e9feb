// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: the registries this mod reads, filled by the stand-in world.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;

/**
 * Typed here as ForgeRegistry, and the argument-type registry holds plain Object.
 */
public class ForgeRegistries {
    public static final ForgeRegistry<Biome> BIOMES = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    public static final ForgeRegistry<Object> COMMAND_ARGUMENT_TYPES = new ForgeRegistry<>();

    public static class Keys {
        public static final ResourceKey<? extends Registry<?>> COMMAND_ARGUMENT_TYPES = ResourceKey.m_135788_(new ResourceLocation("command_argument_type"));
    }
}
