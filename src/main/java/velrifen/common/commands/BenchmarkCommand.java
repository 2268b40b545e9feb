/*
 * Builds the benchmark command and turns its arguments into a list of dimension keys. It hands
 * that list to the benchmark manager together with the size flag, the sender's id and the command
 * wrapper.
 */
package velrifen.common.commands;

import com.mojang.brigadier.context.CommandContext;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import velrifen.common.manager.BenchmarkManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;

public class BenchmarkCommand {

    /**
     * "benchmark small|large [Dimension]": without a dimension every loaded dimension is
     * benchmarked. The arguments are the same with or without advArgs.
     */
    public static CommandBuilder createBenchmark(boolean advArgs) {
        CommandBuilder builder = new CommandBuilder("benchmark");
        // The bare literal and its Dimension child run start with the same flag; start tells the
        // two apart by whether a Dimension value is present.
        builder.addLiteral("small", source -> start(source, true)).addArgument("Dimension", DimensionArgument.m_88805_(), source -> start(source, true)).popTop();
        builder.addLiteral("large", source -> start(source, false)).addArgument("Dimension", DimensionArgument.m_88805_(), source -> start(source, false)).popTop();
        return builder;
    }

    private static int start(CommandContext<CommandSourceStack> source, boolean small) {
        CommandWrapper wrapper = new CommandWrapper(source);
        MinecraftServer server = source.getSource().m_81377_();
        List<ResourceKey<Level>> dimensions = new ObjectArrayList<>();
        if (wrapper.hasValue("Dimension", ResourceLocation.class)) {
            ResourceKey<Level> dimension = ResourceKey.m_135785_(Registry.f_122819_, wrapper.get("Dimension", ResourceLocation.class));
            // A typed id may name no loaded level, in which case the lookup gives null and nothing
            // is started.
            if (server.m_129880_(dimension) == null) {
                source.getSource().m_81352_(Component.m_237113_("Dimension does not exist"));
                return 0;
            }
            dimensions.add(dimension);
        } else {
            // Without an argument each loaded level adds its own key, in the order the server
            // lists them.
            for (ServerLevel level : server.m_129785_()) {
                dimensions.add(level.m_46472_());
            }
        }
        BenchmarkManager.INSTANCE.startBenchmark(small, dimensions, wrapper.getSenderId(), wrapper);
        // Returns 0 whether the benchmark was started or not.
        return 0;
    }
}
