/*
 * Coordinates chunk pregeneration and chunk deletion on the server as a singleton that init
 * registers on the Forge event bus and uses to size its worker queues. One map from level key to
 * active process is shared by a generation queue and a deletion queue, and commands start, pause,
 * resume, stop, remove or continue tasks through them. When a process finishes, onTaskFinished
 * starts the next queued deletion task, or a generation task if no deletion started. Progress text
 * goes to a set of listeners, and the autoRestart config flag tracks whether anything runs so
 * queued work resumes at server start. Each server tick drives the processes and may trigger a
 * memory guard that saves every level and exits.
 */
package velrifen.common.manager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.ChunkVelrifen;
import velrifen.PregenConfig;
import velrifen.base.mixins.common.storage.ChunkLoaderMixin;
import velrifen.base.mixins.common.storage.IOWorkerMixin;
import velrifen.base.mixins.common.storage.RegionFileCacheMixin;
import velrifen.common.base.IBaseTask;
import velrifen.common.base.ListenerStorage;
import velrifen.common.base.PregenTaskEvent;
import velrifen.common.base.ProcessListener;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.deleter.DeletionProcessor;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.ChunkProcess;
import velrifen.common.generator.ChunkProcessor;
import velrifen.common.generator.MiniMapStorage;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.utils.collections.SynchronizedLong2ObjectLinkedOpenHashMap;
import velrifen.common.utils.config.ConfigEntry;
import velrifen.common.utils.misc.AverageCounter;

public class ServerManager {

	public static final ServerManager INSTANCE = new ServerManager();

	/**
	 * Active processes keyed by level; the linked map keeps insertion order for iteration and for
	 * the order of entries in sendData. The same map object is handed to both queues, so entries
	 * they add are visible here.
	 */
	public Object2ObjectMap<ResourceKey<Level>, IProcess<?, ?>> processor = new Object2ObjectLinkedOpenHashMap<>();
	
	//Queues for generation and deletion tasks, sharing the active processor map.
	public TaskQueue<ChunkProcess, ITask, ChunkProcessor> generation = new TaskQueue<>(true, ChunkProcessor.class, processor, TaskStorage::getGenStorage);
	/**
	 * Deletion queue; unlike generation it is built with false as its first argument and uses the
	 * deletion task storage.
	 */
	TaskQueue<ChunkDeleter, IDeletionTask, DeletionProcessor> deletion = new TaskQueue<>(false, DeletionProcessor.class, processor, TaskStorage::getDeletionStorage);
	
	/**
	 * Live listeners that receive listen() messages; it is cleared whenever any task is stopped or
	 * all work ends.
	 */
	Set<ProcessListener> listeners = new ObjectLinkedOpenHashSet<>();
	
	/**
	 * Rolling window of free-memory samples in MB, sized 600, fed once per end-phase tick while
	 * the memory protector runs.
	 */
	AverageCounter memoryAverage = new AverageCounter(600);
	/**
	 * Processor count per queue, set by init.
	 */
	int size;

	public void init() {
		MinecraftForge.EVENT_BUS.register(this);

		int rule = PregenConfig.INSTANCE.threadingRule.get();
		int cores = Runtime.getRuntime().availableProcessors();
		
		// Rule 0 forces one processor; otherwise cores are divided by 10 minus twice the rule,
		// clamped to at least 1. With 16 cores, rule 3 gives 16/4 = 4, and rule 5 or above clamps
		// the divisor to 1, giving all 16.
		this.size = rule == 0 ? 1 : Math.max(1, cores/Math.max(1, 10-(rule*2)));

		generation.populate(size, ChunkProcessor::new);
		deletion.populate(size, DeletionProcessor::new);

	}

	public int getProcessors() {
		return this.size;
	}

	public long getSeed() {
		return getServer().m_129880_(Level.f_46428_).m_7328_();
	}
	
	private MinecraftServer getServer() {
		return ServerLifecycleHooks.getCurrentServer();
	}

	/**
	 * True as soon as any active process reports it blocks retrogen; false on an empty map.
	 */
	public boolean hasRetroBlockingTask() {
		for (Iterator<IProcess<?, ?>> iterator = processor.values().iterator(); iterator.hasNext(); ) {
			IProcess<?, ?> proc = iterator.next();
			if (proc.isBlockingRetrogen()) return true;
		}
		
		return false;
	}

