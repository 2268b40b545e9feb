/*
 * Abstract base screen that places widgets and drawings relative to a center point, which m_7856_
 * computes from f_96543_ and f_96544_. It also counts m_86600_ calls in tick. Helpers build
 * buttons, checkboxes, text boxes and sliders, register each through m_142416_ and return it.
 * Other helpers draw text, textured quads, edged rectangles and colored fills. Helpers without
 * "Simple" in their name add centerX and centerY, so they place things correctly only after
 * m_7856_ has run. Packets go out through NetworkManager.INSTANCE, and convertText flattens a
 * Component into a string with inline formatting codes.
 */
package velrifen.base.impl;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix4f;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSink;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

public abstract class BasePregenScreen extends Screen {
    /**
     * Half of f_96543_, set in m_7856_ by integer division, so 427 gives 213; it stays zero until
     * then, which leaves offset helpers anchored at the origin.
     */
    protected int centerX;
    /**
     * Half of f_96544_, set the same way as centerX.
     */
    protected int centerY;

    /**
     * Grows by one on each m_86600_ call and is never reset here; as an int it wraps to negative
     * after 2^31 increments.
     */
    protected int tick;

    protected BasePregenScreen(Component titleIn) {
        super(titleIn);
    }

    @Override
    protected void m_7856_() {
        // The super call runs first and the center is stored before m_169413_, so any code that
        // m_169413_ runs afterwards reads the updated center.
        super.m_7856_();
        this.centerX = this.f_96543_/2;
        this.centerY = this.f_96544_/2;
        this.m_169413_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        tick++;
    }

