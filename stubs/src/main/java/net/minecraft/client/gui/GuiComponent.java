// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.GuiComponent: fills draw nothing; strings go through the font, which records them.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

public abstract class GuiComponent {
    public static void m_93172_(PoseStack stack, int minX, int minY, int maxX, int maxY, int color) {
    }

    protected void m_93154_(PoseStack stack, int minX, int maxX, int y, int color) {
    }

    public static void m_93208_(PoseStack stack, Font font, String text, int x, int y, int color) {
        font.m_92883_(stack, text, x - font.m_92895_(text) / 2, y, color);
    }

    public static void m_93215_(PoseStack stack, Font font, Component text, int x, int y, int color) {
        font.m_92877_(stack, text.m_7532_(), x - font.m_92852_(text) / 2, y, color);
    }

    /**
     * Gives a fixed 0 here, unlike the game, which returns the component's blit offset.
     */
    public int m_93252_() {
        return 0;
    }
}
