// Stand-in for Forge's net.minecraftforge.client.gui.widget.ForgeSlider: a slider over a whole-number range, labelled prefix, value, suffix.
package net.minecraftforge.client.gui.widget;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * Forge's slider also has a step size and decimal precision; here getValue rounds to whole numbers
 * and the label shows no decimals.
 */
public class ForgeSlider extends AbstractSliderButton {
    protected Component prefix;
    protected Component suffix;
    protected double minValue;
    protected double maxValue;
    protected boolean drawString;

    public ForgeSlider(int x, int y, int width, int height, Component prefix, Component suffix, double minValue, double maxValue, double currentValue, boolean drawString) {
        super(x, y, width, height, Component.m_237113_(""), 0);
        this.prefix = prefix;
        this.suffix = suffix;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.drawString = drawString;
        this.f_93577_ = Math.max(0, Math.min(1, (currentValue - minValue) / (maxValue - minValue)));
        m_5695_();
    }

    public double getValue() {
        return Math.round(minValue + (maxValue - minValue) * f_93577_);
    }

    @Override
    protected void m_5695_() {
        m_93666_(Component.m_237113_(drawString ? prefix.getString() + (long) getValue() + suffix.getString() : ""));
    }

    @Override
    protected void m_5697_() {
    }
}
