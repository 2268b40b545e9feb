/*
 * A slider that sends each value change to a listener and, once setScrollEffect is set, moves with
 * the scroll wheel. Its handle is drawn at a point along the track given by f_93577_.
 */
package velrifen.base.impl;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.ScreenUtils;
import net.minecraftforge.client.gui.widget.ForgeSlider;

public class PregenSlider extends ForgeSlider
{
    /**
     * The fraction of the range moved per scroll unit; zero turns off scroll handling.
     */
    private double scroll_offset = 0d;
    Consumer<PregenSlider> listener;

    public PregenSlider(int xPos, int yPos, int width, int height, String prefix, String suf, double minVal, double maxVal, double currentVal, Consumer<PregenSlider> listener) {
        super(xPos, yPos, width, height, Component.m_237113_(prefix), Component.m_237113_(suf), minVal, maxVal, currentVal, true);
        this.listener = listener;
    }

    public PregenSlider setScrollEffect(double scrollEffect)
    {
        // Scales the step by the range: scrollEffect 1 over 0 to 200 gives 0.005 per unit.
        scroll_offset = scrollEffect / (this.maxValue - this.minValue);
        return this;
    }

    @Override
    protected void m_7906_(PoseStack matrix, Minecraft mc, int mouseX, int mouseY) {
        RenderSystem.m_157456_(0, f_93617_);
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
        // Selects the handle's texture row, which starts at 66, or at 86 when m_198029_ is true.
        int i = (this.m_198029_() ? 2 : 1) * 20;
        // The handle is 8 pixels wide, so its left edge travels over the width minus 8.
        ScreenUtils.blitWithBorder(matrix, f_93617_, this.f_93620_ + (int)(this.f_93577_ * (float)(this.f_93618_ - 8)), this.f_93621_, 0, 46 + i, 8, this.f_93619_, 200, 20, 2, 3, 2, 2, this.m_93252_());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll)
    {
        if (scroll_offset != 0d && f_93623_ && f_93624_) {
            // The multipliers stack, so when both m_96638_ and m_96637_ hold, each unit moves 1000
            // times the base step.
            this.m_93611_(this.f_93577_ + (scroll_offset * scroll * (Screen.m_96638_() ? 10 : 1) * (Screen.m_96637_() ? 100 : 1)));
            this.m_5697_();
        }
        // Reports the scroll as handled whenever scrolling is set up, even when the slider is
        // inactive or hidden.
        return scroll_offset != 0d;
    }

    @Override
    protected void m_5697_() {
        // A null listener is allowed, and changes are then ignored.
        if (listener == null)
            return;
        listener.accept(this);
    }
}
