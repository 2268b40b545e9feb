/*
 * Profiles one server level: tick time, block updates, block and fluid tick counts, entity and
 * block entity counts and points of interest. start() and stop() bracket each level tick, with
 * onBlockUpdate counts in between; the block entity scan runs only once every 20 game ticks.
 * writeTrackingData packs the latest figures for ServerTracker.
 */
package velrifen.common.tracker;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.village.poi.PoiSection;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import velrifen.base.mixins.common.storage.ChunkManagerMixin;
import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;
import velrifen.common.generator.ChunkProcess;
import velrifen.common.utils.misc.AverageCounter;
import velrifen.common.utils.misc.TimeTracker;

public class WorldTracker {
	ServerLevel world;
	
	TimeTracker timer = new TimeTracker(40);
	AverageCounter blockUpdates = new AverageCounter(40);
	AverageCounter blockTicks = new AverageCounter(40);
	AverageCounter fluidTicks = new AverageCounter(40);
	/**
	 * Times only the periodic block entity scan inside start().
	 */
	TimeTracker averageLag = new TimeTracker(200);

	Long2ObjectMap<Optional<PoiSection>> pointsOfInterest;
	
	int loadedEntities = 0;
	int loadedBlockEntities = 0;
	int loadedTickingBlockEntities = 0;
	
	public WorldTracker(ServerLevel world) {
		this.world = world;
		// The POI storage map is read through a mixin; an empty map stands in when it is absent,
		// so size() in writeTrackingData always works.
		this.pointsOfInterest = ((RegionSectionCacheMixin) world.m_8904_()).getStorage();
		if(this.pointsOfInterest == null) {
			this.pointsOfInterest = new Long2ObjectOpenHashMap<>();
		}
	}

	public ServerLevel getWorld() {
		return world;
	}
	
	public void start() {
		timer.start();
		
		blockTicks.addMore(world.m_183326_().m_183574_());
		blockTicks.onFinished();
		
		fluidTicks.addMore(world.m_183324_().m_183574_());
		fluidTicks.onFinished();
		
		
		// Entity count is rebuilt each tick from the spawner's per-category totals; block entity
		// counts persist between scans.
		this.loadedEntities = 0;
		averageLag.start();
		// Scanning every chunk is costly, so it runs when game time is a multiple of 20; both
		// counters are zeroed first so the scan recounts from scratch.
		if(world.m_46467_() % 20 == 0) {
			this.loadedBlockEntities = 0;
			this.loadedTickingBlockEntities = 0;
			TypeEntry.getBlockEntities(world, this::countTile);
		}
		averageLag.finish();
		NaturalSpawner.SpawnState spawnState = this.world.m_7726_().m_8485_();
		if (spawnState != null) {
			Object2IntMap<MobCategory> state = spawnState.m_47148_();
			if (state != null) {
				for (int value : state.values()) {
					this.loadedEntities += value;
				}
			}
		}
	}
	
	private void countTile(BlockEntity entity) {
		this.loadedBlockEntities++;
		// A block entity counts as ticking when its block state returns a ticker for this level
		// and type.
		loadedTickingBlockEntities += entity.m_58900_().m_155944_(world, entity.m_58903_()) != null ?  1 : 0;
	}
	
	public void stop() {
		timer.finish();
		// Closes this tick's sample of block updates added through onBlockUpdate.
		blockUpdates.onFinished();
	}
	
	public void onBlockUpdate() {
		blockUpdates.addOne();
	}
	
	public long getAverageLag() {
		return timer.getAverage();
	}
	
	public List<LevelChunk> getChunks() {
		List<LevelChunk> chunks = new ObjectArrayList<>();
		for(ChunkHolder holder : ((ChunkManagerMixin)world.m_7726_().f_8325_).getLoadedChunks()) {
			// Reads the future without waiting: an unfinished one returns the default, whose left
			// side is empty, so that chunk is skipped.
			Optional<LevelChunk> entry = holder.m_140073_().getNow(ChunkHolder.f_139997_).left();
            if(entry.isPresent()) {
            	chunks.add(entry.get());
            }
		}
		return chunks;
	}
	
	public LevelChunk getChunk(long chunkPos) {
		// Only an already loaded chunk: a request must not load or generate one.
		ChunkHolder holder = ChunkProcess.getHolder(world.m_7726_(), chunkPos);
		return holder == null ? null : holder.m_140073_().getNow(ChunkHolder.f_139997_).left().orElse(null);
	}

	/**
	 * Field order must match the reader: dimension id, tick time average and last value, block
	 * entity counts, a count from the chunk source, POI sections, entities, then average and last
	 * block updates, block ticks and fluid ticks.
	 */
	public void writeTrackingData(FriendlyByteBuf buffer) {
		buffer.m_130085_(world.m_46472_().m_135782_());
		
		buffer.m_130103_(timer.getAverage());
		buffer.m_130103_(timer.getLastValue());
		buffer.m_130130_(loadedBlockEntities);
		buffer.m_130130_(loadedTickingBlockEntities);
		buffer.m_130130_(world.m_7726_().m_8482_());
		buffer.m_130130_(pointsOfInterest.size());
		
		buffer.m_130130_(loadedEntities);
		
		buffer.m_130130_(blockUpdates.getAverage());
		buffer.m_130130_(blockUpdates.getLast());
		
		buffer.m_130130_(blockTicks.getAverage());
		buffer.m_130130_(blockTicks.getLast());
		
		buffer.m_130130_(fluidTicks.getAverage());
		buffer.m_130130_(fluidTicks.getLast());
	}
}
