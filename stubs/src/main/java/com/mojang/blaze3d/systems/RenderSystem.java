// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.systems.RenderSystem: there is no renderer, so these calls do nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    /**
     * The supplier is never called; the game's RenderSystem calls it to set the shader.
     */
    public static void m_157427_(Supplier<ShaderInstance> shader) {
    }

    public static void m_69416_(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor, GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
    }

    public static void m_157453_(int unit, int texture) {
    }

    public static void m_157456_(int unit, ResourceLocation texture) {
    }

    public static void m_157429_(float red, float green, float blue, float alpha) {
    }
}
