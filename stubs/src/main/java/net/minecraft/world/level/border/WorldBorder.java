// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.border.WorldBorder: a square border, the default size until the host sets it.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double size = 5.9999968E7;
    private double centerX;
    private double centerZ;

    public void set(double size, double centerX, double centerZ) {
        this.size = size;
        this.centerX = centerX;
        this.centerZ = centerZ;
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

    // Listeners are not told of changes: only the host sets the border, before any task reads it
    public void m_61929_(BorderChangeListener listener) {
    }
}
