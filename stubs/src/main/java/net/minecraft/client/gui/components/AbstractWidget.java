// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.components.AbstractWidget: bounds, label, hover, active and visible state, and mouse handling; drawing only draws the label.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractWidget extends GuiComponent {
    public static final ResourceLocation f_93617_ = new ResourceLocation("textures/gui/widgets.png");
    public int f_93618_;
    public int f_93619_;
    public int f_93620_;
    public int f_93621_;
    protected boolean f_93622_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean focused;
    protected int packedFGColor;
    private Component message;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public void m_6305_(PoseStack stack, int mouseX, int mouseY, float partial) {
        if (f_93624_) {
            f_93622_ = mouseX >= f_93620_ && mouseY >= f_93621_ && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
            m_6303_(stack, mouseX, mouseY, partial);
        }
    }

    /**
     * The game first draws the button texture for the hover and active state and tints the label
     * with the widget's colour and alpha; here only the background hook runs and the label is
     * always white.
     */
    public void m_6303_(PoseStack stack, int mouseX, int mouseY, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        m_7906_(stack, mc, mouseX, mouseY);
        m_93215_(stack, mc.f_91062_, m_6035_(), f_93620_ + f_93618_ / 2, f_93621_ + (f_93619_ - 8) / 2, 0xFFFFFF);
    }

    protected void m_7906_(PoseStack stack, Minecraft mc, int mouseX, int mouseY) {
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= f_93620_ && mouseY >= f_93621_ && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
    }

    /**
     * No click sound plays here, unlike the game.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && m_5953_(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void m_5716_(double mouseX, double mouseY) {
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }

    public boolean m_5534_(char c, int modifiers) {
        return false;
    }
}
