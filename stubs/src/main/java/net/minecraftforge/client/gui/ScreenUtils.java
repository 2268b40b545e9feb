// Stand-in for Forge's net.minecraftforge.client.gui.ScreenUtils: there is no renderer, so textures are not drawn.
package net.minecraftforge.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;

public class ScreenUtils {
    public static void blitWithBorder(PoseStack stack, ResourceLocation texture, int x, int y, int u, int v, int width, int height, int textureWidth, int textureHeight, int topBorder, int bottomBorder, int leftBorder, int rightBorder, float zLevel) {
    }
}
