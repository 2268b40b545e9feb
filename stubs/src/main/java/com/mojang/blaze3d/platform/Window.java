// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.platform.Window: a headless window of a fixed GUI-scaled size.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_85445_() {
        return width;
    }

    public int m_85446_() {
        return height;
    }
}
