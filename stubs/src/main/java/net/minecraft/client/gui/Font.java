// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.Font: every glyph is 6 px wide, and drawn text is recorded in DRAWN, and the screen height of its top in DRAWN_Y, instead of rendered.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final List<String> DRAWN = new ArrayList<>();
    public static final List<Float> DRAWN_Y = new ArrayList<>();
    public final int f_92712_ = 9;

    public int m_92877_(PoseStack stack, FormattedCharSequence text, float x, float y, int color) {
        StringBuilder builder = new StringBuilder();
        text.m_13731_((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return m_92883_(stack, builder.toString(), x, y, color);
    }

    public int m_92883_(PoseStack stack, String text, float x, float y, int color) {
        DRAWN.add(text.replaceAll("§.", ""));
        DRAWN_Y.add(y * stack.m_85850_().m_85861_().m11);
        return (int) x + m_92895_(text);
    }

    public int m_92895_(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public FormattedText m_92854_(FormattedText text, int maxWidth) {
        String s = text.getString();
        // The cut text loses its styles here; Minecraft's keeps each part's style.
        return Component.m_237113_(s.substring(0, Math.max(0, Math.min(s.length(), maxWidth / 6))));
    }
}
