// Stand-in for Minecraft 1.19.2's net.minecraft.util.Mth: the math helpers this mod calls.
package net.minecraft.util;

public class Mth {
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }
}
