/*
 * Carries the server's generation task list, plus the ids of the active ones, back to the client
 * that asked for it. The request index is echoed so the open TaskListScreen can tell which list
 * arrived. A client showing any other screen ignores the packet. The fields are filled either by
 * the constructor copying its arguments, or by read on a fresh instance decoding in the order
 * write encoded.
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
import velrifen.common.generator.tasks.ITask;
import velrifen.common.networking.IPregenPacket;

public class GenTaskListAnswer implements IPregenPacket {
	
	/**
	 * Echoed request index; TaskListRequest sends 0 with this packet.
	 */
	int index;
	List<ITask> tasks = new ObjectArrayList<>();
	Set<String> active = new ObjectLinkedOpenHashSet<>();
	
	public GenTaskListAnswer(){}
	
	public GenTaskListAnswer(int callback, List<ITask> tasks, Set<String> active) {
		this.index = callback;
		// Copies into this packet's own collections, so later changes to the caller's list or set
		// are not written.
		this.tasks.addAll(tasks);
		this.active.addAll(active);
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130130_(index);
		// The count comes before the tags so read knows how many to load, and the active ids
		// follow as a second counted block.
		buffer.m_130130_(this.tasks.size());
		for (int i = 0; i < this.tasks.size(); i++) {
			buffer.m_130079_(ITask.saveTask(this.tasks.get(i)));
		}
		buffer.m_130130_(this.active.size());
		for (String id : this.active) {
			buffer.m_130070_(id);
		}
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		index = buffer.m_130242_();
		int m = buffer.m_130242_();
		for (int i = 0; i < m; i++) {
			this.tasks.add(ITask.loadTask(buffer.m_130260_()));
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
		// The answer is used only if the task list screen is still open when it arrives; otherwise
		// it is dropped.
		if (screen instanceof TaskListScreen) {
			((TaskListScreen)screen).onTasksReceived(index, new ObjectArrayList<>(tasks), active);
		}
	}
}
