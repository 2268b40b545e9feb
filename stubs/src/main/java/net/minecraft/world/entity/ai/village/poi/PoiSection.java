// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.village.poi.PoiSection: a type only.
package net.minecraft.world.entity.ai.village.poi;

public class PoiSection {
}
