/*
 * Holds a client-side snapshot of server health decoded from a network buffer: memory, packet
 * counts, overall tick lag, lag per dimension, and an optional detail block for one dimension.
 * read replaces the whole snapshot, clearing the dimension map and the detail block first. render
 * draws a panel whose height grows by 5 for each dimension entry. The nested WorldInfo carries the
 * detail block, and its dim field doubles as the sign that the block was received, so render stops
 * before the detail section when dim is null.
 */
package velrifen.client.info;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.common.generator.ChunkLogger;

public class TrackerInfo implements IProcessorInfo {
	
	long totalMemory;
	long maxMemory;
	long freeMemory;
	
	int averagePackets;
	int exactPackets;
	
	long averageServerLag;
	long exactServerLag;
	
	/**
	 * This is a linked map, so dimensions are drawn in the order the sender listed them.
	 */
	Object2LongMap<ResourceKey<Level>> dimensionLag = new Object2LongLinkedOpenHashMap<>();
	
	WorldInfo info = new WorldInfo();
	
	/**
	 * Resets the snapshot. The detail block only has its dim cleared, which is enough to hide it
	 * in render.
	 */
	public void clear() {
		this.totalMemory = 0;
		this.maxMemory = 0;
		this.freeMemory = 0;
		this.averagePackets = 0;
		this.exactPackets = 0;
		this.averageServerLag = 0;
		this.exactServerLag = 0;
		this.dimensionLag.clear();
		this.info.clear();
	}

