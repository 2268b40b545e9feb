// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.border.BorderChangeListener: told of a border's new size and center; the delegate sets them on another border.
package net.minecraft.world.level.border;

public interface BorderChangeListener {
    void onBorderSizeSet(WorldBorder border, double size);

    void onBorderCenterSet(WorldBorder border, double x, double z);

    class DelegateBorderChangeListener implements BorderChangeListener {
        private final WorldBorder target;

        public DelegateBorderChangeListener(WorldBorder target) {
            this.target = target;
        }

        @Override
        public void onBorderSizeSet(WorldBorder border, double size) {
            target.setSize(size);
        }

        @Override
        public void onBorderCenterSet(WorldBorder border, double x, double z) {
            target.setCenter(x, z);
        }
    }
}
