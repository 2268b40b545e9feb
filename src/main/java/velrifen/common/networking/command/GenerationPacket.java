package velrifen.common.networking.command;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.ChunkVelrifen;
import velrifen.common.base.IBaseTask;
import velrifen.common.commands.GenCommand;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;

/**
 * Starts a generation task built on the client. The task travels as its saved NBT.
 */
public class GenerationPacket implements IPregenPacket {
	
	CompoundTag task;
	
	public GenerationPacket(){}
	
	public GenerationPacket(ITask task) {
		this.task = ITask.saveTask(task);
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130079_(this.task);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		this.task = buffer.m_130260_();
	}
	
	@Override
	public void process(Player player) {
		// The client is not trusted, so the limits of the gen command apply here too. Tasks
		// without a min radius read 0 and only meet the radius limit.
		start(player, this.task, ITask::loadTask, task -> {
			int min = this.task.m_128451_("min_radius"), max = task.getMaxRadius();
			if (!this.task.m_128441_("min_radius") && max > 500) return "Task Exceeds the max radius of 500 chunks";
			if (min > max) return "Min Radius is not allowed to be bigger then Max Radius";
			return GenCommand.calculateSquareSize(max) - GenCommand.calculateSquareSize(min) > 1000000 ? "Expansions bigger then 1 Million Chunks are not allowed!" : null;
		});
	}
	
	/**
	 * Shared with DeletionPacket: loads the task, repeats its command's checks and starts it. The
	 * check returns the error to show, or null.
	 */
	static <T extends IBaseTask<?>> void start(Player player, CompoundTag nbt, Function<CompoundTag, T> loader, Function<T, String> check) {
		if (!ChunkVelrifen.canDoAction(player)) {
			player.m_5661_(Component.m_237113_("Not Enough Permission to do such Action"), false);
			return;
		}
		T task = nbt == null ? null : loader.apply(nbt);
		String error = task == null ? "Couldn't create Task!" : ServerLifecycleHooks.getCurrentServer().m_129880_(task.getDimension()) == null ? "Dimension does not exist" : check.apply(task);
		if (error != null) player.m_5661_(Component.m_237113_(error), false);
		else ServerManager.INSTANCE.startTask(task, player.m_20148_(), text -> player.m_5661_(text, false));
	}
}
