// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.storage.ServerLevelData: a type only.
package net.minecraft.world.level.storage;

public interface ServerLevelData {
}
