/*
 * Builds and registers the "pregen" Brigadier command tree for task control and server utilities.
 * registerCommand puts a "start" branch (generation, deletion and benchmark builders) on a root
 * literal. It then adds the retrogen and info subtrees, the task-control literals from
 * createControlTasks and a "utils" branch from createSimpleTasks, and adds the built node to the
 * dispatcher's root last. The handlers hold no state of their own. They hand task names and
 * message callbacks to the ServerManager singleton, or read the gen and deletion stores from
 * TaskStorage. Every handler here returns 0 unless it forwards a ServerManager result.
 */
package velrifen.common.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import velrifen.common.base.GenTaskStorage;
import velrifen.common.base.SimpleTaskStorage;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.DimensionManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;

public class PregenCommand {

    /**
     * Shared instance, used here only to reach the instance method createSimpleTasks.
     */
    public static PregenCommand INSTANCE = new PregenCommand();

    /**
     * advArgs is only forwarded to the three "start" sub-builders; the other branches ignore it.
     * The requires predicate on the root literal, called with the argument 3, gates every
     * subcommand beneath it.
     */
    public static void registerCommand(CommandDispatcher<CommandSourceStack> dispatcher, final boolean advArgs) {
        var source = new CommandBuilder(LiteralArgumentBuilder.<CommandSourceStack>literal("pregen").requires(stack -> stack.m_6761_(3)));
        //Task Creation and deletion
        {
            // Groups gen, deletion and benchmark starts under one "start" literal, which is then
            // merged into the root like every other branch.
            CommandBuilder builder = new CommandBuilder("start");
            builder.merge(GenCommand.INSTANCE.createGenStart(advArgs)).popTop();
            builder.merge(DeletionCommand.createDeletionCommand(advArgs)).popTop();
            builder.merge(BenchmarkCommand.createBenchmark(advArgs)).popTop();
            source.merge(builder).popTop();
        }
        //Retrogen commands
        source.merge(RetrogenCommand.createRetogenCommand()).popTop();
        //Generation Control and Info
        source.merge(InfoCommand.createInfoCommand()).popTop();
        createControlTasks(source).popTop();
        //Simple Server Things
        source.merge(INSTANCE.createSimpleTasks(new CommandBuilder("utils"))).popTop();
        // Must run after all merges, since the tree is built once and added as a single child of
        // the dispatcher root.
        dispatcher.getRoot().addChild(source.build());

    }

    /**
     * Each block ends its chain with popTop before the next literal is added. For pause, resume,
     * continue, stop and clear, the bare literal and its "Task Name" argument both get an
     * executor, so the name is optional.
     */
    static CommandBuilder createControlTasks(CommandBuilder source) {
        //Info
        {
            source.addLiteral("taskList").addLiteral("gen", PregenCommand::listGenTasks).pop();
            source.addLiteral("deletion", PregenCommand::listDeletionTasks).popTop();
        }
        // Reused for pause and resume. Each lambda reads the name from its own context, not from
        // cmd, so the reassignment does not affect the first command.
        Command<CommandSourceStack> cmd;
        //Pause
        {
            // Without the optional argument, getOrDefault yields null, so a bare "pause" hands
            // pauseTask a null name.
            cmd = context -> ServerManager.INSTANCE.pauseTask(new CommandWrapper(context).getOrDefault("Task Name", String.class, null), s -> context.getSource().m_81354_(s, false));
            source.addLiteral("pause", cmd).addArgument("Task Name", StringArgumentType.word(), cmd).popTop();
        }
        //Resume
        {
            cmd = context -> ServerManager.INSTANCE.resumeTask(new CommandWrapper(context).getOrDefault("Task Name", String.class, null), s -> context.getSource().m_81354_(s, false));
            source.addLiteral("resume", cmd).addArgument("Task Name", StringArgumentType.word(), cmd).popTop();
        }
        //Continue
        {
            source.addLiteral("continue", PregenCommand::continueAny);
            // Suggestions list every stored task, not only active ones.
            source.addArgument(Commands.m_82129_("Task Name", StringArgumentType.word()).executes(PregenCommand::continueTask).suggests((context, builder) -> SharedSuggestionProvider.m_82970_(TaskStorage.getTasks(), builder))).popTop();
        }
        //Stop
        {
            source.addLiteral("stop", PregenCommand::stopAll);
            // Only active tasks are suggested here. The optional "Delete Task" boolean routes to
            // the same stopTask handler, which then removes the task instead of stopping it.
            source.addArgument(Commands.m_82129_("Task Name", StringArgumentType.word()).executes(PregenCommand::stopTask).suggests((context, builder) -> SharedSuggestionProvider.m_82970_(TaskStorage.getActiveTasks(), builder))).addArgument("Delete Task", BoolArgumentType.bool(), PregenCommand::stopTask).popTop();
        }
        //Clear
        {
            source.addLiteral("clear", PregenCommand::clearTask);
            // Bare "clear" and "clear <name>" share one handler, which passes null when no name is
            // given.
            source.addArgument(Commands.m_82129_("Task Name", StringArgumentType.word()).executes(PregenCommand::clearTask).suggests((context, builder) -> SharedSuggestionProvider.m_82970_(TaskStorage.getTasks(), builder))).popTop();
        }
        //Processors
        {
            source.addLiteral("processors", PregenCommand::processorCount).popTop();
        }
        return source;
    }

