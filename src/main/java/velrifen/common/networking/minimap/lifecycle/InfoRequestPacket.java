package velrifen.common.networking.minimap.lifecycle;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.common.generator.MiniMapStorage;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

/**
 * Asks for the seed hash and the maps of the running tasks, and makes the player listen to those
 * maps. The boolean only keeps the payload non-empty.
 */
public class InfoRequestPacket implements IPregenPacket {
	
	public InfoRequestPacket() {
	}
	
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
		// Non-supporters get no answer. canListen comes first: maps only answer players that listen to them.
		if (SupporterManager.isSupporter(player) && MiniMapStorage.INSTANCE.canListen(player))
			NetworkManager.INSTANCE.sendToPlayer(new InfoAnswerPacket(MiniMapStorage.INSTANCE.getMapSeed(), MiniMapStorage.INSTANCE.getActiveTasks()), player);
	}
}