    @Override
    public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partial) {
        super.m_6305_(matrix, mouseX, mouseY, partial);
    }

    /**
     * Does this screen pause the game
     */
    public boolean m_7043_() {
        return false;
    }

    /**
     * The position is relative to the center: with center (213, 120), x -50 and y 10 put the
     * button at (163, 130).
     */
    public Button registerButton(int x, int y, int width, int height, String name, Button.OnPress pressable) {
        Button button = new ExtendedButton(x+centerX, y+centerY, width, height, Component.m_237113_(name), pressable);
        this.m_142416_(button);
        return button;
    }

    /**
     * Uses x and y as absolute screen coordinates, unlike registerButton.
     */
    public Button registerSimpleButton(int x, int y, int width, int height, String name, Button.OnPress pressable) {
        Button button = new ExtendedButton(x, y, width, height, Component.m_237113_(name), pressable);
        this.m_142416_(button);
        return button;
    }

    /**
     * Passes a handler that does nothing, but pressing still toggles the check state inside
     * PregenCheckBox.
     */
    public PregenCheckBox registerCheckbox(int x, int y, int width, int height, String text, boolean checked) {
        PregenCheckBox check = new PregenCheckBox(x+centerX, y+centerY, width, height, text, checked, button ->{});
        this.m_142416_(check);
        return check;
    }

    public PregenCheckBox registerCheckbox(int x, int y, int width, int height, String text, boolean checked, Button.OnPress handler) {
        PregenCheckBox check = new PregenCheckBox(x+centerX, y+centerY, width, height, text, checked, handler);
        this.m_142416_(check);
        return check;
    }

    /**
     * The box gets an empty message component, and its content is set to original before it is
     * registered.
     */
    public EditBox registerText(int x, int y, int width, int height, String original) {
        EditBox widget = new EditBox(f_96547_, x+centerX, y+centerY, width, height, Component.m_237113_(""));
        widget.m_94144_(original);
        this.m_142416_(widget);
        return widget;
    }

    /**
     * Same as registerText but with absolute coordinates.
     */
    public EditBox registerSimpleText(int x, int y, int width, int height, String original) {
        EditBox widget = new EditBox(f_96547_, x, y, width, height, Component.m_237113_(""));
        widget.m_94144_(original);
        this.m_142416_(widget);
        return widget;
    }

    /**
     * Offsets the slider by the center; the listener is stored in the slider and called whenever
     * its value changes.
     */
    public PregenSlider registerSlider(int x, int y, int width, int height, String prefix, String postfix, double minValue, double maxValue, double currentValue, Consumer<PregenSlider> listener) {
        PregenSlider slider = new PregenSlider(x+centerX, y+centerY, width, height, prefix, postfix, minValue, maxValue, currentValue, listener);
        this.m_142416_(slider);
        return slider;
    }

    public PregenSlider registerSimpleSlider(int x, int y, int width, int height, String prefix, String postfix, double minValue, double maxValue, double currentValue, Consumer<PregenSlider> listener) {
        PregenSlider slider = new PregenSlider(x, y, width, height, prefix, postfix, minValue, maxValue, currentValue, listener);
        this.m_142416_(slider);
        return slider;
    }

    /**
     * Draws the string at a center-relative position.
     */
    public void drawText(PoseStack matrix, String s, int x, int y, int color) {
        this.f_96547_.m_92877_(matrix, Component.m_237113_(s).m_7532_(), x+centerX, y+centerY, color);
    }

    /**
     * Passes the text through Language.m_128107_().m_5536_ before drawing it at a center-relative
     * position.
     */
    public void drawText(PoseStack matrix, FormattedText s, int x, int y, int color) {
        this.f_96547_.m_92877_(matrix, Language.m_128107_().m_5536_(s), x+centerX, y+centerY, color);
    }

    public void drawSimpleText(PoseStack matrix, String s, int x, int y, int color) {
        this.f_96547_.m_92877_(matrix, Component.m_237113_(s).m_7532_(), x, y, color);
    }

    /**
     * Subtracts half the width measured by m_92895_ so the text is centered on x: a 40-pixel
     * string at x 0 with centerX 213 starts at 193.
     */
    public void drawCenterText(PoseStack matrix, String s, int x, int y, int color) {
        this.f_96547_.m_92877_(matrix, Component.m_237113_(s).m_7532_(), x+centerX-this.f_96547_.m_92895_(s)/2, y+centerY, color);
    }

    /**
     * Subtracts the full text width, so the right edge of the text, not its left edge, lands on x.
     */
    public void drawLeftText(PoseStack matrix, String s, int x, int y, int color) {
        this.f_96547_.m_92877_(matrix, Component.m_237113_(s).m_7532_(), x+centerX-this.f_96547_.m_92895_(s), y+centerY, color);
    }

    /**
     * Renders a texture to the screen
     */
    public void renderTextureWithOffset(PoseStack stack, float x, float y, float width, float height) {
        this.renderTexture(stack, x+centerX, y+centerY, width, height);
    }

    /**
     * Builds one quad at depth m_93252_ with UVs from (0,0) to (1,1), so the whole bound texture
     * stretches over width by height. No texture is bound here, so the caller must bind one first.
     */
    public void renderTexture(PoseStack stack, float x, float y, float width, float height) {
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder bufferbuilder = tessellator.m_85915_();
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        Matrix4f matrix = stack.m_85850_().m_85861_();
        bufferbuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Vertices go bottom-left, bottom-right, top-right, top-left, matching the UV corners.
        bufferbuilder.m_85982_(matrix, x, y+height, this.m_93252_()).m_7421_(0,1).m_5752_();
        bufferbuilder.m_85982_(matrix, x+width, y+height, this.m_93252_()).m_7421_(1,1).m_5752_();
        bufferbuilder.m_85982_(matrix, x+width, y, this.m_93252_()).m_7421_(1,0).m_5752_();
        bufferbuilder.m_85982_(matrix, x, y, this.m_93252_()).m_7421_(0,0).m_5752_();
        tessellator.m_85914_();
    }

    /**
     * Draws two rectangles in fixed colors, one shifted a pixel up-left and one extended a pixel
     * down-right, and drop swaps which color goes where. The final fill is drawn last and covers
     * the overlap, so only a one-pixel edge of each shows.
     */
    public void drawSimpleRect(PoseStack stack, int minX, int minY, int maxX, int maxY, int color, boolean drop) {
        if (drop) {
            this.m_93172_(stack, minX - 1, minY - 1, maxX, maxY, -13158601);
            this.m_93172_(stack, minX, minY, maxX + 1, maxY + 1, -1);
        } else {
            this.m_93172_(stack, minX, minY, maxX + 1, maxY + 1, -13158601);
            this.m_93172_(stack, minX - 1, minY - 1, maxX, maxY, -1);
        }

        this.m_93172_(stack, minX, minY, maxX, maxY, color);
    }

    public void drawRectangle(PoseStack stack, int xSize, int ySize, int xOffset, int yOffset, int color, boolean drop) {
        // xSize and ySize are half-extents around the offset center: xSize 100, xOffset 10 and
        // centerX 213 give minX 123 and maxX 323.
        int minX = centerX - xSize + xOffset;
        int minY = centerY - ySize + yOffset;
        int maxX = centerX + xSize + xOffset;
        int maxY = centerY + ySize + yOffset;
        if (drop) {
            this.m_93172_(stack, minX - 1, minY - 1, maxX, maxY, -13158601);
            this.m_93172_(stack, minX, minY, maxX + 1, maxY + 1, -1);
        } else {
            this.m_93172_(stack, minX, minY, maxX + 1, maxY + 1, -13158601);
            this.m_93172_(stack, minX - 1, minY - 1, maxX, maxY, -1);
        }
        this.m_93172_(stack, minX, minY, maxX, maxY, color);
    }

    /**
     * The bounds are relative to the center. The right edge is exclusive but the bottom edge is
     * inclusive, so a point exactly on maxY counts as inside.
     */
    public boolean isInsideBox(int mouseX, int mouseY, int minX, int minY, int maxX, int maxY) {
        return mouseX >= centerX+minX && mouseX < centerX+maxX &&
                mouseY >= centerY+minY && mouseY <= centerY+maxY;
    }

    public void fill(PoseStack stack, float minX, float minY, float maxX, float maxY, int color) {
        // The swaps leave minX and minY holding the larger values; the quad covers the same area
        // either way.
        if (minX < maxX) {
            float i = minX;
            minX = maxX;
            maxX = i;
        }
        if (minY < maxY) {
            float j = minY;
            minY = maxY;
            maxY = j;
        }
        // Unpacks the color as ARGB: 0x80FF0000 gives alpha 128/255 (about 0.50), red 1, green 0
        // and blue 0.
        float alpha = (float)(color >> 24 & 255) / 255.0F;
        float red = (float)(color >> 16 & 255) / 255.0F;
        float green = (float)(color >> 8 & 255) / 255.0F;
        float blue = (float)(color & 255) / 255.0F;
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder bufferbuilder = tessellator.m_85915_();
        GlStateManager.m_84525_();
        GlStateManager.m_84110_();
        RenderSystem.m_157427_(GameRenderer::m_172811_);
        // Blends color by source alpha, while the alpha channel written is the source alpha alone.
        RenderSystem.m_69416_(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        bufferbuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f matrix4f = stack.m_85850_().m_85861_();
        bufferbuilder.m_85982_(matrix4f, minX, maxY, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
        bufferbuilder.m_85982_(matrix4f, maxX, maxY, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
        bufferbuilder.m_85982_(matrix4f, maxX, minY, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
        bufferbuilder.m_85982_(matrix4f, minX, minY, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
        tessellator.m_85914_();
        // Undoes the state calls that came before drawing, in reverse order.
        GlStateManager.m_84109_();
        GlStateManager.m_84519_();
    }

    /**
     * Uses the same swap and color unpacking as fill, but only appends four vertices to the
     * caller's builder. The caller must have started that builder in a position-and-color quad
     * mode and must draw it afterwards, so many areas can share one batch.
     */
    public void drawQuadArea(PoseStack matrix, float left, float top, float right, float bottom, BufferBuilder builder, int color) {
        if (left < right) {
            float i = left;
            left = right;
            right = i;
        }

        if (top < bottom) {
            float j = top;
            top = bottom;
            bottom = j;
        }
        Matrix4f matrix4f = matrix.m_85850_().m_85861_();
        float alpha = (float)(color >> 24 & 255) / 255.0F;
        float red = (float)(color >> 16 & 255) / 255.0F;
        float green = (float)(color >> 8 & 255) / 255.0F;
        float blue = (float)(color & 255) / 255.0F;
        builder.m_85982_(matrix4f, left, bottom, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
        builder.m_85982_(matrix4f, right, bottom, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
        builder.m_85982_(matrix4f, right, top, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
        builder.m_85982_(matrix4f, left, top, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
    }

    public void sendToServer(IPregenPacket packet) {
        NetworkManager.INSTANCE.sendToServer(packet);
    }

    /**
     * Feeds every character of the component's sequence to a fresh StringConsumer and returns the
     * text it built.
     */
    public static String convertText(Component component) {
        StringConsumer consumer = new StringConsumer();
        component.m_7532_().m_13731_(consumer);
        return consumer.getBuilder().toString();
    }

    /**
     * Starts at RESET, so leading unstyled text gets no code.
     */
    @OnlyIn(Dist.CLIENT)
    public static class StringConsumer implements FormattedCharSink
    {
        StringBuilder builder = new StringBuilder();
        ChatFormatting formatting = ChatFormatting.RESET;

        @Override
        public boolean m_6411_(int index, Style style, int character) {
            // A format code is written only when the formatting changes from the previous
            // character's, so a run of same-colored text carries one code. Returning true keeps
            // the visit going.
            ChatFormatting format = this.getFormat(style);
            if (format != this.formatting) {
                formatting = format;
                this.builder.append(formatting.toString());
            }
            this.builder.append((char)character);
            return true;
        }

        protected ChatFormatting getFormat(Style style) {
            // Looks up the style's color by m_131274_; a null color, or a name with no match,
            // gives RESET.
            ChatFormatting format = style.m_131135_() == null ? null : ChatFormatting.m_126657_(style.m_131135_().m_131274_());
            return format == null ? ChatFormatting.RESET : format;
        }

        public StringBuilder getBuilder() {
            return builder;
        }
    }
}
