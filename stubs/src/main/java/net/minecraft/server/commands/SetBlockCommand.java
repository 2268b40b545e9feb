// Stand-in for Minecraft 1.19.2's net.minecraft.server.commands.SetBlockCommand: `setblock <x> <y> <z> <block>` for the blocks with a block entity here, which is all that is kept of the block.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SetBlockCommand {
    private static final Set<String> BLOCK_ENTITIES = Set.of("minecraft:chest", "minecraft:furnace", "minecraft:barrel");

    public static void m_214730_(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.getRoot().addChild(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2)).then(Commands.m_82129_("x", IntegerArgumentType.integer())
                .then(Commands.m_82129_("y", IntegerArgumentType.integer()).then(Commands.m_82129_("z", IntegerArgumentType.integer()).then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_()).executes(c -> {
                    ResourceLocation block = c.getArgument("block", ResourceLocation.class);
                    // Unlike Minecraft's setblock, only the three ids in BLOCK_ENTITIES pass, and
                    // just a block entity goes into the map of chunk x>>4, z>>4 (x = -1 gives
                    // chunk -1, x = 17 gives chunk 1).
                    if (!BLOCK_ENTITIES.contains(block.toString())) {
                        c.getSource().m_81352_(Component.m_237113_("Unknown block type '" + block + "'"));
                        return 0;
                    }
                    BlockPos pos = new BlockPos(c.getArgument("x", Integer.class), c.getArgument("y", Integer.class), c.getArgument("z", Integer.class));
                    c.getSource().m_81372_().m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_62954_().put(pos, new BlockEntity(new BlockEntityType<>(block), pos, new BlockState(null, false)));
                    c.getSource().m_81354_(Component.m_237113_("Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
                    return 1;
                }))))).build());
    }
}
