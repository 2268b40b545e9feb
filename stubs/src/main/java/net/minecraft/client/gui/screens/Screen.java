// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.Screen: init with the window size, a list of widgets that get the clicks, keys, typing and wheel, and modifier keys set by the host.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen extends GuiComponent {
    public static boolean shiftDown;
    public static boolean controlDown;
    protected final Component f_96539_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component m_96636_() {
        return f_96539_;
    }

    public Minecraft getMinecraft() {
        return f_96541_;
    }

    public List<AbstractWidget> m_6702_() {
        return children;
    }

    /**
     * No ScreenEvent.Init.Pre is posted first, unlike the game, so no listener can cancel the
     * clearing and init.
     */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::m_142416_));
    }

    protected void m_7856_() {
    }

    public void m_86600_() {
    }

    public void m_6305_(PoseStack stack, int mouseX, int mouseY, float partial) {
        for (AbstractWidget widget : children) {
            widget.m_6305_(stack, mouseX, mouseY, partial);
        }
    }

    public void m_7333_(PoseStack stack) {
    }

    public void m_96626_(int offset) {
    }

    /**
     * Draws bare text, unlike the game, which frames it in a tooltip box kept on screen.
     */
    public void m_96602_(PoseStack stack, Component text, int mouseX, int mouseY) {
        f_96547_.m_92877_(stack, text.m_7532_(), mouseX + 12, mouseY - 12, 0xFFFFFF);
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    protected void m_169413_() {
        children.clear();
        focused = null;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                focused = widget;
                return true;
            }
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget widget : children) {
            if (widget.m_5953_(mouseX, mouseY)) {
                return widget.m_6050_(mouseX, mouseY, delta);
            }
        }
        return false;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Escape always closes here; the game asks shouldCloseOnEsc first and also moves focus on
        // Tab.
        if (key == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    public static boolean m_96638_() {
        return shiftDown;
    }

    public static boolean m_96637_() {
        return controlDown;
    }
}
