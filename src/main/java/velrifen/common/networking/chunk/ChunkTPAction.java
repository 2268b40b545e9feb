/*
 * Carries a dimension id and a packed chunk position from client to server. On the server it
 * checks permission, then looks up that dimension's tracker, and only then moves the sending
 * player to the top of the chunk's column. write and read handle the fields in the same order, so
 * the two must change together.
 */
package velrifen.common.networking.chunk;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

import velrifen.ChunkVelrifen;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.WorldTracker;

/**
 * Teleports the sender onto the surface at the middle of a chunk, in the given dimension.
 */
public class ChunkTPAction implements IPregenPacket
{
	ResourceLocation dimension;
	long chunk;
	public ChunkTPAction(){}
	public ChunkTPAction(ResourceLocation dimension, long chunk)
	{
		this.dimension = dimension;
		this.chunk = chunk;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer)
	{
		buffer.m_130085_(this.dimension);
		buffer.writeLong(this.chunk);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer)
	{
		this.dimension = buffer.m_130281_();
		this.chunk = buffer.readLong();
	}
	
	@Override
	public void process(Player player)
	{
		// Each refusal is sent to the player as a chat message and ends processing before anything
		// is looked up or moved.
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
		ServerLevel level = tracker.getWorld();
		// The value unpacked from chunk is shifted left by 4, which multiplies it by 16, and 8 is
		// added to reach the middle of the 16-wide chunk. For example, 3 gives 56 within the span
		// 48 to 63. The surface height is then read at these coordinates, 0.5 is added so the
		// player lands on the centre of that block, and yaw and pitch are kept.
		int x = (ChunkPos.m_45592_(this.chunk) << 4) + 8;
		int z = (ChunkPos.m_45602_(this.chunk) << 4) + 8;
		((ServerPlayer)player).m_8999_(level, x + 0.5D, level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z), z + 0.5D, player.m_146908_(), player.m_146909_());
	}
}
