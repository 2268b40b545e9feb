/*
 * Lets the client ask the server for dimension ids; the server replies with a DimensionInfoAnswer
 * to the same player.
 */
package velrifen.common.networking.dimrequests;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ServerTracker;

public class DimensionInfoRequest implements IPregenPacket {

	/**
	 * True selects every known dimension, false only loaded ones; the no-argument constructor
	 * defaults to loaded.
	 */
	boolean all;
	
	public DimensionInfoRequest() {
		all = false;
	}

	public DimensionInfoRequest(boolean allDimensions) {
		all = allDimensions;
	}

	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.writeBoolean(all);
	}

	@Override
	public void read(FriendlyByteBuf buffer) {
		all = buffer.readBoolean();
	}

	/**
	 * SERVER EXECUTION
	 * 
	 * @param player
	 */
	@Override
	public void process(Player player) {
		NetworkManager.INSTANCE.sendToPlayer(new DimensionInfoAnswer(all ? ServerTracker.INSTANCE.getAllDimensions() : ServerTracker.INSTANCE.getLoadedDimensions()), player);
	}

}
