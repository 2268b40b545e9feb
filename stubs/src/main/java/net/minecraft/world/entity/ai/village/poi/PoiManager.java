// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.village.poi.PoiManager: the section storage of points of interest.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.world.level.chunk.storage.SectionStorage;

public class PoiManager extends SectionStorage<PoiSection> {
}
