/*
 * Carries a task name and the index of the list screen it was picked from. After the permission
 * check it removes the task, reports the outcome in chat, and then answers as a fresh
 * TaskListRequest of the same index would.
 */
package velrifen.common.networking.command;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import velrifen.ChunkVelrifen;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;

/**
 * Stops and deletes one task by name, then sends the list it was picked from (0 generation, 1
 * deletion) again.
 */
public class RemoveTaskPacket implements IPregenPacket {
	
	int index;
	String name;
	
	public RemoveTaskPacket(){}
	
	public RemoveTaskPacket(int callback, String name) {
		this.index = callback;
		this.name = name;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130130_(index);
		buffer.m_130070_(name);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		index = buffer.m_130242_();
		name = buffer.m_130277_();
	}
	
	@Override
	public void process(Player player) {
		if (!ChunkVelrifen.canDoAction(player)) {
			player.m_5661_(Component.m_237113_("Not Enough Permission to do such Action"), false);
			return;
		}
		// The list is sent again whatever the removal reports, since nothing here checks its
		// outcome.
		ServerManager.INSTANCE.removeTask(name, text -> player.m_5661_(text, false));
		new TaskListRequest(index).process(player);
	}
}
