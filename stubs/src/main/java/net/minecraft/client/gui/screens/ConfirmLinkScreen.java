// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.ConfirmLinkScreen: shows the link and answers Yes or No to the callback.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final BooleanConsumer callback;
    private final String url;

    /**
     * The trusted flag is ignored here; in the game it picks the title and whether a warning line
     * is shown.
     */
    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(Component.m_237113_("Do you want to open this link?"));
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void m_7856_() {
        m_142416_(new Button(f_96543_ / 2 - 105, f_96544_ / 2 + 20, 100, 20, Component.m_237113_("Yes"), b -> callback.accept(true)));
        m_142416_(new Button(f_96543_ / 2 + 5, f_96544_ / 2 + 20, 100, 20, Component.m_237113_("No"), b -> callback.accept(false)));
    }

    @Override
    public void m_6305_(PoseStack stack, int mouseX, int mouseY, float partial) {
        m_93215_(stack, f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 30, 0xFFFFFF);
        m_93208_(stack, f_96547_, url, f_96543_ / 2, f_96544_ / 2 - 15, 0xFFFFFF);
        super.m_6305_(stack, mouseX, mouseY, partial);
    }
}
