// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public Level f_19853_;
    protected UUID uuid = UUID.randomUUID();
    protected Vec3 position = new Vec3(0, 0, 0);
    protected float yRot;
    protected float xRot;
    private final EntityType<?> type;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Vec3 m_20182_() {
        return position;
    }

    // The chunk the entity stands in
    public ChunkPos m_146902_() {
        return new ChunkPos((int) Math.floor(position.f_82479_) >> 4, (int) Math.floor(position.f_82481_) >> 4);
    }

    public void m_6034_(double x, double y, double z) {
        // Only the position changes, whereas Minecraft's setPos also moves the bounding box and
        // tells the level that the entity moved.
        position = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_146870_() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
