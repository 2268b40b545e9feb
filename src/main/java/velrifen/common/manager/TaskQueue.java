/*
 * Hands out a fixed pool of processors to stored tasks, with at most one running task per
 * dimension. Processors wait in a FIFO queue. Starting a task dequeues one, records it in the
 * shared dimension-to-processor map and prepares it with a progress object that validateTask may
 * interrupt. It then marks the task started in storage, builds it asynchronously and finishes
 * startup on the server executor. If the processor refuses the built task, the task is
 * interrupted, dropped from storage and reported to ServerManager as finished; processors re-enter
 * the pool only through consume.
 */
package velrifen.common.manager;

import com.google.common.base.Supplier;

import it.unimi.dsi.fastutil.PriorityQueue;
import it.unimi.dsi.fastutil.objects.ObjectArrayFIFOQueue;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import velrifen.common.base.IBaseTask;
import velrifen.common.base.IInteruptable;
import velrifen.common.base.SimpleTaskStorage;
import velrifen.common.generator.tasks.ITask;

public class TaskQueue<K extends IInteruptable, T extends IBaseTask<K>,P extends IProcess<K, T>> {

	/**
	 * Runtime type check used by consume, so only processors of this queue's type re-enter the
	 * pool.
	 */
	Class<P> clz;
	boolean loadWorld;
	/**
	 * Capacity set by populate; continueTask and findNextTask refuse to start once the shared map
	 * holds this many entries. After populate(2, ...), a third task waits until an entry leaves
	 * the map.
	 */
	int size;
	PriorityQueue<P> generators = new ObjectArrayFIFOQueue<P>();
	
	/**
	 * Supplied by the caller and keyed by dimension; a present key means that dimension is busy.
	 * Entries are added before the asynchronous creation, so a second request for the same
	 * dimension is refused at once.
	 */
	Map<ResourceKey<Level>, IProcess<?,?>> process;
	Supplier<SimpleTaskStorage<T>> storageProvider;
	
	public TaskQueue(boolean canLoadWorld, Class<P> clz, Map<ResourceKey<Level>, IProcess<?,?>> process, Supplier<SimpleTaskStorage<T>>prov) {
		this.loadWorld = canLoadWorld;
		this.process = process;
		this.clz = clz;
		this.storageProvider = prov;
	}

	/**
	 * Replaces the capacity rather than adding to it, yet enqueues the new processors on top of
	 * any already pooled.
	 */
	public void populate(int tasks, Supplier<P> sup) {
		this.size = tasks;
		for (int i = 0; i < tasks; i ++) {
			generators.enqueue(sup.get());
		}
	}
	
	public boolean isEmpty() {
		return generators.isEmpty();
	}
	
	/**
	 * Objects of any other type are ignored silently instead of failing.
	 */
	public void consume(Object processor) {
		if (clz.isInstance(processor)) {
			generators.enqueue(clz.cast(processor));
		}
	}
	
	/**
	 * 
	 * @param task the name of the task to remove, or null to remove all tasks
	 * @return the number of tasks that were removed
	 */
	public int removeTasks(String task) {
		// A null name clears everything and returns the count taken before clearing; a named task
		// returns 1 if storage removed it, else 0.
		SimpleTaskStorage<T> storage = storageProvider.get();
		if (task != null && storage.removeTask(task)) {
			return 1;
		}else if (task == null) {
			int size = storage.size();
			storage.clear();
			return size;
		}else {
			return 0;
		}
	}
	
	/**
	 * Manually starts a task. This is mainly to run specific or single tasks. 
	 * No rewind continues etc, just a raw task in memory
	 * @param task
	 * @param messageSender
	 * @param server
	 */
	public boolean startTask(T task, Consumer<Component> messageSender, MinecraftServer server) {
		if (task == null) {
			messageSender.accept(Component.m_237113_("Why the F..k is the task null?").m_130940_(ChatFormatting.RED));
			return false;
		}
		SimpleTaskStorage<T> storage = storageProvider.get();
		// The task is stored before the pool and dimension checks, so a refusal below leaves it
		// queued for a later continueTask or findNextTask; only a duplicate name is rejected
		// outright. Unlike the other start paths, capacity is not checked here.
		if (!storage.addTask(task)) {
			messageSender.accept(Component.m_237113_("A Generation Task [" +task.getName() + "] already exists").m_130940_(ChatFormatting.GOLD));
			return false;
		}
		if (this.generators.isEmpty()) {
			messageSender.accept(Component.m_237113_("No Generators Available, Task is in Queue").m_130940_(ChatFormatting.AQUA));
			return false;
		}
		
		if (this.process.containsKey(task.getDimension())) {
			messageSender.accept(Component.m_237113_("Dimension already has a Task Active, Task is in Queue").m_130940_(ChatFormatting.AQUA));
			return false;
		}
		
		P processor = this.generators.dequeue();
		process.put(task.getDimension(), processor);
		// Prepared and validated before creation, so an oversized task is already interrupted when
		// createTask receives this progress object.
		final IProcess.PrepaireProgress progress = new IProcess.PrepaireProgress();
		processor.prepaireTask(progress, task.getName());
		validateTask(task, progress, server);
		storage.startTask(task.getName());
		// The server is the executor, so processor startup and the failure cleanup run on the
		// server thread once creation completes.
		task.createTask(server.m_129880_(task.getDimension()), Util.m_183991_(), progress).thenAcceptAsync(comp -> {
			if (processor.startTask(task, comp)) {
				messageSender.accept(Component.m_237113_("Starting ["+task.getName()+"] Task"));
			}else {
				comp.interrupt();
				storage.removeTask(task.getName());
				messageSender.accept(Component.m_237113_("Interrupted ["+task.getName()+"] Task"));
				ServerManager.INSTANCE.onTaskFinished(task.getDimension());
			}
		},server);
		messageSender.accept(Component.m_237113_("Prepairing ["+task.getName()+"] Task"));
		return true;
	}
	
