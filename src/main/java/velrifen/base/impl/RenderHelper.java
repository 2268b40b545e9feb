/*
 * Draws text, framed panels, progress bars and textured quads onto a PoseStack that init hands
 * over, and every draw method reads that shared field. drawText works out alignment in on-screen
 * units, then doubles the coordinates inside a 0.5 scale so the text lands where it was measured.
 * drawProgressBar reuses drawText for its centred label.
 */
package velrifen.base.impl;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix4f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;

/**
 * Overlay drawing. Text is drawn at half size, so the 5 px rows of the infos don't overlap.
 */
@OnlyIn(Dist.CLIENT)
public class RenderHelper implements IRenderHelper {
    /**
     * Set by init and reused by every draw call; drawText and drawTexture dereference it, so
     * calling either before init throws a NullPointerException.
     */
    PoseStack stack;

    @Override
    public void init(PoseStack matrix) {
        this.stack = matrix;
    }

    @Override
    public void drawText(float x, float y, Align align, String text) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Halved because the text is drawn at half scale: a string 40 px wide at full size covers
        // 20 px on screen.
        float width = font.m_92895_(text) / 2F;
        // CENTER starts half the width left of x, END a full width left, START at x itself; with x
        // = 100 and width 20, CENTER starts at 90 and END at 80.
        float left = align == Align.CENTER ? x - width / 2F : (align == Align.END ? x - width : x);
        // The push here and the pop below keep the 0.5 scale from leaking into later draws on the
        // same stack.
        stack.m_85836_();
        stack.m_85841_(0.5F, 0.5F, 1F);
        // Coordinates are doubled to undo the scale: left 90, y 10 become 180, 20 in scaled space,
        // which is 90, 10 on screen.
        font.m_92883_(stack, text, left * 2F, y * 2F, 0xFFFFFFFF);
        stack.m_85849_();
    }

    @Override
    public void drawArea(int x, int y, int width, int height) {
        // A 4 px margin on each side of the content plus a 1 px border.
        GuiComponent.m_93172_(stack, x, y, x + width + 9, y + height, 0xFF373737);
        GuiComponent.m_93172_(stack, x + 1, y + 1, x + width + 8, y + height - 1, 0xC0000000);
    }

    @Override
    public void drawProgressBar(int x, int y, int xSize, int ySize, float amount, String name) {
        // NaN and negative fractions draw an empty bar.
        float fraction = amount > 0F ? Math.min(amount, 1F) : 0F;
        GuiComponent.m_93172_(stack, x, y, x + xSize, y + ySize, 0xFF555555);
        // The filled width is truncated to whole pixels: xSize 100 with fraction 0.456 fills 45
        // px.
        GuiComponent.m_93172_(stack, x, y, x + (int)(xSize * fraction), y + ySize, 0xFF00AA00);
        // The label is centred on the middle of the bar, half a pixel below its top.
        drawText(x + xSize / 2F, y + 0.5F, Align.CENTER, name);
    }

    @Override
    public void drawTexture(float x, float y, float size, float length, float scaleX, float scaleY) {
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // Selects the shader before the quad is built; nothing here binds a texture, so whatever
        // texture is already bound is used.
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        Matrix4f matrix = stack.m_85850_().m_85861_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The four corners go bottom-left, bottom-right, top-right, top-left, and their texture
        // coordinates run from 0 to scaleX and scaleY.
        builder.m_85982_(matrix, x, y + length, 0F).m_7421_(0, scaleY).m_5752_();
        builder.m_85982_(matrix, x + size, y + length, 0F).m_7421_(scaleX, scaleY).m_5752_();
        builder.m_85982_(matrix, x + size, y, 0F).m_7421_(scaleX, 0).m_5752_();
        builder.m_85982_(matrix, x, y, 0F).m_7421_(0, 0).m_5752_();
        // Ends the batch and draws it.
        Tesselator.m_85913_().m_85914_();
    }
}
