// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.components.EditBox: a click focuses it, typing appends to its value and backspace removes the last character.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String value) {
        this.value = value;
    }

    public String m_94155_() {
        return value;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        focused = m_5953_(mouseX, mouseY);
        return focused;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!focused || !f_93623_ || c < ' ' || c == 127 || c == '§') {
            return false;
        }
        // Appends at the end with no length limit, unlike the game's box, which inserts at the
        // cursor and cuts to its maximum length (32 by default).
        m_94144_(value + c);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!focused || key != 259 || value.isEmpty()) {
            return false;
        }
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    public void m_6303_(PoseStack stack, int mouseX, int mouseY, float partial) {
        font.m_92883_(stack, value, f_93620_ + 4, f_93621_ + (f_93619_ - 8) / 2, 0xE0E0E0);
    }
}
