/*
 * Sends minimap info from server to client: a hash and a list of MapTask entries, each with a
 * UUID, a packed chunk position and a maximum radius. On arrival, the info goes to the client
 * minimap only for supporters. MapTask also picks a detail level, either fixed by config or, under
 * AUTO, by estimated memory.
 */
package velrifen.common.networking.minimap.lifecycle;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.PregenConfig;
import velrifen.client.ClientHandler;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.utils.misc.Lod;

public class InfoAnswerPacket implements IPregenPacket {
	
	int hash;
	List<MapTask> ids = new ObjectArrayList<>();
	
	public InfoAnswerPacket() {
	}
	
	public InfoAnswerPacket(int hash, List<MapTask> ids) {
		this.hash = hash;
		this.ids.addAll(ids);
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.writeInt(this.hash);
		buffer.m_130130_(this.ids.size());
		// Each entry is written as id, position, radius; read rebuilds it in the same order.
		for (MapTask id : this.ids) {
			buffer.m_130077_(id.getId());
			buffer.writeLong(id.getChunkPos());
			buffer.m_130130_(id.getMaxRadius());
		}
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		this.hash = buffer.readInt();
		int s = buffer.m_130242_();
		for (int i = 0; i < s; i++) {
			// Java evaluates arguments left to right, so the three reads match the id, position,
			// radius order of write.
			this.ids.add(new MapTask(buffer.m_130259_(), buffer.readLong(), buffer.m_130242_()));
		}
	}
	
	@Override
	public void process(Player player) {
		if (!SupporterManager.isSupporter(player))
			return;
		ClientHandler.INSTANCE.miniMap.onInfoReceived(this.hash, this.ids);
	}
	
	
	public static class MapTask{
		
		UUID id;
		long chunkPos;
		int maxRadius;
		
		public MapTask(UUID id, long chunkPos, int maxRadius){
			this.id = id;
			this.chunkPos = chunkPos;
			this.maxRadius = maxRadius;
		}
		
		public UUID getId() {
			return id;
		}
		
		public long getChunkPos() {
			return chunkPos;
		}
		
		public int getMaxRadius() {
			return maxRadius;
		}
		
		/**
		 * Under AUTO, returns the first lod from 0 to 2 whose estimate is at most 300 MB, or 2 if
		 * none fits. For example, radius 300 gives 351 MB at lod 0 and 87 MB at lod 1, so the
		 * result is 1.
		 */
		public int calculateScale() {
			Lod lod = PregenConfig.INSTANCE.miniMapLod.get();
			if (lod != Lod.AUTO)
				return lod.getScale();
			for (int i = 0; i < 3; i++) {
				if (this.calculateRam(i) <= 300) {
					return i;
				}
			}
			return 2;
		}
		
		// Estimated memory in MB of a 4 byte per pixel map at the given level of detail
		private int calculateRam(int lod) {
			// The 2L makes the maths use long, so squaring a large radius does not overflow int.
			long value = this.maxRadius * 2L;
			// The multiplier halves with each lod step: 16, 8, 4.
			value *= (16 >> lod);
			value *= value;
			value *= 4;
			// Shifting right by 20 divides by 1,048,576 and truncates; radius 100 at lod 0 gives
			// 40,960,000 bytes, which is 39.
			return (int) (value >> 20);
		}
	}
}
