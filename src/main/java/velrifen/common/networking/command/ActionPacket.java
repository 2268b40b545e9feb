package velrifen.common.networking.command;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import velrifen.ChunkVelrifen;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;

/**
 * A CommandScreen button: 0 stops every task, 1 deletes every task and 2 continues the stored
 * ones, as the stop, clear and continue commands do without a name.
 */
public class ActionPacket implements IPregenPacket {
	
	int action;
	
	public ActionPacket(){}
	
	public ActionPacket(int action) {
		this.action = action;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130130_(action);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		action = buffer.m_130242_();
	}
	
	@Override
	public void process(Player player) {
		if (!ChunkVelrifen.canDoAction(player)) {
			player.m_5661_(Component.m_237113_("Not Enough Permission to do such Action"), false);
			return;
		}
		Consumer<Component> listener = text -> player.m_5661_(text, false);
		switch (action) {
		case 0:
			ServerManager.INSTANCE.stopTask(null, listener, false);
			break;
		case 1:
			ServerManager.INSTANCE.removeTask(null, listener);
			break;
		case 2:
			ServerManager.INSTANCE.continueTask(listener);
			break;
		}
	}
}