    protected CommandBuilder createSimpleTasks(CommandBuilder source) {
        source.addLiteral("dimensions").addLiteral("info", PregenCommand::infoDimensions).pop();
        // "disable" uses the argument type's own suggestions, while "enable" below supplies the
        // dimension registry's known dims.
        source.addLiteral("disable").addArgument("dim", DimensionArgument.m_88805_(), PregenCommand::disableDimension).pop(2);
        source.addLiteral("enable").addArgument("dim", DimensionArgument.m_88805_(), (context, builder) -> SharedSuggestionProvider.m_82926_(DimensionManager.DimensionRegistry.getRegistry().getDims(), builder), PregenCommand::enableDimension).popTop();
        return source;
    }

    private static int disableDimension(CommandContext<CommandSourceStack> source) {
        // Builds a ResourceKey from the parsed location and the registry field, and echoes
        // DimensionManager's messages back through the command source.
        DimensionManager.INSTANCE.disableDimension(ResourceKey.m_135785_(Registry.f_122819_, source.getArgument("dim", ResourceLocation.class)), s -> source.getSource().m_81354_(s, true));
        return 0;
    }

    private static int enableDimension(CommandContext<CommandSourceStack> source) {
        DimensionManager.INSTANCE.enableDimension(ResourceKey.m_135785_(Registry.f_122819_, source.getArgument("dim", ResourceLocation.class)), s -> source.getSource().m_81354_(s, true));
        return 0;
    }

    private static int infoDimensions(CommandContext<CommandSourceStack> source) {
        source.getSource().m_81354_(Component.m_237113_("The Dimension Command allows you to \"Disable\" Dimensions."), true);
        source.getSource().m_81354_(Component.m_237113_("Disabling a Dimension will make it inaccessible for the game and it will be treated like as if the Dimension never existed in the first place"), true);
        source.getSource().m_81354_(Component.m_237113_("On top of that Disabled Dimensions will load on Startup and will be automatically shutdown. This will increase restart time for a tiny bit."), true);
        source.getSource().m_81354_(Component.m_237113_("Once ChunkPregen is deinstalled all Dimensions will load like normal but the \"Disabling Information\" is stored in the world itself so removing/adding the mod will not change anything"), true);
        return 0;
    }

    private static int processorCount(CommandContext<CommandSourceStack> source) {
        source.getSource().m_81354_(Component.m_237113_("This Command checks how many CPU cores the JVM can actually see. This allows you to see if the docker Configuration is done properly"), true);
        // Prints the JVM's visible core count next to ServerManager's own processor count so the
        // two can be compared.
        source.getSource().m_81354_(Component.m_237113_("CPU Count: " + Runtime.getRuntime().availableProcessors() + ", ProcessorCount: " + ServerManager.INSTANCE.getProcessors()), true);
        return 0;
    }

    private static int continueTask(CommandContext<CommandSourceStack> source) {
        CommandWrapper wrapper = new CommandWrapper(source);
        // Unlike continueAny, this passes the sender id and the wrapper itself as the message
        // target, and returns ServerManager's result.
        return ServerManager.INSTANCE.continueTask(wrapper.getOrDefault("Task Name", String.class, null), wrapper.getSenderId(), wrapper);
    }

    private static int continueAny(CommandContext<CommandSourceStack> source) {
        // Uses the overload that takes no task name.
        ServerManager.INSTANCE.continueTask(text -> source.getSource().m_81354_(text, true));
        return 0;
    }

    private static int clearTask(CommandContext<CommandSourceStack> source) {
        CommandWrapper wrapper = new CommandWrapper(source);
        return ServerManager.INSTANCE.removeTask(wrapper.getOrDefault("Task Name", String.class, null), wrapper);
    }

    private static int stopTask(CommandContext<CommandSourceStack> source) {
        CommandWrapper wrapper = new CommandWrapper(source);
        // The flag defaults to false when the boolean argument is absent, so "stop <name>" stops
        // and "stop <name> true" removes.
        if (wrapper.getOrDefault("Delete Task", Boolean.class, false)) {
            return ServerManager.INSTANCE.removeTask(wrapper.get("Task Name", String.class), wrapper);
        } else {
            return ServerManager.INSTANCE.stopTask(wrapper.get("Task Name", String.class), wrapper, false);
        }
    }

    private static int stopAll(CommandContext<CommandSourceStack> source) {
        // A null name is passed for "stop" with no argument.
        return ServerManager.INSTANCE.stopTask(null, text -> source.getSource().m_81354_(text, true), false);
    }

    private static int listGenTasks(CommandContext<CommandSourceStack> source) {
        GenTaskStorage storage = TaskStorage.getGenStorage();
        // Stays true only if the loop body never runs. For example, with zero stored gen tasks
        // exactly one "Task List Empty" message is sent.
        boolean empty = true;
        for (String name : storage.getTasks()) {
            empty = false;
            ITask task = storage.getTask(name);
            MutableComponent desc = task.getTaskDescription();
            if (storage.isTaskActive(name)) {
                // Appends the marker to the description the task returned before it is sent.
                desc.m_130946_("[Active]");
            }
            source.getSource().m_81354_(desc, false);
        }
        if (empty) {
            source.getSource().m_81352_(Component.m_237113_("Task List Empty"));
        }
        return 0;
    }

    /**
     * Same listing logic as listGenTasks, applied to the deletion store.
     */
    private static int listDeletionTasks(CommandContext<CommandSourceStack> source) {
        SimpleTaskStorage<IDeletionTask> storage = TaskStorage.getDeletionStorage();

        boolean empty = true;
        for (String name : storage.getTasks()) {
            empty = false;
            IDeletionTask task = storage.getTask(name);
            MutableComponent desc = task.getTaskDescription();
            if (storage.isTaskActive(name)) {
                desc.m_130946_("[Active]");
            }
            source.getSource().m_81354_(desc, false);
        }
        if (empty) {
            source.getSource().m_81352_(Component.m_237113_("Task List Empty"));
        }
        return 0;
    }
}