	/**
	 * Always returns 0; outcomes are reported only through the listener. Nothing starts while a
	 * benchmark runs.
	 */
	public int startTask(IBaseTask<?> task, UUID sender, Consumer<Component> listener) {
		if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
			listener.accept(Component.m_237113_("Benchmark Running. Can not Run anything else in the meantime"));
			return 0;
		}
		// On a dedicated server that sees one core, this only warns when the config allows it and
		// then continues starting the task.
		if (ServerLifecycleHooks.getCurrentServer() instanceof DedicatedServer) {
			if (Runtime.getRuntime().availableProcessors() <= 1) {
				if (PregenConfig.INSTANCE.showDockerWarning.get()) {
					listener.accept(Component.m_237113_("It was detected that the JVM can only see a single Core on this Server. This can have serious Performance implications.\n"
							+ "If you are running this server in a Docker Container please make sure you enable multithreading in it.\n"
							+ "Which you can by setting the \"--cpuset-cpus=0,1,2\" argument in your Docker Container. Each Number defines which core specific core should be used, though \"--cpuset-cpus=0-3\" can be used for ranges.\n"
							+ "More info can be found here: https://docs.docker.com/config/containers/resource_constraints/#configure-the-default-cfs-scheduler").m_130940_(ChatFormatting.DARK_RED));
				}
			}
		}
		
		if (task instanceof ITask) {
			ITask gen = (ITask) task;
			// The owner is left unset when the sender is the preview listener's owner.
			if (!ProcessListener.PREVIEW.getOwner().equals(sender)) gen.setOwner(sender);
			// Listeners are added and notified only if the queue actually started the task.
			if (generation.startTask(gen, listener, getServer())) updateListeners(sender, true);
		}
		else if (task instanceof IDeletionTask) {
			if (deletion.startTask((IDeletionTask) task, listener, getServer())) updateListeners(sender, true);
		}
		
