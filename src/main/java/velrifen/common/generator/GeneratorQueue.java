package velrifen.common.generator;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Consumer;

/**
 * Runs the passes of a few regions at once, each with an even share of the chunks that may be
 * asked for at one time. A main-only queue hands a region on before its sub pass.
 */
public class GeneratorQueue {

	final int						budget;
	int								activeFiles;
	final boolean					mainOnly;
	final Consumer<ChunkEntry>		done;
	ObjectArrayList<ChunkEntry>		active	= new ObjectArrayList<>();

	public GeneratorQueue(int budget, int activeFiles, boolean mainOnly, Consumer<ChunkEntry> done) {
		this.budget = budget;
		this.activeFiles = activeFiles;
		this.mainOnly = mainOnly;
		this.done = done;
	}

	/**
	 * Refuses a region while all places are taken or its scan still runs.
	 */
	public boolean enqueue(ChunkEntry entry) {
		if (active.size() >= activeFiles || entry.isValidating())
			return false;
		active.add(entry);
		return true;
	}

	public void tick() {
		int free = budget;
		for (int i = 0; i < active.size(); i++) {
			ChunkEntry entry = active.get(i);
			if (entry.update(mainOnly)) {
				active.remove(i--);
				done.accept(entry);
			} else
				free -= entry.getInFlight();
		}
		for (int i = 0; i < active.size() && free > 0; i++) {
			ChunkEntry entry = active.get(i);
			free -= entry.start(Math.min(free, budget / activeFiles - entry.getInFlight()));
		}
	}

	/**
	 * The chunks the running regions have done in the last pass this queue runs.
	 */
	public long getSubProgress() {
		long progress = 0;
		for (int i = 0; i < active.size(); i++)
			progress += active.get(i).getProgress(mainOnly);
		return progress;
	}

	public boolean isNotWorking() {
		return active.isEmpty();
	}

	public void attemptUnstucking() {
		for (int i = 0; i < active.size(); i++)
			active.get(i).restart();
	}

	public void interrupt() {
		for (int i = 0; i < active.size(); i++)
			active.get(i).interrupt();
		active.clear();
	}

	public void setActiveFiles(int activeFiles) {
		this.activeFiles = activeFiles;
	}
}
