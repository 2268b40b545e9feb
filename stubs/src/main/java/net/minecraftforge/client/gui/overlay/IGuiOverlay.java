// Stand-in for Forge's net.minecraftforge.client.gui.overlay.IGuiOverlay: one overlay, drawn each frame.
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.vertex.PoseStack;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, PoseStack poseStack, float partialTick, int screenWidth, int screenHeight);
}
