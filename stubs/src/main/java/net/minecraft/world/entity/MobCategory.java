// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.MobCategory: the spawn groups.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
