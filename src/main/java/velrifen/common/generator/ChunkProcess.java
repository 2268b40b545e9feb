/*
 * Drives chunk pregeneration for one server level. The constructor reaches into the server's chunk
 * cache, ticket manager, region file cache and POI storage. init turns a map of region bitsets
 * into ChunkEntry tasks, sorted so the entry nearest the center sits on top of the stack, and
 * drainIntoQueue hands them to a GeneratorQueue. startTask and finishTickets add and remove
 * PREGEN_TICKET tickets around each batch of chunks. onTick, run regularly, trims the POI map and
 * the shared region file cache. onTaskFinished or interrupt undo the POI and light settings made
 * in the constructor and init.
 */
package velrifen.common.generator;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrays;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ChunkTaskPriorityQueueSorter;
import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.thread.ProcessorHandle;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiSection;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraft.world.level.chunk.storage.SectionStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;

import velrifen.ChunkVelrifen;
import velrifen.PregenConfig;
import velrifen.base.api.MixinHelper;
import velrifen.base.mixins.common.storage.ChunkLoaderMixin;
import velrifen.base.mixins.common.storage.IOWorkerMixin;
import velrifen.base.mixins.common.storage.RegionFileCacheMixin;
import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;
import velrifen.base.mixins.common.storage.ServerChunkProviderMixin;
import velrifen.base.mixins.common.storage.TicketManagerMixin;
import velrifen.common.base.GenTaskStorage;
import velrifen.common.base.IInteruptable;
import velrifen.common.base.PregenEvent;
import velrifen.common.base.PregenTaskEvent;
import velrifen.common.base.TaskStorage;
import velrifen.common.manager.IProcess;
import velrifen.common.utils.collections.Long2ObjectCustomMap;
import velrifen.common.utils.misc.TrackedRegionFile;

public class ChunkProcess implements IInteruptable {

	/**
	 * Shared no-op; finishTickets queues it on lightTasks for every released chunk.
	 */
	public final static Runnable	EMPTY		= () -> {};
	public final static BooleanSupplier	FALSE		= () -> false;
	/**
	 * Ticket type for every ticket this class adds and removes; tickets on the same level are
	 * ordered by the long that ChunkPos.m_45588_ yields.
	 */
	private final static TicketType<ChunkPos>	PREGEN_TICKET	= TicketType.m_9462_("chunkpregen", Comparator.comparingLong(ChunkPos::m_45588_));

	private GenerationType								genType;
	/**
	 * Used as a stack whose top is the last element. Its backing array can be longer than size(),
	 * so any direct use of elements() must stay within 0..size().
	 */
	private ObjectArrayList<ChunkEntry>					tasks		= ObjectArrayList.wrap(new ChunkEntry[0]);

	private ServerLevel									world;
	private ServerChunkCache							provider;
	private ChunkMap									manager;
	private DistanceManager								ticketing;
	private Path										regionFolder;
	private GenTaskStorage.ExecutionMemory				memory;
	private Long2ObjectLinkedOpenHashMap<RegionFile>	cache;
	private ProcessorHandle<ChunkTaskPriorityQueueSorter.Release> lightTasks;
	private Long2ObjectMap<Optional<PoiSection>>		pointsOfInterest;

	private boolean										lithiumFound;
	/**
	 * Spawn chunk coordinates, taken as the block position shifted right by 4 (block x = 100 gives
	 * chunk 6).
	 */
	int													spawnX, spawnZ;

	String												taskName;
	UUID												taskId;

	private long										totalChunks	= 0;
	private boolean throwEvents = false;
	/**
	 * When true, the POI map is left as the server made it, and neither onTick nor onTaskFinished
	 * touch it.
	 */
	private boolean	disableMemoryLeak;

