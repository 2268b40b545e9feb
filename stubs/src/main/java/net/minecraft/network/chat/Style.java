// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.Style: only the colour, the one part of a style this mod sets or reads.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style(null);
    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor m_131135_() {
        return color;
    }

    Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.RESET ? f_131099_ : new Style(new TextColor(format.name().toLowerCase()));
    }

    // a style without a colour of its own takes its parent's
    Style applyTo(Style parent) {
        return color == null ? parent : this;
    }
}
