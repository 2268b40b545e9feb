// Stand-in for brigadier's StringArgumentType: only the single-word form.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
