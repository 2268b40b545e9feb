// Stand-in for brigadier's Suggestion: one completion and its tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public class Suggestion {
    private final String text;
    private final Message tooltip;

    public Suggestion(String text, Message tooltip) {
        this.text = text;
        this.tooltip = tooltip;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }
}
