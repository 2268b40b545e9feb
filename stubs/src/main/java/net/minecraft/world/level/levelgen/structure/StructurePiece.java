// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.StructurePiece: a type only.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
}
