// Stand-in for Minecraft 1.19.2's net.minecraft.util.StringUtil.
package net.minecraft.util;

public class StringUtil {
    public static boolean m_14408_(String value) {
        return value == null || value.isEmpty();
    }
}
