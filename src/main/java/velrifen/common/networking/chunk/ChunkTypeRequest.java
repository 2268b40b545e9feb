/*
 * Answers a client's request for the types present in one chunk: block entities, entities or
 * biomes, chosen by index 0, 1 or 2. process resolves the dimension's WorldTracker and then the
 * chunk from its packed long position, and builds the TypeEntry list. It always replies with a
 * TypeInfoAnswer carrying the same index.
 */
package velrifen.common.networking.chunk;

import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;

import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.typeRequest.TypeInfoAnswer;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.TypeEntry;
import velrifen.common.tracker.WorldTracker;

public class ChunkTypeRequest implements IPregenPacket
{
	int index;
	ResourceLocation dimension;
	long chunk;
	public ChunkTypeRequest(){}
	public ChunkTypeRequest(int index, ResourceLocation dimension, long chunk)
	{
		this.index = index;
		this.dimension = dimension;
		this.chunk = chunk;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer)
	{
		buffer.m_130130_(this.index);
		buffer.m_130085_(this.dimension);
		buffer.writeLong(this.chunk);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer)
	{
		this.index = buffer.m_130242_();
		this.dimension = buffer.m_130281_();
		this.chunk = buffer.readLong();
	}
	
	@Override
	public void process(Player player)
	{
		// Unlike the removal request, no permission check runs before the chunk is read.
		WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(ResourceKey.m_135785_(Registry.f_122819_, this.dimension));
		// Stays empty when the dimension is unknown, the chunk is not in the tracker or the index
		// is outside 0 to 2, so the client still receives an answer.
		List<TypeEntry> types = ObjectLists.emptyList();
		if(tracker != null)
		{
			LevelChunk chunkInstance = tracker.getChunk(this.chunk);
			if(chunkInstance != null)
			{
				switch(this.index)
				{
					case 0:
						types = TypeEntry.createChunkTileEntity(chunkInstance);
						break;
					case 1:
						types = TypeEntry.createChunkEntities(chunkInstance);
						break;
					case 2:
						types = TypeEntry.createChunkBiomes(chunkInstance);
						break;
				}
			}
		}
		// The list is sent back together with the requested index.
		NetworkManager.INSTANCE.sendToPlayer(new TypeInfoAnswer(this.index, types), player);
	}
}
