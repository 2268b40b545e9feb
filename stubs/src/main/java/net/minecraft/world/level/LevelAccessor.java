// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.LevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
    // Only a client's level answers true
    default boolean m_5776_() {
        return false;
    }
}
