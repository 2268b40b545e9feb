// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.platform.TextureUtil: hands out texture ids; there is no GPU memory to prepare.
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

public class TextureUtil {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static int m_85280_() {
        return NEXT_ID.getAndIncrement();
    }

    public static void m_85281_(int id) {
    }

    public static void m_85287_(int id, int mipLevel, int width, int height) {
    }
}
