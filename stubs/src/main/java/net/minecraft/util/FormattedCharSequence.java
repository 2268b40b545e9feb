// Stand-in for Minecraft 1.19.2's net.minecraft.util.FormattedCharSequence: hands styled characters to a sink in order.
package net.minecraft.util;

public interface FormattedCharSequence {
    boolean m_13731_(FormattedCharSink sink);
}