	/**
	 * Field order must match the sender exactly. render treats every lag value as nanoseconds and
	 * divides by 1,000,000 to get milliseconds.
	 */
	@Override
	public void read(FriendlyByteBuf buffer) {
		this.averagePackets = buffer.m_130242_();
		this.exactPackets = buffer.m_130242_();
		
		this.totalMemory = buffer.readLong();
		this.maxMemory = buffer.readLong();
		this.freeMemory = buffer.readLong();
		
		this.averageServerLag = buffer.m_130258_();
		this.exactServerLag = buffer.m_130258_();
		
		// Cleared before filling, so dimensions missing from this packet do not linger. A count
		// prefix says how many key and lag pairs follow.
		this.dimensionLag.clear();
		int size = buffer.m_130242_();
		for(int i = 0; i < size; i++) {
			ResourceKey<Level> type = ResourceKey.m_135785_(Registry.f_122819_, buffer.m_130281_());
			long lag = buffer.m_130258_();
			this.dimensionLag.put(type, lag);
		}
		
		// A boolean prefix says whether the detail block follows. Without it, dim stays null and
		// render skips the detail section.
		this.info.clear();
		if(buffer.readBoolean()) {
			this.info.read(buffer);
		}
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void render(IRenderHelper helper, int left, int top) {
		
		// The base height is 88, plus one 5-pixel row for each dimension bar.
		helper.drawArea(left, top, 100, 88 + this.dimensionLag.size() * 5);
		top += 3;
		helper.drawText(left + 54, top, Align.CENTER, "Server Tracker");
		
		// Converts nanoseconds to milliseconds and clamps the result to 0 to 50, so the bar never
		// exceeds one 50 ms tick. Example: 30,000,000 ns gives 30 and a bar of 0.6.
		int ms = (int)Mth.m_14036_(this.averageServerLag / 1000000f, 0, 50);
		
		top += 5;
		helper.drawProgressBar(left + 4, top, 100, 5, (float)ms / 50f, "Server Lag: " + (this.averageServerLag / 1000000) + " / 50ms (" + (this.averageServerLag / 1000) + "qs)");		
	
		// Scales 20 by how many 50 ms ticks the average lag spans, capped at 20. For example, 100
		// ms of lag gives 20 / 2 = 10 TPS. Zero lag divides to infinity, which the cap turns into
		// 20.
		float tps = Math.min(20, 20/((this.averageServerLag / 1000000f) / 50f));
		
		top += 5;
		helper.drawProgressBar(left + 4, top, 100, 5, tps / 20f, "TPS (" + ItemStack.f_41584_.format(tps) + " / 20)");		

		top += 5;
		helper.drawProgressBar(left + 4, top, 100, 5, this.maxMemory <= 0 ? 0 : (float)(this.totalMemory - this.freeMemory) / (float)this.maxMemory, "Ram: (" + FORMAT.format(IProcessorInfo.toMB(this.totalMemory - this.freeMemory)) + " MB / " + FORMAT.format(IProcessorInfo.toMB(this.maxMemory)) + " MB)");

		top += 8;
		helper.drawText(left + 4, top, Align.START, "Server Packets: " + this.exactPackets + " (Average: " + this.averagePackets + ")");
		
		for(Object2LongMap.Entry<ResourceKey<Level>> type : this.dimensionLag.object2LongEntrySet()) {
			
			// Each dimension's lag gets the same nanosecond to millisecond conversion and 0 to 50
			// clamp as the overall lag.
			ms = (int)Mth.m_14036_(type.getLongValue() / 1000000f, 0, 50);
			
			top += 5;
			helper.drawProgressBar(left + 4, top, 100, 5, (float)ms / 50f, ChunkLogger.toPascalCase(type.getKey().m_135782_().m_135815_()) + " Lag: " + (type.getLongValue() / 1000000) + " / 50ms (" + (type.getLongValue() / 1000) + "qs)");
			
		}
		
		// The detail section is drawn only when the last read included the detail block.
		if(this.info.dim == null) return;
		
		top += 8;
		
		helper.drawText(left + 54, top, Align.CENTER, "Detailed Info");
		
		top += 5;
		helper.drawText(left + 54, top, Align.CENTER, ChunkLogger.toPascalCase(this.info.dim.m_135782_().m_135815_()));
		
		ms = (int)Mth.m_14036_(this.info.averageLag / 1000000f, 0, 50);
		
		top += 5;
		helper.drawProgressBar(left + 4, top, 100, 5, (float)ms / 50f, "Average Lag: " + (this.info.averageLag / 1000000) + " / 50ms (" + (this.info.averageLag / 1000) + "qs)");

		ms = (int)Mth.m_14036_(this.info.exactLag / 1000000f, 0, 50);
		
		top += 5;
		helper.drawProgressBar(left + 4, top, 100, 5, (float)ms / 50f, "Exact Lag: " + (this.info.exactLag / 1000000) + " / 50ms (" + (this.info.exactLag / 1000) + "qs)");
		
		top += 7;
		helper.drawText(left + 4, top, Align.START, "Loaded Chunks: " + this.info.loadedChunks);
		
		top += 5;
		helper.drawText(left + 4, top, Align.START, "Loaded Points of Interest: " + this.info.loadedPointsOfInterest);
		
		top += 5;
		helper.drawText(left + 4, top, Align.START, "Loaded TileEntities: " + this.info.loadedTileEntities + " (" + this.info.tickingTileEntities + " Ticking)");
		
		top += 5;
		helper.drawText(left + 4, top, Align.START, "Loaded Entities: " + this.info.loadedEntities);
		
		top += 5;
		helper.drawText(left + 4, top, Align.START, "BlockUpdates: " + this.info.exactBlockUpdates + " (Average: " + this.info.averageBlockUpdates + ")");
		
		top += 5;
		// The queue size is drawn against 65,536, so 32,768 queued block ticks fill half the bar.
		helper.drawProgressBar(left + 4, top, 100, 5, (float)this.info.exactBlockTicks / 65536F, "BlockTicks Queue: " + this.info.exactBlockTicks + " (A: " + this.info.averageBlockTicks + ")");
		
		top += 5;
		helper.drawProgressBar(left + 4, top, 100, 5, (float)this.info.exactFluidTicks / 65536F, "FluidTicks Queue: " + this.info.exactFluidTicks + " (A: " + this.info.averageFluidTicks + ")");
		
	}

	@Override
	public int getWidth() {
		return 109;
	}

	@Override
	public int getHeight() {
		// Returns 95 plus 5 per dimension, growing in step with the drawn area.
		return this.dimensionLag.size()*5 + 95;
	}

	@Override
	public int getID() {
		return 3;
	}
	
	/**
	 * Detail block for a single dimension. read must consume its fields in the sender's order.
	 */
	public static class WorldInfo {
		
		ResourceKey<Level> dim;
		
		long averageLag;
		long exactLag;
		
		int loadedTileEntities;
		int tickingTileEntities;
		
		int loadedChunks;
		int loadedPointsOfInterest;
		int loadedEntities;
		
		int averageBlockUpdates;
		int exactBlockUpdates;
		
		int averageBlockTicks;
		int exactBlockTicks;
				
		int averageFluidTicks;
		int exactFluidTicks;
		
		/**
		 * Only dim is reset. The other fields keep old values, but render ignores them while dim
		 * is null.
		 */
		public void clear() {
			this.dim = null;
		}
		
		public void read(FriendlyByteBuf buffer) {
			this.dim = ResourceKey.m_135785_(Registry.f_122819_, buffer.m_130281_());
			this.averageLag = buffer.m_130258_();
			this.exactLag = buffer.m_130258_();
			
			this.loadedTileEntities = buffer.m_130242_();
			this.tickingTileEntities = buffer.m_130242_();
			
			this.loadedChunks = buffer.m_130242_();
			this.loadedPointsOfInterest = buffer.m_130242_();
			this.loadedEntities = buffer.m_130242_();
			
			this.averageBlockUpdates = buffer.m_130242_();
			this.exactBlockUpdates = buffer.m_130242_();
			
			this.averageBlockTicks = buffer.m_130242_();
			this.exactBlockTicks = buffer.m_130242_();
					
			this.averageFluidTicks = buffer.m_130242_();
			this.exactFluidTicks = buffer.m_130242_();
		}
	}
}
