/*
 * Builds a Brigadier "delete" command tree with four subcommands (radius, expansion, trim,
 * timedtrim) and the handlers that turn their parsed arguments into deletion tasks for
 * ServerManager. createDeletionCommand adds literal and argument nodes to a CommandBuilder in
 * order, attaching an execute method to each node where input may end, and closes each branch with
 * popTop before the next literal. Each handler reads values by node name through a CommandWrapper,
 * falls back to a source-derived dimension when none is given, and checks it against the server
 * before building a task. Every handler returns 0, whether it succeeds or fails.
 */
package velrifen.common.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.commands.arguments.coordinates.ColumnPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.server.command.EnumArgument;

import velrifen.common.commands.arguments.CenterArgument;
import velrifen.common.commands.arguments.RadiusArgument;
import velrifen.common.deleter.tasks.DeletionCircle;
import velrifen.common.deleter.tasks.DeletionCircleExpansion;
import velrifen.common.deleter.tasks.DeletionExcess;
import velrifen.common.deleter.tasks.DeletionSquare;
import velrifen.common.deleter.tasks.DeletionSquareExpansion;
import velrifen.common.deleter.tasks.DeletionTimeOut;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;
import velrifen.common.utils.misc.GenShape;

public class DeletionCommand {


    /**
     * When advArgs is true the Shape, Center and radius nodes use the enum, CenterArgument and
     * RadiusArgument types; otherwise they use plain word, column and integer types plus
     * suggestion providers. Only "radius" has an upper bound of 25000; the other radius arguments
     * are bounded below at 1 only.
     */
    public static CommandBuilder createDeletionCommand(boolean advArgs){

        final CommandBuilder builder = new CommandBuilder("delete");

        // One Command instance is attached to both the Radius and Dimension nodes, so the same
        // handler runs whether or not a dimension is typed.
        final Command<CommandSourceStack> radius = DeletionCommand::executeRadius;
        builder.addLiteral("radius");
        builder.addArgument("Task Name",StringArgumentType.word());
        if(advArgs) {
            builder.addArgument("Shape", EnumArgument.enumArgument(GenShape.class));
            builder.addArgument("Center", CenterArgument.center());
            builder.addArgument("Radius", RadiusArgument.integer(1, 25000), radius);
        }else {
            builder.addArgument("Shape", StringArgumentType.word(), DeletionCommand::listShape);
            builder.addArgument("Center", ColumnPosArgument.m_118989_(), CenterArgument::listSimpleSuggestion);
            builder.addArgument("Radius", IntegerArgumentType.integer(1, 25000), radius);
        }
        // Because Radius also carries the executor, Dimension is optional, and handlers read it
        // with getOrDefault.
        builder.addArgument("Dimension",DimensionArgument.m_88805_(),radius).popTop();

        final Command<CommandSourceStack> expansion = DeletionCommand::executeExpansion;
        builder.addLiteral("expansion");
        builder.addArgument("Task Name",StringArgumentType.word());
        if(advArgs) {
            builder.addArgument("Shape", EnumArgument.enumArgument(GenShape.class));
            builder.addArgument("Center", CenterArgument.center());
            // Min Radius has no executor here, so the command cannot end before Max Radius is
            // given.
            builder.addArgument("Min Radius", RadiusArgument.integer(1));
            builder.addArgument("Max Radius", RadiusArgument.integer(1), expansion);
        }else {
            builder.addArgument("Shape", StringArgumentType.word(), DeletionCommand::listShape);
            builder.addArgument("Center", ColumnPosArgument.m_118989_(), CenterArgument::listSimpleSuggestion);
            builder.addArgument("Min Radius", IntegerArgumentType.integer(1));
            builder.addArgument("Max Radius", IntegerArgumentType.integer(1), expansion);
        }
        builder.addArgument("Dimension",DimensionArgument.m_88805_(),expansion).popTop();

        final Command<CommandSourceStack> trim = DeletionCommand::executeTrim;
        builder.addLiteral("trim");
        builder.addArgument("Task Name",StringArgumentType.word());
        if(advArgs) {
            builder.addArgument("Center", CenterArgument.center());
            // In trim, the command may end right after Min Radius, leaving Dimension optional.
            builder.addArgument("Min Radius", RadiusArgument.integer(1), trim);
        }else {
            builder.addArgument("Center", ColumnPosArgument.m_118989_(), CenterArgument::listSimpleSuggestion);
            builder.addArgument("Min Radius", IntegerArgumentType.integer(1), trim);
        }
        builder.addArgument("Dimension",DimensionArgument.m_88805_(),trim).popTop();

        final Command<CommandSourceStack> cleanup = DeletionCommand::executeCleanup;
        builder.addLiteral("timedtrim");
        builder.addArgument("Task Name",StringArgumentType.word());
        if(advArgs) {
            builder.addArgument("Center", CenterArgument.center());
            // Min Radius carries no executor in timedtrim, so Min Time is required before the
            // command can run.
            builder.addArgument("Min Radius", RadiusArgument.integer(1));
        }else {
            builder.addArgument("Center", ColumnPosArgument.m_118989_(), CenterArgument::listSimpleSuggestion);
            builder.addArgument("Min Radius", IntegerArgumentType.integer(1));
        }
        // Min Time carries the executor, so Dimension stays optional like in the other branches.
        builder.addArgument("Min Time", TimeArgument.m_113037_(),cleanup);
        builder.addArgument("Dimension",DimensionArgument.m_88805_(),cleanup).popTop();

        return builder;
    }


