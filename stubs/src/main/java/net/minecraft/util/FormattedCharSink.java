// Stand-in for Minecraft 1.19.2's net.minecraft.util.FormattedCharSink: takes one code point with its style; false stops the iteration.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSink {
    boolean m_6411_(int index, Style style, int codePoint);
}
