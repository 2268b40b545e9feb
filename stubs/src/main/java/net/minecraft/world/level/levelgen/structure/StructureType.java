// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.StructureType: a type only.
package net.minecraft.world.level.levelgen.structure;

public interface StructureType<S extends Structure> {
}
