/*
 * Builds the gen command tree with three branches, radius, expansion and worldborder, and turns
 * each parsed command into a chunk generation task handed to ServerManager.INSTANCE.startTask.
 * createGenStart picks between two argument styles: with advArgs it uses enum, CenterArgument and
 * RadiusArgument parsers, otherwise plain words and vanilla column positions with suggestions from
 * listShape and listSuggestions. The executors read values through CommandWrapper and accept
 * either style by checking whether a value arrived as a String. They validate shape, dimension,
 * size and generation type, and stop at the first failure with an error message.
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
import net.minecraft.commands.arguments.coordinates.ColumnPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.server.command.EnumArgument;

import velrifen.common.commands.arguments.CenterArgument;
import velrifen.common.commands.arguments.RadiusArgument;
import velrifen.common.generator.GenerationType;
import velrifen.common.generator.tasks.CircleExpansionTask;
import velrifen.common.generator.tasks.CircleTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.generator.tasks.SquareExpansionTask;
import velrifen.common.generator.tasks.SquareTask;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;
import velrifen.common.utils.misc.GenShape;

public class GenCommand {
     /**
      * Shared instance used to call createGenStart, the one instance method; everything else in
      * the class is static.
      */
     public static GenCommand INSTANCE = new GenCommand();
    /**
     * Each addArgument call adds the next argument after the last literal. The executor is passed
     * only from the point where every argument the executor reads with get is present; later ones
     * such as Dimension and Generation Type are read with getOrDefault, so the command can end
     * before them.
     */
    public CommandBuilder createGenStart(boolean advArgs){
        CommandBuilder builder = new CommandBuilder("gen");

        Command<CommandSourceStack> radius = GenCommand::executeRadius;
        builder.addLiteral("radius");
        builder.addArgument("Task Name",StringArgumentType.word());
        if(advArgs){
            builder.addArgument("Shape", EnumArgument.enumArgument(GenShape.class));
            builder.addArgument("Center", CenterArgument.center());
            // The parser admits radii from 1 to 25000, but executeRadius refuses anything above
            // 500, so only the lower bound takes effect here.
            builder.addArgument("Radius", RadiusArgument.integer(1,25000),radius);
            builder.addArgument("Dimension", DimensionArgument.m_88805_(),radius);
            builder.addArgument("Generation Type", EnumArgument.enumArgument(GenerationType.class),GenCommand::listSuggestions,radius).popTop();
        }else{
            // Without advArgs, Shape and Generation Type arrive as free words, so a word that
            // names no constant gets past the parser and is refused by the null checks in the
            // executor.
            builder.addArgument("Shape",StringArgumentType.word(),GenCommand::listShape);
            builder.addArgument("Center",ColumnPosArgument.m_118989_(),CenterArgument::listSimpleSuggestion);
            builder.addArgument("Radius",IntegerArgumentType.integer(1,25000),radius);
            builder.addArgument("Dimension",DimensionArgument.m_88805_(),radius);
            builder.addArgument("Generation Type",StringArgumentType.word(),GenCommand::listSuggestions,radius).popTop();

        }



        Command<CommandSourceStack> expansion = GenCommand::executeExpansion;
        builder.addLiteral("expansion");
        builder.addArgument("Task Name",StringArgumentType.word());
        if(advArgs){
            builder.addArgument("Shape", EnumArgument.enumArgument(GenShape.class));
            builder.addArgument("Center", CenterArgument.center());
            // Min and Max Radius have only a lower bound of 1 here; their order and the size of
            // the ring are checked in executeExpansion.
            builder.addArgument("Min Radius", RadiusArgument.integer(1));
            builder.addArgument("Max Radius", RadiusArgument.integer(1),expansion);
            builder.addArgument("Dimension", DimensionArgument.m_88805_(),expansion);
            builder.addArgument("Generation Type", EnumArgument.enumArgument(GenerationType.class),GenCommand::listSuggestions,expansion).popTop();
        }else{
            builder.addArgument("Shape",StringArgumentType.word(),GenCommand::listShape);
            builder.addArgument("Center",ColumnPosArgument.m_118989_(),CenterArgument::listSimpleSuggestion);
            builder.addArgument("Min Radius",IntegerArgumentType.integer(1));
            builder.addArgument("Max Radius",IntegerArgumentType.integer(1),expansion);
            builder.addArgument("Dimension",DimensionArgument.m_88805_(),expansion);
            builder.addArgument("Generation Type",StringArgumentType.word(),GenCommand::listSuggestions,expansion).popTop();

        }



        Command<CommandSourceStack> border = GenCommand::executeWorldBorder;
        builder.addLiteral("worldborder");
        // worldborder needs no center or radius because both come from the level's border, so the
        // command can already run after the task name.
        builder.addArgument("Task Name",StringArgumentType.word(),border);
        builder.addArgument("Dimension",DimensionArgument.m_88805_(),border);
        if(advArgs){
            builder.addArgument("Generation Type", EnumArgument.enumArgument(GenerationType.class),GenCommand::listSuggestions,border).popTop();
        }else{
            builder.addArgument("Generation Type",StringArgumentType.word(),GenCommand::listSuggestions,border).popTop();
        }

        return builder;
    }

    /**
     * Suggests every GenShape whose name starts with the typed text, ignoring case via
     * Locale.ROOT; with nothing typed, every constant is suggested, written in its own toString
     * form.
     */
    private static CompletableFuture<Suggestions> listShape(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
        Stream.of(GenShape.values()).filter(e -> e.toString().toLowerCase(Locale.ROOT).startsWith(prefix)).forEach(e -> builder.suggest(e.toString()));
        return builder.buildFuture();
    }

    /**
     * Same prefix match as listShape but over GenerationType, with each suggestion also carrying
     * the message from createSuggestion as its tooltip.
     */
    private static CompletableFuture<Suggestions> listSuggestions(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder){
        String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
        Stream.of(GenerationType.values()).filter(e -> e.toString().toLowerCase(Locale.ROOT).startsWith(prefix)).forEach(e -> builder.suggest(e.toString(),e.createSuggestion()));
        return builder.buildFuture();
    }
    /**
     * Queues a square task over the level's world border. With no Dimension argument the sender's
     * current level is used, and with no Generation Type, FAST_CHECK_GEN. Like the other
     * executors, it returns 0 whether or not a task was started.
     */
    private static int executeWorldBorder(CommandContext<CommandSourceStack> source){
        CommandWrapper wrapper = new CommandWrapper(source);
        String name = wrapper.get("Task Name",String.class);
        ResourceLocation dimension = wrapper.getOrDefault("Dimension",ResourceLocation.class,wrapper.getSource().m_81372_().m_46472_().m_135782_());
        GenerationType gen;
        if(wrapper.hasValue("Generation Type",String.class)){
            // The word is matched by constant name in any case; any other word is refused below.
            gen = wrapper.getByName("Generation Type",GenerationType.class);
        }else{
            gen = wrapper.getOrDefault("Generation Type",GenerationType.class,GenerationType.FAST_CHECK_GEN);
        }
        if(gen == null){
            wrapper.sendErrorMessage("Generation Type does not exist");
            return 0;
        }
        // Resolves the dimension id to a level of the running server; the null check catches ids
        // the server has no level for.
        ServerLevel level = ServerLifecycleHooks.getCurrentServer().m_129880_(ResourceKey.m_135785_(Registry.f_122819_,dimension));
        if(level == null){
            source.getSource().m_81352_(Component.m_237113_("Dimension does not exist"));
            return 0;
        }
        WorldBorder border = level.m_6857_();
        // half the border diameter, converted from blocks to chunks and rounded up, so the chunks
        // the border cuts through are included
        int size = (int) Math.ceil(border.m_61959_() / 32D);
        // Example: a border 16000 blocks wide gives 8000 blocks, or 500 chunks, which is the
        // largest size let through.
        if(size > 500){
            wrapper.sendErrorMessage("Task Exceeds the max radius of 500 chunks");
            return 0;
        }
        // The two coordinates read from the border are cast to int and shifted right by 4, a floor
        // division by 16 from block to chunk coordinates: -20 becomes -2 and 40 becomes 2.
        ServerManager.INSTANCE.startTask(new SquareTask(name,ResourceKey.m_135785_(Registry.f_122819_,dimension),gen.getIndex(),new ChunkPos((int) border.m_6347_() >> 4,(int) border.m_6345_() >> 4),size),wrapper.getSenderId(),wrapper);
        return 0;
    }
    /**
     * Queues a square or circle task of the given radius around the center. Shape comes from
     * getByName when typed as a word and from the parsed enum otherwise. Checks run in the order
     * shape, dimension, radius, generation type, and the first failure ends the call.
     */
    private static int executeRadius(CommandContext<CommandSourceStack> source){
        CommandWrapper wrapper = new CommandWrapper(source);
        String name = wrapper.get("Task Name",String.class);
        GenShape shape;
        if(wrapper.hasValue("Shape",String.class)){
            shape = wrapper.getByName("Shape",GenShape.class);
        }else{
            shape = wrapper.get("Shape",GenShape.class);
        }
        if(shape == null){
            wrapper.sendErrorMessage("Shape does not exist");
            return 0;
        }
        // Resolves the parsed Coordinates with the command source, which relative coordinates
        // need.
        BlockPos center = CenterArgument.getVanillaBlockPos(wrapper.get("Center",Coordinates.class),source.getSource());
        int radius = wrapper.get("Radius",Integer.class);
        ResourceLocation dimension = wrapper.getOrDefault("Dimension",ResourceLocation.class,wrapper.getSource().m_81372_().m_46472_().m_135782_());
        if(ServerLifecycleHooks.getCurrentServer().m_129880_(ResourceKey.m_135785_(Registry.f_122819_,dimension)) == null){
            source.getSource().m_81352_(Component.m_237113_("Dimension does not exist"));
            return 0;
        }
        // 500 passes and 501 is refused.
        if(radius > 500){
            wrapper.sendErrorMessage("Task Exceeds the max radius of 500 chunks");
            return 0;
        }
        GenerationType gen;
        if(wrapper.hasValue("Generation Type",String.class)){
            gen = wrapper.getByName("Generation Type",GenerationType.class);
        }else{
            gen = wrapper.getOrDefault("Generation Type",GenerationType.class,GenerationType.FAST_CHECK_GEN);
        }
        if(gen == null){
            wrapper.sendErrorMessage("Generation Type does not exist");
            return 0;
        }
        // The task stays null for any shape other than SQUARE and CIRCLE, and the check below
        // reports that as an error.
        ITask task = null;
        switch (shape){
            case SQUARE:
                task = new SquareTask(name,ResourceKey.m_135785_(Registry.f_122819_,dimension),gen.getIndex(),new ChunkPos(center.m_123341_(),center.m_123343_()),radius);
                break;
            case CIRCLE:
                task = new CircleTask(name,ResourceKey.m_135785_(Registry.f_122819_,dimension),gen.getIndex(),new ChunkPos(center.m_123341_(),center.m_123343_()),radius);
                break;
            default:
        }
        if(task == null){
            wrapper.sendErrorMessage("Couldn't create Task!");
            return 0;
        }
        ServerManager.INSTANCE.startTask(task,wrapper.getSenderId(),wrapper);
        return 0;
    }

    /**
     * Queues a task for the ring between minRadius and maxRadius around the center, square or
     * circle by Shape. Shape, dimension and generation type are handled as in executeRadius, but
     * the size checks come before the dimension check.
     */
    private static int executeExpansion(CommandContext<CommandSourceStack> source){
        CommandWrapper wrapper = new CommandWrapper(source);
        String name = wrapper.get("Task Name",String.class);
        GenShape shape;
        if(wrapper.hasValue("Shape",String.class)){
            shape = wrapper.getByName("Shape",GenShape.class);
        }else{
            shape = wrapper.get("Shape",GenShape.class);
        }
        if(shape == null){
            wrapper.sendErrorMessage("Shape does not exist");
            return 0;
        }
        BlockPos center = CenterArgument.getVanillaBlockPos(wrapper.get("Center",Coordinates.class),source.getSource());
        int minRadius = wrapper.get("Min Radius",Integer.class);
        int maxRadius = wrapper.get("Max Radius",Integer.class);
        // Equal radii pass this check and give a ring of zero chunks by calculateSquareSize.
        if(minRadius > maxRadius){
            wrapper.sendErrorMessage("Min Radius is not allowed to be bigger then Max Radius");
            return 0;
        }
        // The limit is measured on squares even for circles: min 1 and max 500 give 1000000 - 4 =
        // 999996 and pass, while max 501 gives 1004004 - 4 = 1004000 and is refused.
        if(calculateSquareSize(maxRadius) -  calculateSquareSize(minRadius) > 1000000){
            wrapper.sendErrorMessage("Expansions bigger then 1 Million Chunks are not allowed!");
            return 0;
        }
        ResourceLocation dimension = wrapper.getOrDefault("Dimension",ResourceLocation.class,wrapper.getSource().m_81372_().m_46472_().m_135782_());
        if(ServerLifecycleHooks.getCurrentServer().m_129880_(ResourceKey.m_135785_(Registry.f_122819_,dimension)) == null){
            source.getSource().m_81352_(Component.m_237113_("Dimension does not exist"));
            return 0;
        }
        GenerationType gen;
        if(wrapper.hasValue("Generation Type",String.class)){
            gen = wrapper.getByName("Generation Type",GenerationType.class);
        }else{
            gen = wrapper.getOrDefault("Generation Type",GenerationType.class,GenerationType.FAST_CHECK_GEN);
        }
        if(gen == null){
            wrapper.sendErrorMessage("Generation Type does not exist");
            return 0;
        }
        ITask task = null;
        switch (shape){
            case SQUARE:
                task = new SquareExpansionTask(name,ResourceKey.m_135785_(Registry.f_122819_,dimension),gen.getIndex(),new ChunkPos(center.m_123341_(),center.m_123343_()),minRadius,maxRadius);
                break;
            case CIRCLE:
                task = new CircleExpansionTask(name,ResourceKey.m_135785_(Registry.f_122819_,dimension),gen.getIndex(),new ChunkPos(center.m_123341_(),center.m_123343_()),minRadius,maxRadius);
                break;
            default:
        }
        if(task == null){
            wrapper.sendErrorMessage("Couldn't create Task!");
            return 0;
        }
        ServerManager.INSTANCE.startTask(task,wrapper.getSenderId(),wrapper);
        return 0;
    }

    // chunk count of the square spanning the given radius
    public static long calculateSquareSize(long radius){
        // The int radii are widened to long before doubling and squaring, so radius 50000 gives
        // 10^10 without int overflow; radius 500 gives 1000 * 1000 = 1000000.
        long diameter = radius * 2;
        return diameter * diameter;
    }

}
