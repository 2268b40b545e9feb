// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.TextColor: a named colour.
package net.minecraft.network.chat;

public class TextColor {
    private final String name;

    TextColor(String name) {
        this.name = name;
    }

    public String m_131274_() {
        return name;
    }
}
