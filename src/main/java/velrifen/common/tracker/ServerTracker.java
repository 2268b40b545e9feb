/*
 * Collects server-wide profiling figures and keeps one WorldTracker per loaded server dimension,
 * packing both into a byte array on request. Forge events drive it: level load and unload add and
 * remove trackers, server and level ticks bracket timing, and neighbour notifications feed
 * block-update counts. Tick sampling runs only after toggle(true) has switched it on.
 * getProfilerData writes the server figures, every tracker's average lag and then one chosen
 * dimension's full data, in a fixed order the reader must follow.
 */
package velrifen.common.tracker;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.common.utils.misc.AverageCounter;
import velrifen.common.utils.misc.TimeTracker;

public class ServerTracker{
	public static ServerTracker INSTANCE = new ServerTracker();

	TimeTracker timer = new TimeTracker(40);
	AverageCounter packets = new AverageCounter(40);

	/**
	 * Linked map, so getProfilerData lists dimensions in the order they were loaded; keys are only
	 * server levels.
	 */
	Object2ObjectMap<ResourceKey<Level>, WorldTracker> trackers = new Object2ObjectLinkedOpenHashMap<>();
	boolean active = false;
	
	public void init() {
		MinecraftForge.EVENT_BUS.register(this);
	}
	
	/**
	 * Switches only when the state would change and reports whether it did. Example: inactive,
	 * toggle(true) sets active and returns true; a second toggle(true) finds disabled() false, not
	 * equal to true, and returns false.
	 */
	public boolean toggle(boolean newValue) {
		if(disabled() == newValue) {
			this.active = newValue;
			return true;
		}
		return false;
	}
	
	public byte[] getProfilerData(ResourceKey<Level> dimension, Player player) {
		if(disabled())
			return new byte[0];
		
		ByteBuf buf = Unpooled.buffer();
		FriendlyByteBuf buffer = new FriendlyByteBuf(buf);

		// Field order here is the wire format: the packet average and last value, three memory
		// longs, the tick time average and last value, then the dimension list.
		buffer.m_130130_(packets.getAverage());
		buffer.m_130130_(packets.getLast());

		Runtime runtime = Runtime.getRuntime();
		
		buffer.writeLong(runtime.totalMemory());
		buffer.writeLong(runtime.maxMemory());
		buffer.writeLong(runtime.freeMemory());

		buffer.m_130103_(timer.getAverage());
		buffer.m_130103_(timer.getLastValue());
		
		buffer.m_130130_(trackers.size());

		for (Object2ObjectMap.Entry<ResourceKey<Level>, WorldTracker> entry : trackers.object2ObjectEntrySet()) {
			buffer.m_130085_(entry.getKey().m_135782_());
			buffer.m_130103_(entry.getValue().getAverageLag());
		}
		// The requested dimension may be unloaded, so a boolean flag tells the reader whether its
		// tracking data follows.
		WorldTracker tracker = trackers.get(dimension);
		buffer.writeBoolean(tracker != null);
		if(tracker != null) {
			tracker.writeTrackingData(buffer);
		}
		
		// The buffer is fresh, so its reader index is 0 and writerIndex() equals the bytes
		// written; copying exactly that many avoids trailing unused capacity.
		byte[] data = new byte[buf.writerIndex()];
		buffer.readBytes(data);

		return data;
	}

	@SubscribeEvent
	public void onBlockUpdate(BlockEvent.NeighborNotifyEvent event) {
		LevelAccessor access = event.getLevel();
		// Only Level instances have a dimension key; block updates are counted whether or not
		// tracking is active.
		if(!(access instanceof Level))
			return;
		WorldTracker tracker = trackers.get(((Level) access).m_46472_());
		if(tracker != null) {
			tracker.onBlockUpdate();
		}
	}

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event) {
		if(disabled())
			return;
		if(event.phase == TickEvent.Phase.START) {
			timer.start();
			// One sample is added and closed each tick start, so the counter holds per-tick
			// values.
			packets.addMore(ServerLifecycleHooks.getCurrentServer().m_18696_());
			packets.onFinished();
		}else {
			timer.finish();
		}
	}

	@SubscribeEvent
	public void onWorldTick(TickEvent.LevelTickEvent event) {
		// Client-side level ticks are ignored, so only server levels are timed, and each START
		// must be followed by its END to pair start() with stop().
		if(event.side.isClient() || disabled())
			return;
		WorldTracker tracker = trackers.get(event.level.m_46472_());
		if(tracker != null) {
			if(event.phase == TickEvent.Phase.START) {
				tracker.start();
			}else {
				tracker.stop();
			}
		}
	}

	@SubscribeEvent
	public void onWorldLoad(LevelEvent.Load event) {
		LevelAccessor access = event.getLevel();
		if(access instanceof ServerLevel) {
			ServerLevel world = (ServerLevel)access;
			// A level loaded again under the same key replaces its earlier tracker.
			trackers.put(world.m_46472_(), new WorldTracker(world));
		}
	}

	@SubscribeEvent
	public void onWorldUnload(LevelEvent.Unload event) {
		if(event.getLevel().m_5776_())
			return;
		trackers.remove(((Level)event.getLevel()).m_46472_());
	}

	protected boolean disabled() {
		return !this.active;
	}

	/**
	 * Every dimension the server knows, loaded or not, as opposed to getLoadedDimensions, which
	 * lists only tracked ones.
	 */
	public Set<ResourceLocation> getAllDimensions() {
		Set<ResourceLocation> locations = new ObjectOpenHashSet<>();
		for (ResourceKey<Level> dimension : ServerLifecycleHooks.getCurrentServer().m_129784_()) {
			locations.add(dimension.m_135782_());
		}
		return locations;
	}

	public Set<ResourceLocation> getLoadedDimensions() {
		Set<ResourceLocation> locations = new ObjectOpenHashSet<>();
		for (ResourceKey<Level> dimension : trackers.keySet()) {
			locations.add(dimension.m_135782_());
		}
		return locations;
	}

	public WorldTracker getWorldTracker(ResourceKey<Level> dimension) {
		return trackers.get(dimension);
	}
	
}
