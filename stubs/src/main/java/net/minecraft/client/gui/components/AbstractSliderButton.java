// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.components.AbstractSliderButton: a value from 0 to 1, set by a click along its width.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93611_((mouseX - (f_93620_ + 4)) / (f_93618_ - 8));
    }

    // Private in the game; the mod's slider calls it, so it is protected here.
    protected void m_93611_(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0, Math.min(1, value));
        if (old != f_93577_) {
            m_5697_();
        }
        m_5695_();
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();
}