		// Runs whether or not a task started, so the autoRestart flag matches the current process
		// map.
		updateAutoRestart();
		return 0;
	}
	
	public int pauseTask(String taskName, Consumer<Component> listener) {
		if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
			listener.accept(Component.m_237113_("Benchmark Running. Pause is disabled"));
			return 0;
		}
		
		boolean paused = false;
		
		for (Iterator<IProcess<?, ?>> iterator = processor.values().iterator(); iterator.hasNext(); ) {
			IProcess<?, ?> entry = iterator.next();
			// A null name matches every process; otherwise names match ignoring case.
			if (taskName == null || taskName.equalsIgnoreCase(entry.getTaskName())) {
				// Only running processes are paused, so a repeated pause reports No Tasks Paused.
				if (entry.isRunning()) {
					entry.pauseTask();
					paused = true;
					
					listener.accept(Component.m_237113_("Pausing [" + entry.getTaskName() + "] Task"));
				}
			}
		}
		
		if (!paused) {
			listener.accept(Component.m_237113_("No Tasks Paused"));
		}
		return 0;
	}
	
	public int resumeTask(String taskName, Consumer<Component> listener) {
		if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
			listener.accept(Component.m_237113_("Benchmark Running. Resume is disabled"));
			return 0;
		}
		boolean resumed = false;
		
		for (Iterator<IProcess<?, ?>> iterator = processor.values().iterator(); iterator.hasNext(); ) {
			IProcess<?, ?> entry = iterator.next();
			if (taskName == null || taskName.equalsIgnoreCase(entry.getTaskName())) {
				// Only processes that are not running are resumed.
				if (!entry.isRunning()) {
					entry.resumeTask();
					resumed = true;
					
					listener.accept(Component.m_237113_("Resuming [" + entry.getTaskName() + "] Task"));
				}
			}
		}
		
		if (!resumed) {
			listener.accept(Component.m_237113_("No Tasks Resuming"));
		}
		return 0;
	}
	
	public int stopTask(String taskName, Consumer<Component> listener, boolean shutdown) {
		
		boolean stopped = false;
		
		for (Iterator<IProcess<?, ?>> iterator = processor.values().iterator(); iterator.hasNext(); ) {
			IProcess<?, ?> entry = iterator.next();
			if (taskName == null || taskName.equalsIgnoreCase(entry.getTaskName())) {
				listener.accept(Component.m_237113_("Stopping [" + entry.getTaskName() + "] Task"));
				
				// Every matching process is stopped, but only non-multithreaded ones are handed
				// back to both queues and removed from the map here; multithreaded ones stay in
				// the map.
				entry.stopTask();
				stopped = true;
				
				if (!entry.isMultithreaded()) {
					generation.consume(entry);
					deletion.consume(entry);
					
					iterator.remove();
				}
			}
		}
		
		if (!stopped) {
			listener.accept(Component.m_237113_("No Tasks Paused"));
		} else {
			this.listeners.clear();
			MinecraftForge.EVENT_BUS.post(new PregenTaskEvent.StoppedAll());
		}
		
		// With shutdown true, autoRestart is left as it is so the tasks resume on the next start;
		// a manual stop that leaves nothing running turns it off.
		if (!isRunning()) {
			if (!shutdown) {
				PregenConfig.INSTANCE.autoRestart.set(false);
				PregenConfig.INSTANCE.save();
			}
		}
		
		if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) { 
			BenchmarkManager.INSTANCE.interruptBenchmark();
		}
		return 0;
	}

	public int removeTask(String taskName, Consumer<Component> listener) {
		// Stops with shutdown false, so removing the last running task also clears autoRestart.
		stopTask(taskName, listener, false);
		
		for (ITask task : TaskStorage.getGenStorage().getTaskEntries()) {
			// Minimap data is dropped for each stored generation task whose name matches exactly,
			// or for all when the name is null.
			if (taskName == null || taskName.equals(task.getName())) MiniMapStorage.INSTANCE.onTaskRemoved(task.getTaskId());
		}
		
		// Both queues remove matching entries and the count is their sum.
		int count = generation.removeTasks(taskName) + deletion.removeTasks(taskName);
		
		//Just inform the User.
		listener.accept(Component.m_237113_(count > 0 ? "Deleted [" + count + "] Tasks" : "No Tasks Deleted"));
		return 0;
	}

	public int continueTask(String name, UUID sender, Consumer<Component> listener) {
		// Deletion is tried first; generation is tried only if no deletion task continued.
		if (this.deletion.continueTask(name, listener, getServer())) {
			updateListeners(sender, true);
			updateAutoRestart();
		}
		else {
			if (this.generation.continueTask(name, listener, getServer())) {
				updateListeners(sender, true);
				updateAutoRestart();
			}
			else listener.accept(Component.m_237113_("Nothing to continue"));
		}
		return 0;
	}

	/**
	 * Resumes queued work for the server listener (null id). findNextTask is called repeatedly
	 * until it returns false, which starts as many deletion tasks as it will, and generation tasks
	 * are tried only if none of those started.
	 */
	public int continueTask(Consumer<Component> listener) {
		updateListeners(null, true);
		
		MinecraftServer server = getServer();
		boolean noneStarted = true;

		while (this.deletion.findNextTask(listener, server, true)) noneStarted = false;
		if (noneStarted) while (this.generation.findNextTask(listener, server, true)) noneStarted = false;

		updateAutoRestart();
		return 0;
	}

	/**
	 * Ends the process for the given level, then refills from the queues with messages routed to
	 * listeners through listen.
	 */
	public void onTaskFinished(ResourceKey<Level> lastWorld) {
		// A key with no process skips the hand-back; onServerStarted uses this path with null just
		// to pick up queued work.
		IProcess<?, ?> entry = processor.remove(lastWorld);
		if (entry != null) {
			this.generation.consume(entry);
			this.deletion.consume(entry);
		}
		updateListeners(null, true);

		Consumer<Component> listener = this::listen;
		MinecraftServer server = getServer();
		boolean noneStarted = true;
		while (this.deletion.findNextTask(listener, server, true)) noneStarted = false;
		if (noneStarted) while (this.generation.findNextTask(listener, server, true)) noneStarted = false;
		
		// When nothing new started and the map is empty, benchmarks are told they finished and the
		// listener set is emptied.
		if (noneStarted && !isRunning()) { 
			BenchmarkManager.INSTANCE.onBenchmarksFinished(this::listen);
			this.listeners.clear();
		}
		
		updateAutoRestart();
	}

	public void listen(Component text) {
		MinecraftServer server = getServer();
		for (ProcessListener listener : this.listeners) listener.sendMessage(server, text);
	}

	@SubscribeEvent
	public void onTick(TickEvent.ServerTickEvent tick) {
		if (tick.phase == TickEvent.Phase.START) {
			// Iterates a copy of the values so that a process changing the map during its callback
			// does not break iteration.
			for (IProcess<?, ?> task : new ObjectArrayList<>(this.processor.values())) task.onTickStart();
			return;
		}
		
		int limit = PregenConfig.INSTANCE.playerLimit.get();
		// A negative limit disables suspension; otherwise processes are suspended once the value
		// from m_7416_ reaches the limit. With limit 2 they are suspended at 2 or more.
		boolean suspend = limit >= 0 && limit <= ServerLifecycleHooks.getCurrentServer().m_7416_();
		for (IProcess<?, ?> task : new ObjectArrayList<>(this.processor.values())) task.onTickStop(suspend);

		// Memory is only sampled while something runs and the tick is not suspended; the check
		// uses the average of a full window, not a single reading.
		if (!suspend && this.processor.size() > 0 && PregenConfig.INSTANCE.enableMemoryProtector.get()) {
			this.memoryAverage.addMore(freeMemory());
			this.memoryAverage.onFinished();

			// Triggers only once the window is full and its average is below the required free
			// memory. For example, with 1024 required and an average of 900, it fires.
			if (this.memoryAverage.isFull() && PregenConfig.INSTANCE.requiredFreeMemory.get() > this.memoryAverage.getAverage()) {
				// Stops with shutdown true, so autoRestart stays set and onServerStarted resumes
				// the work after the restart.
				stopTask(null, text -> {}, true);

				for (ServerLevel world : tick.getServer().m_129785_()) {
					// f_8564_ is cleared for the duration of the m_8643_ call and then restored to
					// its earlier value.
					boolean noSave = world.f_8564_;
					world.f_8564_ = false;
					world.m_8643_(null, true, false);
					world.f_8564_ = noSave;
				}

				ChunkVelrifen.LOGGER.info("Chunk Pregenerators Memory Protector is enabled. (Can be disabled in the config)");
				ChunkVelrifen.LOGGER.info("Free Memory [" + this.memoryAverage.getAverage() + "MB] is below the suggested safe value [" + PregenConfig.INSTANCE.requiredFreeMemory.get() + "MB]");
				ChunkVelrifen.LOGGER.info("This risks World Corruption due to running out of ram.");
				ChunkVelrifen.LOGGER.info("To prevent this a forceful restart is being done!");
				ChunkVelrifen.LOGGER.info("The Worlds and Pregen Progress have been saved!");
				ChunkVelrifen.LOGGER.info("Restarting now!");

				ServerLifecycleHooks.handleExit(0);
			}
		}

	}

	/**
	 * Layout is an int process count, then for each entry the level key written by m_130085_
	 * followed by that process's own client data. With no processes it returns an empty array and
	 * no count.
	 */
	public byte[] sendData() {
		if (this.processor.isEmpty()) return new byte[0];

		ByteBuf buf = Unpooled.buffer();
		FriendlyByteBuf buffer = new FriendlyByteBuf(buf);
		buffer.writeInt(this.processor.size());

		for (Iterator<Object2ObjectMap.Entry<ResourceKey<Level>, IProcess<?, ?>>> iterator = this.processor.object2ObjectEntrySet().iterator(); iterator.hasNext(); ) {
			Object2ObjectMap.Entry<ResourceKey<Level>, IProcess<?, ?>> entry = iterator.next();
			buffer.m_130085_(entry.getKey().m_135782_());
			entry.getValue().sendClientData(buffer);
		}

		// The buffer has not been read, so writerIndex equals the number of bytes written and
		// readBytes copies all of them.
		byte[] bytes = new byte[buf.writerIndex()];
		buf.readBytes(bytes);
		return bytes;
	}

	public void addListener(UUID sender) {
		this.listeners.add(ProcessListener.create(sender));
	}

	/**
	 * The id is added unless listener storage ignores it; a null id stands for the server
	 * listener. With notify true, the whole live set is pushed back into storage.
	 */
	public void updateListeners(UUID id, boolean notify) {
		ListenerStorage storage = TaskStorage.getListeners();

		if (!storage.isIgnoring(id)) this.listeners.add(ProcessListener.create(id));
		if (notify) TaskStorage.getListeners().updateListeners(this.listeners);
	}

	public void removeListener(UUID sender) {
		this.listeners.remove(ProcessListener.create(sender));
	}

	@SubscribeEvent
	public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		removeListener(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		UUID id = event.getEntity().m_20148_();

		// When m_129792_ holds, a player not yet in storage is registered with the inverse of the
		// overlay setting.
		if (getServer().m_129792_()) {
			if (!TaskStorage.getListeners().contains(id)) TaskStorage.getListeners().add(id, !PregenConfig.INSTANCE.pregenOverlay.enabled.get());
		}

		// Players marked as auto-listening rejoin the live set on login.
		if (TaskStorage.getListeners().isAutoListening(id)) this.listeners.add(ProcessListener.create(id));
	}

	@SubscribeEvent
	public void onServerStopped(ServerStoppingEvent event) {
		// Runs with shutdown true so a normal stop keeps autoRestart and the tasks resume on the
		// next start.
		this.stopTask(null, text -> {}, true);
	}

	@SubscribeEvent
	public void onServerStarted(ServerStartingEvent event) {
		// Ensures the server listener (null id) exists in storage before any task is resumed.
		if (!TaskStorage.getListeners().contains(null)) TaskStorage.getListeners().add(null, true);
		if (PregenConfig.INSTANCE.autoRestart.get()) this.onTaskFinished(null);
	}

	@SubscribeEvent
	public void onWorldLoad(LevelEvent.Load event) {
		LevelAccessor world = event.getLevel();

		if (world instanceof ServerLevel) {
			try {
				// Reaches the level's region-file cache through the mixin accessors and replaces
				// it with a synchronized map built from it. Any failure is printed and the level
				// keeps its original cache.
				ChunkLoaderMixin mixin = (ChunkLoaderMixin) ((ServerLevel) world).m_7726_().f_8325_;
				IOWorkerMixin worker = (IOWorkerMixin) mixin.getWorker();
				RegionFileCacheMixin storage = (RegionFileCacheMixin) worker.getStorage();

				Long2ObjectLinkedOpenHashMap<RegionFile> cache = storage.getRegionCache();
				storage.setRegionCache(new SynchronizedLong2ObjectLinkedOpenHashMap<>(cache));
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * Keeps the autoRestart config equal to whether any process is active, saving only when the
	 * value changes.
	 */
	private void updateAutoRestart() {
		ConfigEntry.BoolValue autoValue = PregenConfig.INSTANCE.autoRestart;

		if (autoValue.get() != this.isRunning()) {
			autoValue.set(this.isRunning());
			PregenConfig.INSTANCE.save();
		}
	}

	public boolean hasProcessorsLeft() {
		// True while the generation queue is not empty; the deletion queue is not checked.
		return !this.generation.isEmpty();
	}

	public boolean isRunning() {
		return this.processor.size() > 0;
	}

	public boolean isRunning(ResourceKey<Level> lastWorldName) {
		return this.processor.get(lastWorldName) != null;
	}

	/**
	 * Indices 0 to 2 hold total, generated and lit chunk counts summed over every generation
	 * process; indices 3 to 5 hold the same for the given level only. Deletion processes are
	 * skipped, and a level without a generation process leaves 3 to 5 at zero.
	 */
	public long[] getData(ResourceKey<Level> lastWorld) {
		long[] array = new long[6];
		
		for (Iterator<IProcess<?, ?>> iterator = processor.values().iterator(); iterator.hasNext(); ) {
			IProcess<?, ?> entry = iterator.next();
			if (entry instanceof ChunkProcessor) {
				ChunkProcessor process = (ChunkProcessor) entry;
				array[0] += process.getTotal();
				array[1] += process.getGenDone();
				array[2] += process.getLightDone();
			}
		}
		
		IProcess<?, ?> entry = processor.get(lastWorld);
		if (entry instanceof ChunkProcessor) {
			ChunkProcessor process = (ChunkProcessor) entry;
			array[3] += process.getTotal();
			array[4] += process.getGenDone();
			array[5] += process.getLightDone();
		}
		
		return array;
	}

	public boolean isListening(UUID id) {
		return this.listeners.contains(ProcessListener.create(id));
	}

	int freeMemory() {
		Runtime rn = Runtime.getRuntime();
		// Adds unallocated heap (max minus total) to the free part of the allocated heap, then
		// shifts right by 20 to get MB. With a max of 4096 MB, a total of 3072 MB and 512 MB free,
		// the result is 1536.
		return (int) ((rn.maxMemory() - rn.totalMemory() + rn.freeMemory()) >> 20);
	}
}
