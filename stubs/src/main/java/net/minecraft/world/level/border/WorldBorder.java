// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.border.WorldBorder: a square border, set at once (no lerping), that tells its listeners.
package net.minecraft.world.level.border;

import java.util.ArrayList;
import java.util.List;

public class WorldBorder {
    private final List<BorderChangeListener> listeners = new ArrayList<>();
    private double size = 5.9999968E7;
    private double centerX;
    private double centerZ;

    public void setSize(double size) {
        this.size = size;
        for (BorderChangeListener listener : listeners) listener.onBorderSizeSet(this, size);
    }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
        for (BorderChangeListener listener : listeners) listener.onBorderCenterSet(this, x, z);
    }

    public double m_61959_() {
        return size;
    }

    public double m_6347_() {
        return centerX;
    }

    public double m_6345_() {
        return centerZ;
    }

    public void m_61929_(BorderChangeListener listener) {
        listeners.add(listener);
    }
}
