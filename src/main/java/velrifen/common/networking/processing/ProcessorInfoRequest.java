/*
 * Lets the client ask the server for processor data, answered with a ProcessorInfoAnswer built
 * from ServerManager.
 */
package velrifen.common.networking.processing;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

public class ProcessorInfoRequest implements IPregenPacket {

	public ProcessorInfoRequest() {
	}

	@Override
	public void write(FriendlyByteBuf buffer) {
		// The payload is a single flag that read consumes and ignores.
		buffer.writeBoolean(true);
	}

	@Override
	public void read(FriendlyByteBuf buffer) {
		buffer.readBoolean();
	}

	/**
	 * SERVER EXECUTION
	 * 
	 * @param player
	 */
	@Override
	public void process(Player player) {
		// Without a player there is nobody to answer, so nothing is sent.
		if (player == null) return;
		NetworkManager.INSTANCE.sendToPlayer(new ProcessorInfoAnswer(ServerManager.INSTANCE.sendData()), player);
	}
	
	@Override
	public boolean requiresMainThread() {
		return false;
	}

}