	public ChunkProcess(ServerLevel world, GenerationType genType) {
		this.world = world;
		this.genType = genType;
		BlockPos pos = world.m_220360_();
		spawnX = pos.m_123341_() >> 4;
		spawnZ = pos.m_123343_() >> 4;
		provider = world.m_7726_();
		manager = provider.f_8325_;
		ticketing = ((ServerChunkProviderMixin) provider).getTicketManager();
		regionFolder = DimensionType.m_196975_(world.m_46472_(), world.m_7654_().m_129843_(LevelResource.f_78182_).getParent()).resolve("region");
		// A failure to create the folder is only printed; construction goes on and getFile later
		// returns null for files that do not exist.
		if (Files.notExists(regionFolder)) {
			try {
				Files.createDirectories(regionFolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		disableMemoryLeak = PregenConfig.INSTANCE.disableMemoryLeakFix.get();

		lightTasks = ((TicketManagerMixin) ticketing).getLightTasks();
		cache = getCache(provider);
		lithiumFound = MixinHelper.isLithiumLoaded(SectionStorage.class);
		// Swap the POI storage for an insertion-ordered map so the oldest sections can be trimmed
		Long2ObjectMap<Optional<PoiSection>> map = ((RegionSectionCacheMixin)provider.m_8484_()).getStorage();
		// With Lithium or the fix disabled the server's map is kept. Otherwise it is wrapped once
		// in a Long2ObjectCustomMap, and a map that is already one is reused as is.
		if (lithiumFound || disableMemoryLeak)
			pointsOfInterest = map;
		else if (!(map instanceof Long2ObjectCustomMap)) {
			pointsOfInterest = new Long2ObjectCustomMap<>(map);
			((RegionSectionCacheMixin)provider.m_8484_()).setStorage(pointsOfInterest);
		} else
			pointsOfInterest = map;

	}

	public void init(Long2ObjectMap<BitSet> tasks, ChunkPos center, String taskName, UUID taskId, boolean throwEvents, IProcess.PrepaireProgress progress) {
		// Nothing is set up if the progress tracker is no longer alive, so the fields from any
		// earlier run stay as they were.
		if (!progress.isAlive())
			return;
		this.taskName = taskName;
		this.taskId = taskId;
		this.throwEvents = throwEvents;
		memory = TaskStorage.getGenStorage().getMemory(taskName);

		progress.growMax(tasks.size());
		this.tasks.ensureCapacity(tasks.size());
		// Closes and empties the server's region file cache before RegionProvider starts reading
		// files through getFile.
		clearFiles();
		RegionProvider region = new RegionProvider(this);
		LongPredicate tester = null;
		if (throwEvents) {
			PregenEvent.Check check = new PregenEvent.Check(world, taskName, taskId);
			MinecraftForge.EVENT_BUS.post(check);
			// Stays null unless events are thrown; ChunkEntry.init receives it either way.
			tester = check.getPredicate();
		}
		for (Long2ObjectMap.Entry<BitSet> entry : Long2ObjectMaps.fastIterable(tasks)) {
			progress.growValue(1);
			// Each key is a region position; shifting by 5 gives its first chunk, so region (1,
			// -2) starts at chunk (32, -64).
			ChunkEntry task = new ChunkEntry(this, new ChunkPos(ChunkPos.m_45592_(entry.getLongKey()) << 5, ChunkPos.m_45602_(entry.getLongKey()) << 5), entry.getValue());
			// Entries whose init returns true are dropped and do not count toward totalChunks.
			if (task.init(region, throwEvents, tester))
				continue;
			this.tasks.add(task);
			totalChunks += task.getTotalSize();
		}
		// Sorts by descending distance, so the farthest entry is at index 0 and the nearest is at
		// the top, where top() and pop() take it first.
		ObjectArrays.parallelQuickSort(this.tasks.elements(), 0, this.tasks.size(), (o1, o2) -> Long.compare(o2.getDistanceToCenter(center), o1.getDistanceToCenter(center)));
		if (genType.requiresAccurateScan()) {
			ChunkEntry[] elements = this.tasks.elements();
			for(int i = 0, m = this.tasks.size(); i < m; i++) {
				// Runs in the sorted order, farthest entry first.
				elements[i].checkAccuratly(ChunkVelrifen.CHUNK_PROCESS_QUEUE);
			}
		}
		// Sets 1000 here for the whole run; onTaskFinished sets the same call back to 5.
		provider.m_7827_().m_9310_(1000);
	}

	public void onTaskFinished() {
		MinecraftForge.EVENT_BUS.post(new PregenTaskEvent.Stopped(taskName));
		provider.m_7827_().m_9310_(5);
		if (disableMemoryLeak)
			return;
		if (!lithiumFound)
			((RegionSectionCacheMixin)provider.m_8484_()).setStorage(new Long2ObjectLinkedOpenHashMap<>(pointsOfInterest));
	}

	@Override
	public void interrupt() {
		// Interrupts every remaining entry, then runs the same cleanup as a normal finish,
		// including the stop event.
		for(int i = 0, m = tasks.size(); i < m; i++)
			tasks.get(i).interrupt();
		tasks.clear();
		onTaskFinished();
	}

	public void clearTasks() {
		// Unlike interrupt, this leaves the stop event and POI storage untouched.
		while(!tasks.isEmpty())
			tasks.pop().interrupt();
	}

	public void onTick() {
		// Runs only when the world time is a multiple of 80 ticks.
		if (this.world.m_46467_() % 80L == 0) {
			if (!disableMemoryLeak) {
				// Above 50000 sections, the oldest are flushed and removed until the count is back
				// at 50000 or 10 ms have passed; the rest wait for the next run.
				if (this.pointsOfInterest.size() > 50000) {
					// Flush and drop the oldest POI sections, limited to about 10ms per run
					long start = System.currentTimeMillis();
					PoiManager manager = this.provider.m_8484_();
					if (this.pointsOfInterest instanceof Long2ObjectCustomMap) {
						Long2ObjectCustomMap<Optional<PoiSection>> map = (Long2ObjectCustomMap<Optional<PoiSection>>) pointsOfInterest;
						while (pointsOfInterest.size() > 50000 && System.currentTimeMillis() - start < 10) {
							// The section is flushed through the manager before its entry is
							// removed, so its data is written out before it is dropped.
							// The flush reorders the map, so the key read before it is the one removed.
							long key = map.firstLongKey();
							manager.m_63796_(SectionPos.m_123184_(key).m_123251_());
							map.remove(key);
						}
					} else {
						// Without the custom map, removal follows the map's own key order through
						// its iterator.
						LongIterator iter = pointsOfInterest.keySet().iterator();
						while (iter.hasNext() && pointsOfInterest.size() > 50000 && System.currentTimeMillis() - start < 10) {
							manager.m_63796_(SectionPos.m_123184_(iter.nextLong()).m_123251_());
							iter.remove();
						}
					}
				}
			}

			// Shrinks the shared region cache to 50 files, closing the least recently used; close
			// failures are ignored and the file is dropped anyway.
			while (cache.size() > 50) {
				try {
					cache.removeLast().close();
				} catch (Exception ex) {
					
				}
			}
		}
	}

	public boolean isValidating() {
		// Looks only at the entry drainIntoQueue would hand out next.
		return tasks.size() > 0 && tasks.top().isValidating();
	}

	public int getPointsOfInterest() {
		return pointsOfInterest.size();
	}

	public void drainIntoQueue(GeneratorQueue queue) {
		if (tasks.isEmpty())
			return;
		// Stops at the first entry the queue refuses; that entry stays on the stack for the next
		// call.
		while (tasks.size() > 0 && queue.enqueue(tasks.top())) {
			tasks.pop();
		}
	}

	public void startTask(long[] chunks, ChunkStatus requestedStatus, CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>[] adder) {
		// Ticket level is 33 plus the index of the requested status, so index 2 gives 35.
		final int finalStatus = 33 + ChunkStatus.m_62370_(requestedStatus);

		for (int i = 0, m = chunks.length; i < m; i++) {
			ChunkPos pos = new ChunkPos(chunks[i]);
			ticketing.m_140792_(PREGEN_TICKET, pos, finalStatus, pos);
		}
		// Holders are looked up only after this sync has run; a missing holder, or one whose level
		// is above finalStatus, throws.
		flipChunks();
		for (int i = 0, m = chunks.length; i < m; i++) {
			ChunkHolder chunkholder = getHolder(this.provider, chunks[i]);
			if (chunkholder == null || chunkholder.m_140093_() > finalStatus)
				throw new IllegalStateException("No chunk holder after ticket has been added");
			// Fills adder in the same order as chunks, so adder must be at least as long as
			// chunks.
			adder[i] = chunkholder.m_140049_(requestedStatus, this.manager);
		}
	}

	public void startTask(long[] chunks, int count, CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>[] adder) {
		// Level is 33 minus count, so count 2 gives 31, and every future asks for
		// ChunkStatus.f_62326_.
		int finalStatus = 33 - count;

		for (int i = 0, m = chunks.length; i < m; i++) {
			ChunkPos pos = new ChunkPos(chunks[i]);
			ticketing.m_140792_(PREGEN_TICKET, pos, finalStatus, pos);
		}
		flipChunks();
		for (int i = 0, m = chunks.length; i < m; i++) {
			ChunkHolder chunkholder = getHolder(this.provider, chunks[i]);
			if (chunkholder == null || chunkholder.m_140093_() > finalStatus)
				throw new IllegalStateException("No chunk holder after ticket has been added");
			adder[i] = chunkholder.m_140049_(ChunkStatus.f_62326_, this.manager);
		}
	}

	/**
	 * Releases tickets for chunks[indexStart] up to but not including chunks[indexEnd], using the
	 * level formula of the matching startTask.
	 */
	public void finishTickets(long[] chunks, int indexStart, int indexEnd, ChunkStatus statusToRemove) {
		final int finalStatus = 33 + ChunkStatus.m_62370_(statusToRemove);
		// The extra light call on the provider is made only when the released status is f_62326_
		// or the generation type has no sub task.
		boolean light = statusToRemove == ChunkStatus.f_62326_ || !genType.hasSubTask();
		for (int i = indexStart, m = indexEnd; i < m; i++) {
			ChunkPos pos = new ChunkPos(chunks[i]);
			ticketing.m_140823_(PREGEN_TICKET, pos, finalStatus, pos);
			if (light)
				getProvider().m_7827_().m_6462_(pos, false);
			lightTasks.m_6937_(ChunkTaskPriorityQueueSorter.m_140628_(EMPTY, chunks[i], false));
		}
	}
	/**
	 * Counterpart of the count-based startTask; it always makes the light call.
	 */
	public void finishTickets(long[] chunks, int indexStart, int indexEnd, int count) {
		final int finalStatus = 33 - count;
		for (int i = indexStart, m = indexEnd; i < m; i++) {
			ChunkPos pos = new ChunkPos(chunks[i]);
			ticketing.m_140823_(PREGEN_TICKET, pos, finalStatus, pos);
			getProvider().m_7827_().m_6462_(pos, false);
			lightTasks.m_6937_(ChunkTaskPriorityQueueSorter.m_140628_(EMPTY, chunks[i], false));
		}
	}

	private void flipChunks() {
		((ServerChunkProviderMixin) provider).syncChunkUpdates();
	}

	public boolean containsChunk(ServerChunkCache provider, long value) {
		return getHolder(provider, value) != null;
	}

	public static ChunkHolder getHolder(ServerChunkCache provider, long key) {
		return ((ServerChunkProviderMixin) provider).getChunkIfPresent(key);
	}

	public boolean isDone() {
		return tasks.isEmpty();
	}

	public boolean isThrowingEvents() {
		return throwEvents;
	}

	public GenerationType getTaskType() {
		return genType;
	}

	public ServerChunkCache getProvider() {
		return provider;
	}

	public int getLoadedChunks() {
		return manager.m_140394_();
	}

	public long getTotalChunks() {
		return totalChunks;
	}

	public int getActiveRegionFiles() {
		return cache == null ? 0 : cache.size();
	}

	public GenTaskStorage.ExecutionMemory getMemory() {
		return memory;
	}

	public ChunkMap getManager() {
		return manager;
	}

	public DistanceManager getTicketing() {
		return ticketing;
	}

	public ServerLevel getWorld() {
		return world;
	}

	public boolean hasLithium() {
		return lithiumFound;
	}

	public boolean isSpawn(int x, int z) {
		// True inside a 25 by 25 chunk square centered on spawn, 12 chunks to each side.
		return Math.abs(spawnZ - z) <= 12 && Math.abs(spawnX - x) <= 12;
	}

	public TrackedRegionFile getFile(ChunkPos pos) {
		try {
			// Files are closed from the least recently used end until fewer than 100 remain, so
			// adding one more cannot pass 100.
			while (cache.size() >= 100)
				cache.removeLast().close();
			long key = ChunkPos.m_45589_(pos.m_45610_(), pos.m_45612_());
			// A hit moves the file to the front, keeping the least recently used at the end for
			// eviction.
			RegionFile cached = cache.getAndMoveToFirst(key);
			// Only a still valid TrackedRegionFile is reused; any other cached file is removed and
			// closed before a new one is opened.
			if (cached instanceof TrackedRegionFile && ((TrackedRegionFile) cached).isValid())
				return (TrackedRegionFile) cached;
			else if (cached != null) {

				cache.remove(key);
				try {
					cached.close();
				} catch (Exception e) {}
			}
			Path path = regionFolder.resolve("r." + pos.m_45610_() + "." + pos.m_45612_() + ".mca");

			// No file is opened or created for a missing region; callers get null.
			if (!Files.exists(path))
				return null;
			TrackedRegionFile file = new TrackedRegionFile(path, path.getParent());
			cache.putAndMoveToFirst(key, file);
			return file;
		} catch (Exception e) {
			// Any failure while opening is printed and the method returns null, the same as a
			// missing file.
			e.printStackTrace();
		}
		return null;
	}

	public CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> getChunk(long pos) {
		ChunkHolder holder = getHolder(provider, pos);
		// Null when no holder exists; no ticket is added here.
		return holder == null ? null : holder.m_140049_(ChunkStatus.f_62326_, this.manager);
	}

	/**
	 * The server's own region file cache, the one its chunk IO reads and writes through.
	 */
	public static Long2ObjectLinkedOpenHashMap<RegionFile> getCache(ServerChunkCache provider) {
		return ((RegionFileCacheMixin) ((IOWorkerMixin) ((ChunkLoaderMixin) provider.f_8325_).getWorker()).getStorage()).getRegionCache();
	}

	private void clearFiles() {
		ObjectList<RegionFile> files = new ObjectArrayList<>(cache.values());
		cache.clear();
		for(int i = 0, m = files.size() ; i < m; i++)
			try {
				files.get(i).close();
			} catch (Exception e) {}
	}

	/**
	 * Caches, per region, which of its 1024 chunks are present in the region file, so each file is
	 * scanned at most once per init.
	 */
	static class RegionProvider {
		/**
		 * Shared for regions without a file; any get on it returns false.
		 */
		static final BitSet					EMPTY	= new BitSet(0);
		static final BitSet					FULL	= create();

		Long2ObjectMap<BitSet>	map		= new Long2ObjectOpenHashMap<>();
		ChunkProcess						process;

		public RegionProvider(ChunkProcess process) {
			this.process = process;
		}

		public boolean getChunk(int chunkX, int chunkZ) {
			// Bit index is local z * 32 + local x, so chunk (37, 5) reads bit 5 * 32 + 5 = 165.
			return get(chunkX, chunkZ).get((chunkZ & 31) * 32 + (chunkX & 31));
		}

		public BitSet get(int chunkX, int chunkZ) {
			BitSet set = map.get(ChunkPos.m_45589_(chunkX >> 5, chunkZ >> 5));
			if (set == null) {
				RegionFile file = process.getFile(new ChunkPos(chunkX, chunkZ));
				if (file != null) {
					set = new BitSet(1024);
					set.clear();
					for (int i = 0; i < 1024; i++) {
						// Local position (i % 32, i / 32) matches the index layout used by
						// getChunk.
						if (file.m_63682_(new ChunkPos((i % 32), i / 32)))
							set.set(i);
					}
					// A fully populated region shares the single FULL set instead of keeping its
					// own copy.
					if (set.equals(FULL))
						set = FULL;
					map.put(ChunkPos.m_45589_(chunkX >> 5, chunkZ >> 5), set);
				} else {
					map.put(ChunkPos.m_45589_(chunkX >> 5, chunkZ >> 5), EMPTY);
					set = EMPTY;
				}
			}
			return set;
		}

		static BitSet create() {
			// Sets bits 0 through 1023, one for every chunk of a region.
			BitSet set = new BitSet(1024);
			set.set(0, 1024);
			return set;
		}

	}

}
