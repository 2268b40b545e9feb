// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.entity.EntityTypeTest: only the members this mod's calls reach.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    // Null when the entity is not of this type
    T m_141992_(B entity);
}
