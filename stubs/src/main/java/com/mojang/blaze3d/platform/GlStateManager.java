// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.platform.GlStateManager: there is no GL context, so state changes do nothing.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static void m_84525_() {
    }

    public static void m_84519_() {
    }

    public static void m_84110_() {
    }

    public static void m_84109_() {
    }

    public static void m_84513_() {
    }

    public static void m_84544_(int texture) {
    }

    public enum SourceFactor {
        ONE, SRC_ALPHA
    }

    public enum DestFactor {
        ZERO, ONE_MINUS_SRC_ALPHA
    }
}
