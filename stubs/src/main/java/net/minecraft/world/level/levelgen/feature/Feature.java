// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.feature.Feature: a type, with a few vanilla features registered beside the generator's ore.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Feature<FC> {
    static {
        for (String id : new String[] {"tree", "lake"}) ForgeRegistries.FEATURES.register(new ResourceLocation(id), new Feature<>());
    }
}
