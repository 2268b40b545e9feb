/*
 * Deletes every block entity or entity of one registered type from a single chunk, then sends the
 * refreshed type list back. index picks the category, 0 for block entities and 1 for entities,
 * using the same numbering as ChunkTypeRequest. process calls ChunkTypeRequest directly on the
 * server after deleting. A failed permission check, an unknown dimension or a chunk missing from
 * the tracker each message the player and return without sending a list.
 */
package velrifen.common.networking.chunk;

import com.google.common.base.Predicates;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import velrifen.ChunkVelrifen;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.WorldTracker;

public class ChunkTypeRemovalRequest implements IPregenPacket
{
	/**
	 * write and read must keep the same field order: index, dimension id, raw long position, type
	 * id.
	 */
	int index;
	ResourceLocation dimension;
	long pos;
	ResourceLocation type;
	public ChunkTypeRemovalRequest(){}
	public ChunkTypeRemovalRequest(int index, ResourceLocation dimension, long pos, ResourceLocation type)
	{
		this.index = index;
		this.dimension = dimension;
		this.pos = pos;
		this.type = type;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer)
	{
		buffer.m_130130_(this.index);
		buffer.m_130085_(this.dimension);
		buffer.writeLong(this.pos);
		buffer.m_130085_(this.type);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer)
	{
		this.index = buffer.m_130242_();
		this.dimension = buffer.m_130281_();
		this.pos = buffer.readLong();
		this.type = buffer.m_130281_();
	}
	
	@Override
	public void process(Player player)
	{
		if(!ChunkVelrifen.canDoAction(player))
		{
			player.m_5661_(Component.m_237113_("Not Enough Permission to do such Action"), false);
			return;
		}
		WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(ResourceKey.m_135785_(Registry.f_122819_, this.dimension));
		if(tracker == null)
		{
			player.m_5661_(Component.m_237113_("Dimension is Unloaded"), false);
			return;
		}
		int deleted = 0;
		LevelChunk chunk = tracker.getChunk(this.pos);
		if(chunk == null)
		{
			player.m_5661_(Component.m_237113_("Chunk is unloaded"), false);
			return;
		}
		// Any other index deletes nothing but still reports 0 removals and sends the list.
		switch(this.index)
		{
			case 0:
				// Copy first, removing blocks changes the chunk's block entity map
				for(BlockEntity tile : new ObjectArrayList<>(chunk.m_62954_().values()))
				{
					// Matches by comparing the block entity type's registry id with the requested
					// id.
					if(BlockEntityType.m_58954_(tile.m_58903_()).equals(this.type))
					{
						// The block at the matching block entity's position is cleared through the
						// world, and the removal is counted.
						tracker.getWorld().m_7471_(tile.m_58899_(), false);
						deleted++;
					}
				}
				break;
			case 1:
				ChunkPos pos = chunk.m_7697_();
				// The box spans the chunk's 16 by 16 column from the level's minimum to its
				// maximum build height. For example, chunk x 2, z -1 gives x 32 to 48 and z -16 to
				// 0.
				AABB box = new AABB(pos.f_45578_ * 16, chunk.m_62953_().m_141937_(), pos.f_45579_ * 16, pos.f_45578_ * 16 + 16, chunk.m_62953_().m_151558_(), pos.f_45579_ * 16 + 16);
				// Looks up the entity type by the requested id and collects every entity of that
				// type inside the box, with no further filter.
				for(Entity entity : chunk.m_62953_().m_142425_(ForgeRegistries.ENTITY_TYPES.getValue(this.type), box, Predicates.alwaysTrue()))
				{
					entity.m_146870_();
					deleted++;
				}
				break;
		}
		// The message names the type by the path of its id, converted to Pascal case.
		player.m_5661_(Component.m_237113_("Removed " + deleted + " of [" + ChunkLogger.toPascalCase(this.type.m_135815_()) + "]"), false);
		// Reuses the read-only request on the server, so the player gets an updated list for the
		// same category and chunk.
		new ChunkTypeRequest(this.index, this.dimension, this.pos).process(player);
	}
}
