/*
 * Parses a radius as a plain integer, passing the work to Brigadier's bounded integer type, which
 * rejects a value outside the bounds with a syntax error.
 */
package velrifen.common.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * A radius in chunks, within the given bounds.
 */
public class RadiusArgument implements ArgumentType<Integer> {

    final IntegerArgumentType bounds;

    RadiusArgument(int min, int max) {
        this.bounds = IntegerArgumentType.integer(min, max);
    }

    /**
     * No lower bound, so any int is accepted.
     */
    public static RadiusArgument integer() {
        return integer(Integer.MIN_VALUE);
    }

    /**
     * Only a lower bound; the upper one is Integer.MAX_VALUE.
     */
    public static RadiusArgument integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static RadiusArgument integer(int min, int max) {
        return new RadiusArgument(min, max);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        return this.bounds.parse(reader);
    }
}
