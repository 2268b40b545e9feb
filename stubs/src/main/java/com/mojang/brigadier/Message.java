// Stand-in for brigadier's Message: the text of a tooltip or an error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
