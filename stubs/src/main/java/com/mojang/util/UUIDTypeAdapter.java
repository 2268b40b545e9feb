// Stand-in for authlib's com.mojang.util.UUIDTypeAdapter: reads a UUID written with or without dashes.
package com.mojang.util;

import java.util.UUID;

public class UUIDTypeAdapter {
    public static UUID fromString(String input) {
        return UUID.fromString(input.replaceFirst("^(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})$", "$1-$2-$3-$4-$5"));
    }
}
