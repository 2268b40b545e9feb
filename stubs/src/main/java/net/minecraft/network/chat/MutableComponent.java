// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.MutableComponent: literal text, its style and its siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;

public class MutableComponent implements Component {
    private final String text;
    private final List<MutableComponent> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_7220_(Component sibling) {
        // Any Component that is not a MutableComponent fails this cast, while Minecraft appends
        // any Component.
        siblings.add((MutableComponent) sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            m_130940_(format);
        }
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public FormattedCharSequence m_7532_() {
        return sink -> visit(sink, Style.f_131099_);
    }

    private boolean visit(FormattedCharSink sink, Style parent) {
        Style own = style.applyTo(parent);
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            if (!sink.m_6411_(i, own, text.codePointAt(i))) {
                return false;
            }
        }
        for (MutableComponent sibling : siblings) {
            if (!sibling.visit(sink, own)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This gives only the plain text. Minecraft's toString also shows the style and the siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
