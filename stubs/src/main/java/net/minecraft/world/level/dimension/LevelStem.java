// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.dimension.LevelStem: a dimension's type and generator.
package net.minecraft.world.level.dimension;

import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(DimensionType type, ChunkGenerator generator) {
}
