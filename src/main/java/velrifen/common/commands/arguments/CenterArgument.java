package velrifen.common.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.coordinates.ColumnPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The center of a task as an x and z pair in chunk coordinates; "~" stands for the sender's
 * chunk.
 */
public class CenterArgument implements ArgumentType<Coordinates> {

    public static CenterArgument center() {
        return new CenterArgument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return ColumnPosArgument.m_118989_().parse(reader);
    }

    /**
     * Resolves the center, typed here or through the vanilla column argument, to a position whose
     * x and z are chunk coordinates; a relative part counts in chunks from the sender's chunk.
     */
    public static BlockPos getVanillaBlockPos(Coordinates coords, CommandSourceStack source) {
        BlockPos pos = coords.m_119568_(source);
        int x = (int) Math.floor(source.m_81371_().f_82479_);
        int z = (int) Math.floor(source.m_81371_().f_82481_);
        return new BlockPos(coords.m_6888_() ? (x >> 4) + pos.m_123341_() - x : pos.m_123341_(), 0, coords.m_6900_() ? (z >> 4) + pos.m_123343_() - z : pos.m_123343_());
    }

    /**
     * Suggests "~ ~" and the chunk the sender stands in.
     */
    public static CompletableFuture<Suggestions> listSimpleSuggestion(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        Vec3 pos = context.getSource().m_81371_();
        String chunk = ((int) Math.floor(pos.f_82479_) >> 4) + " " + ((int) Math.floor(pos.f_82481_) >> 4);
        for (String option : new String[]{"~ ~", chunk}) {
            if (option.startsWith(builder.getRemaining())) {
                builder.suggest(option);
            }
        }
        return builder.buildFuture();
    }
}
