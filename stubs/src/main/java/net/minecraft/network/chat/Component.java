// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.Component: styled text with appended siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    FormattedCharSequence m_7532_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }
}
