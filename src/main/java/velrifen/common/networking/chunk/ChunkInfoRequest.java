/*
 * Asks the server for a summary of every chunk tracked in one dimension and replies with a
 * ChunkInfoAnswer. process checks permission, finds the WorldTracker for the dimension id and runs
 * ChunkGatherer. The gatherer builds one ChunkEntry per chunk in parallel on the common fork-join
 * pool and serializes them all into one byte array. A refusal or an unknown dimension still gets
 * an answer, carrying an empty array.
 */
package velrifen.common.networking.chunk;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveAction;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;

import velrifen.ChunkVelrifen;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ChunkEntry;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.WorldTracker;

public class ChunkInfoRequest implements IPregenPacket
{
	ResourceLocation dimension;
	public ChunkInfoRequest(){}
	public ChunkInfoRequest(ResourceLocation dimension)
	{
		this.dimension = dimension;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer)
	{
		buffer.m_130085_(this.dimension);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer)
	{
		this.dimension = buffer.m_130281_();
	}
	
	@Override
	public void process(Player player)
	{
		// A refused player is told why and is still sent an empty answer, so every request gets a
		// reply.
		if(!ChunkVelrifen.canDoAction(player))
		{
			player.m_5661_(Component.m_237113_("Not allowed to do a Detailed Scan"), false);
			NetworkManager.INSTANCE.sendToPlayer(new ChunkInfoAnswer(new byte[0]), player);
			return;
		}
		WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(ResourceKey.m_135785_(Registry.f_122819_, this.dimension));
		if(tracker != null)
		{
			ChunkGatherer gatherer = new ChunkGatherer(tracker);
			// invoke blocks this thread until the gatherer and all its subtasks finish, so
			// getResult is complete when read.
			ForkJoinPool.commonPool().invoke(gatherer);
			gatherer.quietlyJoin();
			NetworkManager.INSTANCE.sendToPlayer(new ChunkInfoAnswer(gatherer.getResult()), player);
		}
		else NetworkManager.INSTANCE.sendToPlayer(new ChunkInfoAnswer(new byte[0]), player);
	}
	
	public static class ChunkGatherer extends RecursiveAction
	{
		private static final long serialVersionUID = 4071373671778321406L;
		WorldTracker tracker;
		byte[] result = new byte[0];
		
		public ChunkGatherer(WorldTracker tracker)
		{
			this.tracker = tracker;
		}
		
		@Override
		protected void compute()
		{
			// No chunks gives an empty array with no count, the same bytes as a refusal.
			List<LevelChunk> chunks = this.tracker.getChunks();
			if(chunks.isEmpty())
			{
				this.result = new byte[0];
				return;
			}
			List<ForkJoinTask<ChunkEntry>> tasks = new ObjectArrayList<>();
			for(int i = 0; i < chunks.size();i++)
			{
				final LevelChunk chunk = chunks.get(i);
				// Each chunk is held in its own final local, so every task reads its own chunk.
				tasks.add(ForkJoinTask.adapt(() -> ChunkEntry.fromChunk(chunk)));
			}
			invokeAll(tasks);
			ByteBuf buf = Unpooled.buffer();
			FriendlyByteBuf buffer = new FriendlyByteBuf(buf);
			// Layout is the entry count followed by each entry. The tasks list keeps index order
			// whatever order the tasks finish in, so entry i always belongs to chunk i of the
			// tracker's list.
			buffer.m_130130_(tasks.size());
			for(int i = 0;i<tasks.size();i++) tasks.get(i).getRawResult().write(buffer);
			// Copies exactly the written bytes; a buffer with writerIndex 120 yields a 120-byte
			// array even if its capacity is larger.
			this.result = new byte[buf.writerIndex()];
			buf.readBytes(this.result);
		}
		
		public byte[] getResult()
		{
			return this.result;
		}
	}
}
