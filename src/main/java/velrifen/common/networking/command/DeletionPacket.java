/*
 * Sends a deletion task as saved NBT from client to server, where GenerationPacket.start rebuilds
 * it and starts it after this file's own size check.
 */
package velrifen.common.networking.command;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.networking.IPregenPacket;

/**
 * Deletion-task counterpart of GenerationPacket, checked against the limits of the delete command.
 */
public class DeletionPacket implements IPregenPacket {
	
	CompoundTag task;
	
	public DeletionPacket(){}
	
	public DeletionPacket(IDeletionTask task) {
		this.task = IDeletionTask.saveTask(task);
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
		GenerationPacket.start(player, this.task, IDeletionTask::loadTask, task -> {
			// Only expansions carry both radii; other shapes read 0 and pass.
			long min = this.task.m_128451_("minRadius"), max = this.task.m_128451_("maxRadius");
			// The radii are widened to long, so squaring even the largest int cannot overflow. For
			// example, min 0 and max 40000 give 1,600,000,000, which is over the limit and
			// refused, while max 30000 gives 900,000,000 and passes.
			if (min > max) return "Min Radius is not allowed to be bigger then Max Radius";
			return max * max - min * min > 1000000000L ? "Expansions bigger then 1Billion Chunks are not allowed" : null;
		});
	}
}
