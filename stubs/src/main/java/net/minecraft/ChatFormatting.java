// Stand-in for Minecraft 1.19.2's net.minecraft.ChatFormatting: the formats this mod uses, with their section-sign codes.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    RESET('r');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    public static ChatFormatting m_126657_(String name) {
        for (ChatFormatting format : values()) {
            // Minecraft also drops non-letters first, so "darkred" finds DARK_RED there, not here.
            if (format.name().equalsIgnoreCase(name)) {
                return format;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