	/**
	 * The Given task will be queued and started / prepaired
	 * @param name
	 */
	public boolean continueTask(String name, Consumer<Component> messageSender, MinecraftServer server) {
		// Only stored tasks can be resumed; an unknown name, busy dimension, empty pool or full
		// capacity all return false without a message.
		if (this.generators.isEmpty() || this.process.size() >=  this.size) return false;
		SimpleTaskStorage<T> storage = storageProvider.get();
		T task = storage.getTask(name);
		if (task == null) return false;
		if (this.process.containsKey(task.getDimension())) {
			return false;
		}
		P processor = this.generators.dequeue();
		process.put(task.getDimension(), processor);
		final IProcess.PrepaireProgress progress = new IProcess.PrepaireProgress();
		processor.prepaireTask(progress, task.getName());
		validateTask(task, progress, server);
		storage.startTask(name);
		task.createTask(server.m_129880_(task.getDimension()), Util.m_183991_(), progress).thenAcceptAsync(comp -> {
			if (processor.startTask(task, comp)) {
				messageSender.accept(Component.m_237113_("Starting ["+task.getName()+"] Task"));
			}else {
				comp.interrupt();
				storage.removeTask(task.getName());
				messageSender.accept(Component.m_237113_("Interrupted ["+task.getName()+"] Task"));
				ServerManager.INSTANCE.onTaskFinished(task.getDimension());
			}
		},server);
		messageSender.accept(Component.m_237113_("Prepairing ["+task.getName()+"] Task"));
		return true;
	}
	
	public boolean findNextTask(Consumer<Component> messageSender, MinecraftServer server, boolean silent) {
		if (this.generators.isEmpty()) {
			if (!silent) {
				messageSender.accept(Component.m_237113_("No Generators Available"));
			}
			return false;
		}else if (this.process.size() >= this.size) {
			if (!silent) {
				messageSender.accept(Component.m_237113_("No Processor Space Available"));
			}
			return false;
		}else {
			SimpleTaskStorage<T> storage = storageProvider.get();
			// Passing the busy dimensions lets storage pick a task for a free one; the result is
			// still checked against the map below.
			T task = storage.getNextTask(process.keySet());
			if (task == null) {
				if (!silent) {
					messageSender.accept(Component.m_237113_("No Tasks left"));
				}
				return false;
			}else if (this.process.containsKey(task.getDimension())) {
				if (!silent) {
					messageSender.accept(Component.m_237113_("Task Dimension is in Use [" + task.getDimension().m_135782_().m_135815_()+"]"));
				}
				return false;
			}else {
				P processor = this.generators.dequeue();

				process.put(task.getDimension(), processor);
				final IProcess.PrepaireProgress progress = new IProcess.PrepaireProgress();
				processor.prepaireTask(progress, task.getName());
				validateTask(task, progress, server);
				storage.startTask(task.getName());
				task.createTask(server.m_129880_(task.getDimension()), Util.m_183991_(), progress).thenAcceptAsync(comp -> {
					if (processor.startTask(task, comp)) {
						messageSender.accept(Component.m_237113_("Starting ["+task.getName()+"] Task"));
					}else {
						comp.interrupt();
						messageSender.accept(Component.m_237113_("Interrupted ["+task.getName()+"] Task"));
						storage.removeTask(task.getName());
						ServerManager.INSTANCE.onTaskFinished(task.getDimension());
					}
				},server);
				messageSender.accept(Component.m_237113_("Prepairing ["+task.getName()+"] Task"));
				return true;
			}
		}
	}
	
	/**
	 * Only generation tasks are limited: a size of 1,000,001 interrupts preparation, while exactly
	 * 1,000,000 passes. Other task types are never interrupted here.
	 */
	protected void validateTask(T task, IProcess.PrepaireProgress prep, MinecraftServer server) {
		//Interrupts generation tasks that exceed the size limit
		if (task instanceof ITask gen && gen.getTaskSize() > 1_000_000L) prep.interruptTask();
	}
	
}
