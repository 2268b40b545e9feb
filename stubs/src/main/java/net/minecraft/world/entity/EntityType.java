// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.EntityType: a type named by its id, in its mob category.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    public static final EntityType<Player> f_20532_ = new EntityType<>(new ResourceLocation("player"), MobCategory.MISC);
    private final ResourceLocation id;
    private final MobCategory category;

    // A few vanilla types, enough for the console's summon
    static {
        // Only player, pig and zombie are registered here; Minecraft registers every vanilla type.
        ForgeRegistries.ENTITY_TYPES.register(f_20532_.id, f_20532_);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("pig"), new EntityType<>(new ResourceLocation("pig"), MobCategory.CREATURE));
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("zombie"), new EntityType<>(new ResourceLocation("zombie"), MobCategory.MONSTER));
    }

    public EntityType(ResourceLocation id, MobCategory category) {
        this.id = id;
        this.category = category;
    }

    public MobCategory m_20674_() {
        return category;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.id;
    }

    public Entity m_20615_(Level level) {
        // Every type makes a plain Entity here; Minecraft builds the type's own class, such as a
        // pig.
        return new Entity(this, level) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public T m_141992_(Entity entity) {
        return entity.m_6095_() == this ? (T) entity : null;
    }
}
