// Stand-in for Minecraft 1.19.2's net.minecraft.locale.Language: left-to-right text only, no translations.
package net.minecraft.locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Language INSTANCE = new Language();

    public static Language m_128107_() {
        return INSTANCE;
    }

    public FormattedCharSequence m_5536_(FormattedText text) {
        // Non-Component text loses its styles here, unlike Minecraft.
        return (text instanceof Component component ? component : Component.m_237113_(text.getString())).m_7532_();
    }
}
