/*
 * Builds the "retrogen" subtree with add, remove and show literals, which PregenCommand merges
 * into its root. The add and remove handlers refuse any change while ServerManager reports a
 * retro-blocking task. They then check the id against a builtin registry before toggling it in
 * RetrogenManager, whose active set show prints.
 */
package velrifen.common.commands;

import com.mojang.brigadier.context.CommandContext;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.data.BuiltinRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import velrifen.common.generator.RetrogenManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;

public class RetrogenCommand {


	public static CommandBuilder createRetogenCommand() {
		CommandBuilder start = new CommandBuilder("retrogen");
		start.addLiteral("add");
		// Suggestions for add come from the inactive features and for remove from the active ones,
		// so each offers only ids whose state would change.
		start.addArgument(Commands.m_82129_("id", ResourceLocationArgument.m_106984_()).executes(RetrogenCommand::add).suggests((context, builder) -> SharedSuggestionProvider.m_82926_(RetrogenManager.INSTANCE.getInactiveFeatures(), builder))).popTop();
		start.addLiteral("remove");
		start.addArgument(Commands.m_82129_("id", ResourceLocationArgument.m_106984_()).executes(RetrogenCommand::remove).suggests((context, builder) -> SharedSuggestionProvider.m_82926_(RetrogenManager.INSTANCE.getActiveFeatures(), builder))).popTop();
		start.addLiteral("show", RetrogenCommand::show).popTop();
		return start;
	}


	private static int add(CommandContext<CommandSourceStack> source) {
		// Checked before reading the argument, so nothing changes while such a task runs.
		if(ServerManager.INSTANCE.hasRetroBlockingTask()){
			source.getSource().m_81354_(Component.m_237113_("Retrogen Settings can not be changed while a Velrifen is Running"), true);
			return 0;
		}
		ResourceLocation location = source.getArgument("id", ResourceLocation.class);
		// An id missing from this registry is skipped with no message, and the command still
		// returns 0.
		if(BuiltinRegistries.f_123861_.m_7804_(location)) {
			RetrogenManager.INSTANCE.enableFeature(location);
			source.getSource().m_81354_(Component.m_237113_("Added [" + location + "] to the Retrogensettings"), true);
		}
		return 0;
	}

	private static int remove(CommandContext<CommandSourceStack> source) {
		if(ServerManager.INSTANCE.hasRetroBlockingTask()){
			source.getSource().m_81354_(Component.m_237113_("Retrogen Settings can not be changed while a Velrifen is Running"), true);
			return 0;
		}

		ResourceLocation location = source.getArgument("id", ResourceLocation.class);
		if(BuiltinRegistries.f_123861_.m_7804_(location)) {
			RetrogenManager.INSTANCE.disableFeature(location);
			source.getSource().m_81354_(Component.m_237113_("Removed [" + location + "] from the Retrogensettings"), true);
		}
		return 0;
	}

	private static int show(CommandContext<CommandSourceStack> source) {
		CommandWrapper wrapper = new CommandWrapper(source);
		Set<ResourceLocation> locations = RetrogenManager.INSTANCE.getActiveFeatures();
		if(locations.isEmpty()) {
			wrapper.sendFeedBackMessage("No Retrogen Features active");
			return 0;
		}
		// With two active features this sends "[2] Retrogen Features Enabled" and then one line
		// per id.
		wrapper.sendFeedBackMessage("[" + locations.size() + "] Retrogen Features Enabled");
		for(ResourceLocation loc : locations) {
			wrapper.sendErrorMessage(loc.toString());
		}
		return 0;
	}
}
