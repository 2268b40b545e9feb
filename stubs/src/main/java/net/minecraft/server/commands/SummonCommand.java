// Stand-in for Minecraft 1.19.2's net.minecraft.server.commands.SummonCommand: `summon <type> <x> <y> <z>` with whole coordinates, for the registered entity types.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class SummonCommand {
    public static void m_138814_(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Registers the vanilla entity types, as a dedicated server may not have loaded the class yet
        EntityType.m_20613_(EntityType.f_20532_);
        dispatcher.getRoot().addChild(Commands.m_82127_("summon").requires(s -> s.m_6761_(2)).then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                .then(Commands.m_82129_("x", IntegerArgumentType.integer()).then(Commands.m_82129_("y", IntegerArgumentType.integer()).then(Commands.m_82129_("z", IntegerArgumentType.integer()).executes(c -> {
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(c.getArgument("entity", ResourceLocation.class));
                    if (type == null) {
                        c.getSource().m_81352_(Component.m_237113_("Unable to summon entity"));
                        return 0;
                    }
                    Entity entity = type.m_20615_(c.getSource().m_81372_());
                    // Whole coordinates are used as given, so summon minecraft:pig 1 64 2 places
                    // it at 1.0, 64.0, 2.0, where Minecraft's summon takes decimals and ~ offsets
                    // and centres whole x and z, giving 1.5, 64.0, 2.5.
                    entity.m_6034_(c.getArgument("x", Integer.class), c.getArgument("y", Integer.class), c.getArgument("z", Integer.class));
                    c.getSource().m_81372_().m_7967_(entity);
                    c.getSource().m_81354_(Component.m_237113_("Summoned new " + EntityType.m_20613_(type).m_135815_()), true);
                    return 1;
                }))))).build());
    }
}
