// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.entity.LevelEntityGetter: only the members this mod calls.
package net.minecraft.world.level.entity;

import java.util.function.Consumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_();

    void m_142232_(AABB box, Consumer<T> action);
}
