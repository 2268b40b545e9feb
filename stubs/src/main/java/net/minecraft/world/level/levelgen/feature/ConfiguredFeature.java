// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.feature.ConfiguredFeature: a feature that places nothing, named by the registry that holds it.
package net.minecraft.world.level.levelgen.feature;

public class ConfiguredFeature<FC, F> {
}
