// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.border.BorderChangeListener: types only.
package net.minecraft.world.level.border;

public interface BorderChangeListener {
    class DelegateBorderChangeListener implements BorderChangeListener {
        public DelegateBorderChangeListener(WorldBorder target) {
        }
    }
}
