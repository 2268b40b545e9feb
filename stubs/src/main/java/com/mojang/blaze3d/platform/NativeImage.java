// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.platform.NativeImage: pixels in an array; no image decoding and no upload, as there is no renderer.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        throw new IOException("Image decoding is not part of this stand-in");
    }

    public void m_84988_(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    public void m_85040_(int level, int x, int y, boolean mipmap) {
    }

    public void m_85003_(int level, int x, int y, int srcX, int srcY, int width, int height, boolean mipmap, boolean close) {
    }

    @Override
    public void close() {
        pixels = null;
    }
}
