// Stand-in for Minecraft 1.19.2's net.minecraft.server.commands.WorldBorderCommand: `worldborder center <x> <z>` and `worldborder set <diameter>` in whole blocks, on the overworld's border, which the other levels follow.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

public class WorldBorderCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.getRoot().addChild(Commands.m_82127_("worldborder").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("center").then(Commands.m_82129_("x", IntegerArgumentType.integer()).then(Commands.m_82129_("z", IntegerArgumentType.integer()).executes(c -> {
                    int x = c.getArgument("x", Integer.class), z = c.getArgument("z", Integer.class);
                    border(c.getSource()).setCenter(x, z);
                    c.getSource().m_81354_(Component.m_237113_(String.format(Locale.ROOT, "Set the center of the world border to %.2f, %.2f", (double) x, (double) z)), true);
                    return 1;
                }))))
                .then(Commands.m_82127_("set").then(Commands.m_82129_("diameter", IntegerArgumentType.integer(1, 59999968)).executes(c -> {
                    int size = c.getArgument("diameter", Integer.class);
                    // No unchanged-size check here, where Minecraft's worldborder set fails with
                    // "Nothing changed. The world border is already that size"; Minecraft's
                    // diameter may also be a decimal.
                    border(c.getSource()).setSize(size);
                    c.getSource().m_81354_(Component.m_237113_(String.format(Locale.ROOT, "Set the world border to %.1f block(s) wide", (double) size)), true);
                    return 1;
                }))).build());
    }

    private static WorldBorder border(CommandSourceStack source) {
        return source.m_81377_().m_129880_(Level.f_46428_).m_6857_();
    }
}
