package velrifen.common.generator;

import com.mojang.datafixers.util.Either;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.LongPredicate;

import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraftforge.common.MinecraftForge;

import velrifen.common.base.PregenEvent;

/**
 * One region of a task: the chunks it has to do, and how far its main and sub pass are. A pass
 * asks for its chunks in batches; the tickets of the last pass are dropped by the unloader.
 */
public class ChunkEntry {

	static final int	MAIN	= 0, SUB = 1, DONE = 2;

	final ChunkProcess	process;
	final ChunkPos		corner;
	BitSet				chunks;
	BitSet				toCheck	= new BitSet();
	long[]				positions;
	CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>[] futures;
	CompletableFuture<Void>	retrogen;

	int					totalSize, pass = MAIN, started, checked, released, waited;
	boolean				events, skipped, unloaded;
	volatile boolean	validating, interrupted;

	public ChunkEntry(ChunkProcess process, ChunkPos corner, BitSet chunks) {
		this.process = process;
		this.corner = corner;
		this.chunks = chunks;
	}

	/**
	 * Keeps the chunks the task type works on: the missing ones, or for POST_GEN and RETROGEN the
	 * generated ones. Generated chunks that the accurate scan decides on wait in toCheck. Returns
	 * true when nothing is left.
	 */
	public boolean init(ChunkProcess.RegionProvider region, boolean throwEvents, LongPredicate tester) {
		events = throwEvents;
		GenerationType type = process.getTaskType();
		boolean existing = type == GenerationType.POST_GEN || type == GenerationType.RETROGEN;
		BitSet todo = new BitSet(1024);
		for (int i = chunks.nextSetBit(0); i >= 0; i = chunks.nextSetBit(i + 1)) {
			int x = corner.f_45578_ + (i & 31), z = corner.f_45579_ + (i >> 5);
			if (tester != null && !tester.test(ChunkPos.m_45589_(x, z)))
				continue;
			if (!region.getChunk(x, z)) {
				if (!existing)
					todo.set(i);
			} else if (type.requiresAccurateScan())
				toCheck.set(i);
		}
		chunks = todo;
		totalSize = todo.cardinality() + toCheck.cardinality();
		// Generated chunks have their terrain, so POST_GEN runs the sub pass only
		skipped = type == GenerationType.POST_GEN;
		setPositions();
		return totalSize == 0;
	}

	/**
	 * Reads the status of each generated chunk off the server thread: RETROGEN keeps the finished
	 * chunks, the other types the unfinished ones. The entry is not queued while this runs.
	 */
	public void checkAccuratly(ExecutorService service) {
		if (toCheck.isEmpty())
			return;
		validating = true;
		service.execute(() -> {
			boolean full = process.getTaskType() == GenerationType.RETROGEN;
			for (int i = toCheck.nextSetBit(0); i >= 0 && !interrupted; i = toCheck.nextSetBit(i + 1)) {
				ChunkPos pos = new ChunkPos(corner.f_45578_ + (i & 31), corner.f_45579_ + (i >> 5));
				if (isFull(process.getFile(pos), pos) == full)
					chunks.set(i);
			}
			setPositions();
			validating = false;
		});
	}

