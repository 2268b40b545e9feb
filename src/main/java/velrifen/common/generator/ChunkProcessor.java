/*
 * Drives one pregeneration run tick by tick: prepaireTask records the task name and prepare
 * progress, startTask accepts the matching task with its ChunkProcess, and onTickStop then moves
 * chunk entries through the queues. In threaded mode entries drained from the process enter
 * mainQueue, whose callback hands each finished entry to lightQueue, to chunksToLight for a later
 * light pass, or to the unloader; in single-threaded mode entries go straight into lightQueue. The
 * counters fed by those callbacks drive the speed counters, the status text sent every 20 calls,
 * the stall check and the client packet. The run ends in onTaskFinished once the process, both
 * queues and the unloader are all idle.
 */
package velrifen.common.generator;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ForkJoinWorkerThread;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import velrifen.ChunkVelrifen;
import velrifen.PregenConfig;
import velrifen.common.base.TaskStorage;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.collections.FIFOQueue;
import velrifen.common.utils.misc.IntCounter;

public class ChunkProcessor implements IProcess<ChunkProcess, ITask>
{
	public static Logger LOGGER = LogManager.getLogger("Pregen");

	ITask task;
	ChunkProcess process = null;
	/**
	 * onMainPassFinished receives each entry this queue finishes; entries only reach this queue in
	 * threaded mode.
	 */
	GeneratorQueue mainQueue = new GeneratorQueue(1000, 1, true, this::onMainPassFinished);
	/**
	 * startTask resets this queue's active file count each run, to 3 in threaded mode and 1
	 * otherwise.
	 */
	GeneratorQueue lightQueue = new GeneratorQueue(750, 3, false, this::onLightPassFinished);
	ChunkUnloader unloader = new ChunkUnloader();
	/**
	 * Entries whose main pass is done but which could not enter lightQueue yet; in threaded mode
	 * onTickStop feeds them into lightQueue from the head.
	 */
	FIFOQueue<ChunkEntry> chunksToLight = new FIFOQueue<ChunkEntry>();

	Instant start;
	String taskName;
	Duration terrainFinish = null;

	boolean multithreaded = false;
	long normalDone = 0;
	long lightDone = 0;
	/**
	 * Chunks waiting for their light pass: raised by what unloader.process returns and by skipped
	 * entries, lowered as queued entries enter lightQueue, and sent to the client.
	 */
	long toLight = 0;
	/**
	 * Advanced by onTickStart (only while progress is set) and by onTickStop, so the every-20
	 * checks count calls rather than game ticks.
	 */
	int ticker = 0;
	boolean unpaused = true;
	IntCounter gen_speed = new IntCounter(20 * 1000);
	IntCounter light_speed = new IntCounter(20 * 1000);
	/**
	 * Fed the same value as gen_speed each tick; when full with a total not above zero, onTickStop
	 * dumps the worker threads.
	 */
	IntCounter timeout = new IntCounter(20 * 120);

	PrepaireProgress progress = null;
	boolean prepaire = false;

	@Override
	public void prepaireTask(PrepaireProgress progres, String taskName) {
		this.progress = progres;
		this.taskName = taskName;
		this.prepaire = true;
		this.unpaused = true;
	}

	@Override
	public boolean startTask(ITask task, ChunkProcess process)
	{
		// Starts only the task last prepared, and only if any prepare progress is still alive, so a
		// task stopped while preparing can't start on a processor handed on; everything else is
		// reset here (the pause flag when preparing, so a pause then holds) so nothing carries over
		// from the last run.
		if(process != null && task != null && prepaire && task.getName().equals(taskName) && (progress == null || progress.isAlive()))
		{
			gen_speed.clear();
			light_speed.clear();
			chunksToLight.clear();
			timeout.clear();
			normalDone = 0;
			lightDone = 0;
			toLight = 0;
			ticker = 0;
			terrainFinish = null;
			this.task = task;
			this.process = process;
			start = Instant.now();
			prepaire = false;
			progress = null;
			// The config is read once per run, so a change to it takes effect only on the next
			// start.
			multithreaded = PregenConfig.INSTANCE.threadScheduler.get();
			lightQueue.setActiveFiles(multithreaded? 3 : 1);
			return true;
		}
		return false;
	}

	@Override
	public boolean isMultithreaded()
	{
		return multithreaded;
	}
	
	@Override
	public boolean isBlockingRetrogen() {
		return true;
	}

	@Override
	public String getTaskName()
	{
		return taskName;
	}

	public ITask getTask()
	{
		return task;
	}

	@Override
	public boolean isRunning()
	{
		return unpaused;
	}

	@Override
	public void pauseTask()
	{
		// && binds tighter than ||: the call is ignored when there is neither a process nor a task
		// being prepared, or when already paused.
		if(this.process == null && !prepaire || !unpaused)
			return;
		unpaused = false;
	}