    /**
     * Matches the typed text against every GenShape constant's string by case-insensitive prefix,
     * but suggests the constant's string unchanged. Typing "sq" or "SQ" both match a constant
     * whose string starts with those letters; empty input matches every constant.
     */
    private static CompletableFuture<Suggestions> listShape(final CommandContext<CommandSourceStack> commandContext, final SuggestionsBuilder suggestionsBuilder) {
        String remaining = suggestionsBuilder.getRemaining().toLowerCase(Locale.ROOT);
        Stream.of(GenShape.values()).filter(e -> e.toString().toLowerCase(Locale.ROOT).startsWith(remaining)).forEach(e -> suggestionsBuilder.suggest(e.toString()));
        return suggestionsBuilder.buildFuture();
    }


    /**
     * Handles "timedtrim": builds a DeletionTimeOut from the name, dimension key, a ChunkPos made
     * from two coordinates of the resolved center, the minimum radius and the minimum time.
     */
    private static int executeCleanup(CommandContext<CommandSourceStack> source){
        CommandWrapper wrapper = new CommandWrapper(source);
        String name = wrapper.get("Task Name", String.class);
        // The Center value is read as Coordinates in both argument modes and resolved against the
        // command source by CenterArgument.
        BlockPos pos = CenterArgument.getVanillaBlockPos(wrapper.get("Center", Coordinates.class),source.getSource());
        int extraRadius = wrapper.get("Min Radius", Integer.class);
        int minTime = wrapper.get("Min Time", Integer.class);
        // When no Dimension was typed, the value from the source is used instead, so the key check
        // below also runs on the default.
        ResourceLocation dim = wrapper.getOrDefault("Dimension",ResourceLocation.class,wrapper.getSource().m_81372_().m_46472_().m_135782_());
        // A null lookup for the built level key means no loaded level matches; the handler reports
        // it and stops without starting a task.
        if(source.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registry.f_122819_,dim)) == null){
            source.getSource().m_81352_(Component.m_237113_("Dimension does not exist"));
            return 0;
        }

        ServerManager.INSTANCE.startTask(
                new DeletionTimeOut(name,ResourceKey.m_135785_(Registry.f_122819_,dim),new ChunkPos(pos.m_123341_(),pos.m_123343_()),extraRadius,minTime),
                wrapper.getSenderId(),
                wrapper
        );
        // Returns 0 even after a task is started, so the result code does not tell success from
        // failure.
        return 0;
    }

    /**
     * Handles "trim": same argument flow as timedtrim without a time, producing a DeletionExcess
     * task.
     */
    private static int executeTrim(CommandContext<CommandSourceStack> source){
        CommandWrapper wrapper = new CommandWrapper(source);
        String name = wrapper.get("Task Name", String.class);
        BlockPos pos = CenterArgument.getVanillaBlockPos(wrapper.get("Center", Coordinates.class),source.getSource());
        int extraRadius = wrapper.get("Min Radius", Integer.class);
        ResourceLocation dim = wrapper.getOrDefault("Dimension",ResourceLocation.class,wrapper.getSource().m_81372_().m_46472_().m_135782_());
        if(source.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registry.f_122819_,dim)) == null){
            source.getSource().m_81352_(Component.m_237113_("Dimension does not exist"));
            return 0;
        }
        ServerManager.INSTANCE.startTask(
                new DeletionExcess(name,ResourceKey.m_135785_(Registry.f_122819_,dim),new ChunkPos(pos.m_123341_(),pos.m_123343_()),extraRadius),
                wrapper.getSenderId(),
                wrapper
        );
        return 0;
    }

    /**
     * Handles "radius": resolves the shape first, then center, radius and dimension, and builds a
     * single-shape task.
     */
    private static int executeRadius(CommandContext<CommandSourceStack> source){
        CommandWrapper wrapper = new CommandWrapper(source);
        String name = wrapper.get("Task Name", String.class);
        // The simple command form passes the shape as a plain word, matched by name in any case, the
        // advanced form as an enum argument
        GenShape shape = wrapper.hasValue("Shape",String.class)?wrapper.getByName("Shape",GenShape.class) : wrapper.get("Shape",GenShape.class);
        // Null here means the typed word named no GenShape constant, which can only happen in the
        // simple form.
        if(shape == null){
            wrapper.sendErrorMessage("Shape does not exist");
            return 0;
        }
        BlockPos pos = CenterArgument.getVanillaBlockPos(wrapper.get("Center", Coordinates.class),source.getSource());
        int size = wrapper.get("Radius", Integer.class);
        ResourceLocation dim = wrapper.getOrDefault("Dimension",ResourceLocation.class,wrapper.getSource().m_81372_().m_46472_().m_135782_());
        if(source.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registry.f_122819_,dim)) == null){
            source.getSource().m_81352_(Component.m_237113_("Dimension does not exist"));
            return 0;
        }
        IDeletionTask task = null;
        // Only SQUARE and CIRCLE build a task; any other GenShape value leaves task null and
        // reaches the error below.
        switch (shape){
            case SQUARE:task = new DeletionSquare(name,ResourceKey.m_135785_(Registry.f_122819_,dim),new ChunkPos(pos.m_123341_(),pos.m_123343_()),size);break;
            case CIRCLE:task = new DeletionCircle(name,ResourceKey.m_135785_(Registry.f_122819_,dim),new ChunkPos(pos.m_123341_(),pos.m_123343_()),size);break;
        }
        if(task == null){
            wrapper.sendErrorMessage("Couldn't create Task!");
            return 0;
        }
        // The sender id and wrapper are passed along with the task so ServerManager can link the
        // task to whoever issued the command.
        ServerManager.INSTANCE.startTask(task,wrapper.getSenderId(),wrapper);
        return 0;
    }


    /**
     * Handles "expansion": like radius, but takes a min and max radius and checks their relation
     * before touching the dimension.
     */
    private static int executeExpansion(CommandContext<CommandSourceStack> source){
        CommandWrapper wrapper = new CommandWrapper(source);
        String name = wrapper.get("Task Name", String.class);
        GenShape shape = wrapper.hasValue("Shape",String.class)?wrapper.getByName("Shape",GenShape.class) : wrapper.get("Shape",GenShape.class);
        if(shape == null){
            wrapper.sendErrorMessage("Shape does not exist");
            return 0;
        }
        BlockPos pos = CenterArgument.getVanillaBlockPos(wrapper.get("Center", Coordinates.class),source.getSource());
        int minSize = wrapper.get("Min Radius", Integer.class);
        int maxSize = wrapper.get("Max Radius", Integer.class);
        // Equal radii pass this check; only a min strictly above the max is rejected.
        if(minSize > maxSize){
            wrapper.sendErrorMessage("Min Radius is not allowed to be bigger then Max Radius");
            return 0;
        }else if((long)maxSize * maxSize - (long)minSize * minSize > 1000000000L){
            wrapper.sendErrorMessage("Expansions bigger then 1Billion Chunks are not allowed");
            return 0;
        }
        ResourceLocation dim = wrapper.getOrDefault("Dimension",ResourceLocation.class,wrapper.getSource().m_81372_().m_46472_().m_135782_());
        if(source.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registry.f_122819_,dim)) == null){
            source.getSource().m_81352_(Component.m_237113_("Dimension does not exist"));
            return 0;
        }
        IDeletionTask task = null;
        // As in executeRadius, shapes other than SQUARE and CIRCLE fall through and produce the
        // "Couldn't create Task!" error.
        switch (shape){
            case SQUARE:task = new DeletionSquareExpansion(name,ResourceKey.m_135785_(Registry.f_122819_,dim),new ChunkPos(pos.m_123341_(),pos.m_123343_()),minSize,maxSize);break;
            case CIRCLE:task = new DeletionCircleExpansion(name,ResourceKey.m_135785_(Registry.f_122819_,dim),new ChunkPos(pos.m_123341_(),pos.m_123343_()),minSize,maxSize);break;
        }
        if(task == null){
            wrapper.sendErrorMessage("Couldn't create Task!");
            return 0;
        }
        // Reached only after the shape, radius and dimension checks all pass; each earlier failure
        // returns before any task is created.
        ServerManager.INSTANCE.startTask(task,wrapper.getSenderId(),wrapper);
        return 0;
    }
}
