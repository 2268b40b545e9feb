// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.feature.Feature: a type only.
package net.minecraft.world.level.levelgen.feature;

public class Feature<FC> {
}
