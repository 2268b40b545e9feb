package velrifen.common.networking.command;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.common.base.TaskStorage;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

/**
 * Asks whether tasks run or are stored, for the buttons of the CommandScreen. The boolean only
 * keeps the payload non-empty.
 */
public class SyncRequestPacket implements IPregenPacket {
	
	public SyncRequestPacket(){}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.writeBoolean(true);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		buffer.readBoolean();
	}
	
	@Override
	public void process(Player player) {
		boolean hasTasks = TaskStorage.getGenStorage().size() + TaskStorage.getDeletionStorage().size() > 0;
		NetworkManager.INSTANCE.sendToPlayer(new SyncAnswerPacket(ServerManager.INSTANCE.isRunning(), hasTasks), player);
	}
}
