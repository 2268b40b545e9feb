// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.storage.DerivedLevelData: the level data of an extra dimension; nothing here reads it.
package net.minecraft.world.level.storage;

public class DerivedLevelData implements ServerLevelData {
    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
    }
}
