// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.FormattedText: text that can be given as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