	static boolean isFull(RegionFile file, ChunkPos pos) {
		try (DataInputStream stream = file.m_63645_(pos)) {
			return stream != null && ChunkSerializer.m_63485_(NbtIo.m_128928_(stream)) == ChunkStatus.ChunkType.LEVELCHUNK;
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	void setPositions() {
		long[] list = new long[chunks.cardinality()];
		for (int i = chunks.nextSetBit(0), j = 0; i >= 0; i = chunks.nextSetBit(i + 1))
			list[j++] = ChunkPos.m_45589_(corner.f_45578_ + (i & 31), corner.f_45579_ + (i >> 5));
		futures = new CompletableFuture[list.length];
		positions = list;
	}

	/**
	 * Counts the answered chunks and moves to the next pass; true once the passes of the calling
	 * queue are done (a main-only queue stops before the sub pass).
	 */
	boolean update(boolean mainOnly) {
		while (checked < started && futures[checked].isDone())
			onChunkDone(checked++);
		if (pass == MAIN && (skipped || checked == positions.length && (retrogen == null || retrogen.isDone()))) {
			pass = process.getTaskType().hasSubTask() ? SUB : DONE;
			started = checked = 0;
		}
		if (pass == SUB && checked == positions.length)
			pass = DONE;
		return pass == DONE || mainOnly && pass == SUB;
	}

	void onChunkDone(int index) {
		// A chunk is done once the last pass of its type has it
		if (!events || futures[index].isCompletedExceptionally() || pass == MAIN && process.getTaskType().hasSubTask())
			return;
		futures[index].join().left().ifPresent(chunk -> MinecraftForge.EVENT_BUS.post(new PregenEvent.Generated(process.getWorld(), process.taskName, process.taskId, chunk)));
	}

	/**
	 * Asks for up to count more chunks of the current pass; returns how many it asked for.
	 */
	@SuppressWarnings("unchecked")
	int start(int count) {
		count = Math.min(count, positions.length - started);
		if (count <= 0 || pass == DONE)
			return 0;
		long[] batch = Arrays.copyOfRange(positions, started, started + count);
		CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>[] adder = new CompletableFuture[count];
		if (pass == MAIN)
			process.getTaskType().startMainTask(batch, adder, this, process);
		else
			process.getTaskType().startSubTask(batch, adder, process);
		System.arraycopy(adder, 0, futures, started, count);
		started += count;
		return count;
	}

	int getInFlight() {
		return started - checked;
	}

	int getProgress(boolean mainOnly) {
		return mainOnly || pass == SUB || !process.getTaskType().hasSubTask() ? checked : 0;
	}

	/**
	 * Drops the tickets of the chunks that did not answer, so the next tick asks for them again.
	 */
	void restart() {
		if (pass == MAIN)
			process.getTaskType().unloadMainTask(positions, checked, started, process);
		else if (pass == SUB)
			process.getTaskType().unloadSubTask(positions, checked, started, process);
		started = checked;
	}

	/**
	 * Drops the tickets of up to count more chunks after a pass; returns how many.
	 */
	int release(int count) {
		count = Math.min(count, positions.length - released);
		if (count <= 0)
			return 0;
		GenerationType type = process.getTaskType();
		if (pass == DONE && type.hasSubTask())
			type.unloadSubTask(positions, released, released + count, process);
		else if (!skipped)
			type.unloadMainTask(positions, released, released + count, process);
		released += count;
		return count;
	}

	/**
	 * True once every ticket is dropped and the chunks left memory, apart from the spawn chunks,
	 * or after a minute, when something else keeps them loaded.
	 */
	boolean isGone() {
		if (released < positions.length)
			return false;
		if (++waited > 1200)
			return true;
		for (long pos : positions)
			if (process.containsChunk(process.getProvider(), pos) && !process.isSpawn(ChunkPos.m_45592_(pos), ChunkPos.m_45602_(pos)))
				return false;
		return true;
	}

	public void interrupt() {
		interrupted = true;
		GenerationType type = process.getTaskType();
		if (pass == MAIN)
			type.unloadMainTask(positions, 0, started, process);
		else if (pass == SUB) {
			type.unloadSubTask(positions, 0, started, process);
			if (!skipped)
				type.unloadMainTask(positions, started, positions.length, process);
		}
		pass = DONE;
		started = checked = 0;
		released = positions.length;
	}

	public void setRetrogenTask(CompletableFuture<Void> task) {
		retrogen = retrogen == null || retrogen.isDone() ? task : CompletableFuture.allOf(retrogen, task);
	}

	public int getTotalSize() {
		return totalSize;
	}

	public long getDistanceToCenter(ChunkPos center) {
		long x = corner.f_45578_ + 16 - center.f_45578_, z = corner.f_45579_ + 16 - center.f_45579_;
		return x * x + z * z;
	}

	public boolean isValidating() {
		return validating;
	}

	public boolean isUnloaded() {
		return unloaded || positions.length == 0;
	}

	public boolean isTaskFinished() {
		return pass == DONE;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void removeSkip() {
		skipped = false;
	}
}
