/*
 * A client asks the server for one of two task lists by index, and the server replies to that same
 * player. Index 0 returns the generation storage as a GenTaskListAnswer, and index 1 returns the
 * deletion storage as a RemoveTaskListAnswer. No reply is sent unless ChunkVelrifen.canDoAction
 * passes.
 */
package velrifen.common.networking.command;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.ChunkVelrifen;
import velrifen.common.base.SimpleTaskStorage;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

public class TaskListRequest implements IPregenPacket {
	
	int index;
	
	public TaskListRequest(){}
	
	public TaskListRequest(int callback) {
		this.index = callback;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130130_(index);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		index = buffer.m_130242_();
	}
	
	@Override
	public void process(Player player) {
		// A player who fails this check gets no answer, so their screen receives nothing.
		if (ChunkVelrifen.canDoAction(player)) {
			// Any index other than 0 or 1 matches no case and sends no reply.
			switch (index) {
			case 0:
				SimpleTaskStorage<ITask> tasks = TaskStorage.getGenStorage();
				// The index is sent back unchanged so the client screen knows which list it
				// received.
				NetworkManager.INSTANCE.sendToPlayer(new GenTaskListAnswer(index, tasks.getTaskEntries(), tasks.getActiveTasks()), player);
				break;
			case 1:
				SimpleTaskStorage<IDeletionTask> t = TaskStorage.getDeletionStorage();
				NetworkManager.INSTANCE.sendToPlayer(new RemoveTaskListAnswer(index, t.getTaskEntries(), t.getActiveTasks()), player);
				break;
			}
		}
	}
}