	@Override
	public void resumeTask()
	{
		if(this.process == null && !prepaire || unpaused)
			return;
		this.unpaused = true;
		// Clearing the timeout stops the paused stretch, in which no chunks advanced, from
		// counting towards the stall check.
		this.timeout.clear();
	}

	@Override
	public void stopTask()
	{
		// Cleared first so a task still preparing can no longer be started, even when no process
		// exists yet.
		prepaire = false;
		if(process == null)
			return;
		TaskStorage.getGenStorage().stopTask(getTaskName());
		// In threaded mode only the pending work is cleared; process and task stay set, so the run
		// ends through the finish check in onTickStop, which keeps the stopped task.
		if(multithreaded)
		{
			process.clearTasks();
			chunksToLight.clear();
			unpaused = true;
			return;
		}
		// Single-threaded stop: the process and both queues are interrupted and pending unloads
		// forced through before process and task are dropped at once.
		process.interrupt();
		mainQueue.interrupt();
		lightQueue.interrupt();
		unloader.forceFinish(process);
		chunksToLight.clear();
		process = null;
		task = null;
		if(progress != null)
			progress.interruptTask();
		progress = null;
	}

	@Override
	public void onTickStart() {
		// Every 20th call while a prepare progress exists: a dead progress stops the task,
		// otherwise a percentage is broadcast, e.g. 250 of 1000 gives 25.0%.
		if(progress != null && ticker++ % 20 == 0)
		{
			if(!progress.isAlive())
			{
				stopTask();
				return;
			}
			long prog = progress.getValue();
			long max = progress.getMax();
			double value = (double)prog / max * 100.0D;
			ServerManager.INSTANCE.listen((Component.m_237113_("Prepaire Progress: "+FORMAT.format(prog)+" / "+FORMAT.format(max)+" ["+ItemStack.f_41584_.format(value)+"%]")).m_130940_(ChatFormatting.AQUA));
		}
	}

	@Override
	public void onTickStop(boolean isPaused)
	{
		if(this.process == null)
			return;
		if(isPaused)
			return;
		
		// Runs before any draining and even while this processor is paused, so unloads keep going.
		toLight += unloader.process(chunksToLight);
		
		process.onTick();
		
		if(unpaused)
		{
			if(multithreaded)
			{
				process.drainIntoQueue(mainQueue);
				// The head is only peeked; it is dequeued after lightQueue accepts it, so a
				// rejected entry stays first and is retried next tick.
				while(!chunksToLight.isEmpty() && lightQueue.enqueue(chunksToLight.first()))
				{
					ChunkEntry entry = chunksToLight.dequeue();
					toLight -= entry.getTotalSize();
				}
			}
			else process.drainIntoQueue(lightQueue);
		}
		
		// Both queues tick even while paused, so work already handed out still completes.
		mainQueue.tick();
		lightQueue.tick();
		
		// Adding the queue's sub-progress counts partly finished entries, so the speed moves
		// between whole entries.
		gen_speed.setNewValue(normalDone + mainQueue.getSubProgress());
		timeout.setNewValue(normalDone + mainQueue.getSubProgress());
		// The light counter is first fed once any light progress exists.
		if(lightDone > 0 || lightQueue.getSubProgress() > 0)
			light_speed.setNewValue(lightDone + lightQueue.getSubProgress());
		
		// Newlines go between logger lines but not after RamUsage.
		if(ticker++ % 20 == 0 && unpaused)
		{
			MutableComponent text = Component.m_237113_("\n");
			for(ChunkLogger logger : ChunkLogger.values())
			{
				logger.append(text, this);
				if(logger != ChunkLogger.RamUsage) text.m_130946_("\n");
			}
			ServerManager.INSTANCE.listen(text);
			// Only checked while mainQueue has work; the timeout is cleared afterwards so the next
			// dump needs another full window without progress.
			if(!mainQueue.isNotWorking() && timeout.isFull() && timeout.getTotalValue() <= 0)
			{
				printThreadPool();
				mainQueue.attemptUnstucking();
				timeout.clear();
			}
		}
		
		process.getProvider().m_7827_().m_9409_();

		// Requiring unpaused means a paused run never finishes, even when all work is done.
		if(process.isDone() && mainQueue.isNotWorking() && lightQueue.isNotWorking() && unloader.isFinished() && unpaused)
		{
			onTaskFinished();
		}
	}

	public void printThreadPool()
	{
		MutableComponent text = Component.m_237113_("WorldGenerator didn't generate any Chunks for 2 Minutes It seems to be stuck. Dumping Thread Trace \n");
		for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
		{
			Thread thread = entry.getKey();
			if(thread instanceof ForkJoinWorkerThread)
			{
				if(((ForkJoinWorkerThread)thread).getPool() == Util.m_183991_())
				{
					MutableComponent threadText = Component.m_237113_("Thread: "+thread.getName()+", StackTrace: \n");
					for(StackTraceElement el : entry.getValue())
					{
						threadText.m_130946_(el.toString()).m_130946_("\n");
					}
					text.m_7220_(threadText);
				}
			}
		}
		ChunkVelrifen.LOGGER.info(text.getString());
	}

