// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.components.Button: a click calls its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Keys never press it here, unlike the game's Enter and Space.
 */
public class Button extends AbstractWidget {
    protected final OnPress f_93717_;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }

    public void m_5691_() {
        f_93717_.m_93750_(this);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    public interface OnPress {
        void m_93750_(Button button);
    }
}
