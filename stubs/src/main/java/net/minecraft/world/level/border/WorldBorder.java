// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.border.WorldBorder: the default border, which nothing here moves.
package net.minecraft.world.level.border;

public class WorldBorder {
    public double m_61959_() {
        return 5.9999968E7;
    }

    public double m_6347_() {
        return 0;
    }

    public double m_6345_() {
        return 0;
    }

    // The border never changes here, so there is nothing to pass on
    public void m_61929_(BorderChangeListener listener) {
    }
}
