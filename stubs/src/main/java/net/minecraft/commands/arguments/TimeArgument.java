// Stand-in for Minecraft 1.19.2's net.minecraft.commands.arguments.TimeArgument: a duration in ticks, with an optional d, s or t unit.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TimeArgument implements ArgumentType<Integer> {
    public static TimeArgument m_113037_() {
        return new TimeArgument();
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        float value = reader.readFloat();
        String unit = reader.readUnquotedString();
        int factor = switch (unit) {
            case "d" -> 24000;
            case "s" -> 20;
            case "t", "" -> 1;
            default -> throw new CommandSyntaxException("Invalid unit '" + unit + "'");
        };
        int ticks = Math.round(value * factor);
        if (ticks < 0) {
            throw new CommandSyntaxException("Tick count must be non-negative");
        }
        return ticks;
    }
}
