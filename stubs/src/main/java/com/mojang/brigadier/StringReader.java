// Stand-in for brigadier's StringReader: a cursor over a typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    private <T> T readNumber(Function<String, T> parser, String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) {
            cursor++;
        }
        // An empty number fails as invalid here; brigadier throws an expected integer or expected
        // float error first.
        String number = string.substring(start, cursor);
        try {
            return parser.apply(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid " + kind + " '" + number + "'");
        }
    }

    public int readInt() throws CommandSyntaxException {
        return readNumber(Integer::parseInt, "integer");
    }

    public float readFloat() throws CommandSyntaxException {
        return readNumber(Float::parseFloat, "float");
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        // Quotes are not accepted here; brigadier reads a bool with readString, which takes quoted
        // text.
        String value = readUnquotedString();
        if (value.equals("true") || value.equals("false")) {
            return value.equals("true");
        }
        cursor = start;
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + value + "'");
    }
}
