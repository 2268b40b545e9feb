// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.texture.AbstractTexture: a texture id, taken on first use.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
    protected int id = -1;

    /**
     * Skips the game's render-thread assertion before taking an id.
     */
    public int m_117963_() {
        if (id == -1) {
            id = TextureUtil.m_85280_();
        }
        return id;
    }

    public void m_117966_() {
        GlStateManager.m_84544_(m_117963_());
    }

    public abstract void m_6704_(ResourceManager manager) throws IOException;
}
