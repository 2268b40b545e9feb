package velrifen.common.networking.minimap.update;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

import velrifen.common.generator.MiniMapStorage;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

/**
 * Asks for the stored chunks of one region of a map.
 */
public class UpdateRequestPacket implements IPregenPacket {
	
	UUID id;
	long region;
	
	public UpdateRequestPacket() {
	}
	
	public UpdateRequestPacket(UUID id, long region) {
		this.id = id;
		this.region = region;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130077_(this.id);
		buffer.writeLong(this.region);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		this.id = buffer.m_130259_();
		this.region = buffer.readLong();
	}
	
	@Override
	public void process(Player player) {
		if (!SupporterManager.isSupporter(player))
			return;
		// The answer is sent from the storage thread once the region file is read.
		MiniMapStorage.INSTANCE.loadInfo(this.id, ChunkPos.m_45592_(this.region), ChunkPos.m_45602_(this.region), (chunks, time) -> NetworkManager.INSTANCE.sendToPlayer(new UpdateAnswerPacket(this.id, time, chunks), player));
	}
}