	public StringBuilder getRam(StringBuilder text)
	{
		long allocatedMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();
		text.append(toMB(allocatedMemory-freeMemory)+" MB / "+toMB(maxMemory)+" MB, Allocated="+toMB(allocatedMemory)+" MB");
		return text;
	}

	protected long toMB(long bytes)
	{
		// Integer division truncates: 1,572,864 bytes gives 1536 KB and then 1 MB.
		return (bytes/1024)/1024;
	}

	protected void onTaskFinished()
	{
		if(!TaskStorage.getGenStorage().isTaskActive(task.getName()))
		{
			// A stopped threaded run keeps its task stored and hands its processor back, as a
			// single-threaded stop does.
			process.onTaskFinished();
			ServerManager.INSTANCE.processor.remove(task.getDimension());
			ServerManager.INSTANCE.generation.consume(this);
			process = null;
			task = null;
			return;
		}
		ServerManager.INSTANCE.listen(Component.m_237113_("Velrifen Finished. Starting Cleanup! May freeze the game!"));
		this.process.getProvider().m_8419_(false);
		ServerManager.INSTANCE.listen(Component.m_237113_("Pregenation Finished: [Time="+getTime()+", Chunks="+process.getTotalChunks()+"]"));
		// between(now, start) is negative, so abs() turns it into the elapsed time.
		Duration duration = Duration.between(Instant.now(), start).abs();
		long chunks = process.getTotalChunks();
		process.onTaskFinished();
		process = null;
		// terrainFinish stays null when no main-pass callback saw the process done, and the total
		// duration stands in for it.
		task.onCompletion(terrainFinish == null ? duration : terrainFinish, duration, chunks);
		TaskStorage.getGenStorage().removeTask(task.getName());
		ServerManager.INSTANCE.onTaskFinished(task.getDimension());
		// task is cleared last because its name and dimension are still needed above.
		task = null;
	}

	protected void onMainPassFinished(ChunkEntry file)
	{
		normalDone += file.getTotalSize();
		// Set each time the process is done and the queue idle, so a later callback overwrites it.
		if(process.isDone() && mainQueue.isNotWorking())
			terrainFinish = Duration.between(Instant.now(), start).abs();
		if(file.isUnloaded())
		{
			lightDone += file.getTotalSize();
			return;
		}
		if(unpaused && !file.isTaskFinished() && lightQueue.isNotWorking() && lightQueue.enqueue(file))
		{
			return;
		}
		if(file.isSkipped())
		{
			file.removeSkip();
			chunksToLight.enqueue(file);
			toLight += file.getTotalSize();
			return;
		}
		unloader.enqueue(file);
	}

	protected void onLightPassFinished(ChunkEntry file)
	{
		lightDone += file.getTotalSize();
		unloader.enqueue(file);
	}

	protected String getTime()
	{
		// The pattern has no day field, so hours keep counting past 24, e.g. 90,061,000 ms gives
		// 25:01:01.
		Duration duration = Duration.between(Instant.now(), start).abs();
		return DurationFormatUtils.formatDuration(duration.toMillis(), "HH:mm:ss");
	}

	public long getTotal()
	{
		return process != null ? process.getTotalChunks() : 0;
	}

	public long getGenDone()
	{
		// Single-threaded runs have no main pass, so light progress stands for generation
		// progress.
		return multithreaded ? gen_speed.getLastValue() : light_speed.getLastValue();
	}

	public long getLightDone()
	{
		return light_speed.getLastValue();
	}

	@Override
	public void sendClientData(FriendlyByteBuf buff) {
		buff.writeByte(1);
		buff.writeBoolean(prepaire || task == null);
		buff.m_130070_(taskName);
		Runtime thisRuntime = Runtime.getRuntime();
		buff.writeLong(thisRuntime.totalMemory());
		buff.writeLong(thisRuntime.maxMemory());
		buff.writeLong(thisRuntime.freeMemory());
		if(prepaire || task == null) {
			buff.writeLong(progress == null ? 0 : progress.getValue());
			buff.writeLong(progress == null ? 0 : progress.getMax());
		} else {
			buff.writeBoolean(unpaused);
			buff.writeLong(Duration.between(start, Instant.now()).toMillis());
			buff.writeLong(process.getTotalChunks());
			buff.writeLong(multithreaded ? gen_speed.getLastValue() : light_speed.getLastValue());
			buff.writeLong(light_speed.getLastValue());
			buff.writeFloat(light_speed.getTotalValue());
			buff.writeFloat(multithreaded ? gen_speed.getTotalValue() : light_speed.getTotalValue());
			buff.writeInt(process.getPointsOfInterest());
			buff.writeInt(process.getLoadedChunks());
			buff.writeLong(toLight);
			buff.writeInt(unloader.getChunksToUnload());
			buff.m_130079_(ITask.saveTask(task));
		}
	}
}
