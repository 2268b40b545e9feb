/*
 * Carries the server's deletion task list, plus the ids of the active ones, to a client that
 * requested it. It has the same layout and flow as the generation answer, except that tasks are
 * saved and loaded through IDeletionTask. The echoed index lets the shared TaskListScreen tell
 * this list from the generation one. When that screen is not open, the packet does nothing.
 */
package velrifen.common.networking.command;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.gui.commands.TaskListScreen;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.networking.IPregenPacket;

public class RemoveTaskListAnswer implements IPregenPacket {
	
	/**
	 * TaskListRequest sends 1 with this packet.
	 */
	int index;
	List<IDeletionTask> tasks = new ObjectArrayList<>();
	Set<String> active = new ObjectLinkedOpenHashSet<>();
	
	public RemoveTaskListAnswer(){}
	
	public RemoveTaskListAnswer(int callback, List<IDeletionTask> tasks, Set<String> active) {
		this.index = callback;
		// Copies the caller's entries, so the packet keeps the state it had when it was built.
		this.tasks.addAll(tasks);
		this.active.addAll(active);
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130130_(index);
		buffer.m_130130_(this.tasks.size());
		for (int i = 0; i < this.tasks.size(); i++) {
			buffer.m_130079_(IDeletionTask.saveTask(this.tasks.get(i)));
		}
		buffer.m_130130_(this.active.size());
		for (String id : this.active) {
			buffer.m_130070_(id);
		}
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		// Reads must follow write exactly: index, task count, task tags, active count, then ids.
		index = buffer.m_130242_();
		int m = buffer.m_130242_();
		for (int i = 0; i < m; i++) {
			this.tasks.add(IDeletionTask.loadTask(buffer.m_130260_()));
		}
		m = buffer.m_130242_();
		for (int i = 0; i < m; i++) {
			this.active.add(buffer.m_130277_());
		}
	}
	
	@Override
	public void process(Player player) {
		processClient();
	}
	
	@OnlyIn(Dist.CLIENT)
	private void processClient() {
		Screen screen = Minecraft.m_91087_().f_91080_;
		// The same screen class receives both answer packets and uses the index to choose which
		// list to show.
		if (screen instanceof TaskListScreen) {
			((TaskListScreen)screen).onTasksReceived(index, new ObjectArrayList<>(tasks), active);
		}
	}
	
}
