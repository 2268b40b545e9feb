package velrifen.common.generator;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import velrifen.common.utils.collections.FIFOQueue;

/**
 * Drops the tickets of regions whose pass ended, a slice per tick, and holds each region until its
 * chunks have left memory, so the next ones do not pile up on top of them.
 */
public class ChunkUnloader {

	static final int				SLICE	= 1000;
	ObjectArrayList<ChunkEntry>		entries	= new ObjectArrayList<>();

	public void enqueue(ChunkEntry entry) {
		entries.add(entry);
	}

	/**
	 * Regions that still need their sub pass go to toLight once unloaded, to be loaded again from
	 * disk; returns their chunks.
	 */
	public long process(FIFOQueue<ChunkEntry> toLight) {
		long added = 0;
		int budget = SLICE;
		for (int i = 0; i < entries.size(); i++) {
			ChunkEntry entry = entries.get(i);
			budget -= entry.release(budget);
			if (!entry.isGone())
				continue;
			entries.remove(i--);
			if (entry.isTaskFinished())
				entry.unloaded = true;
			else {
				// It holds no main tickets now, so its sub pass has none to drop
				entry.skipped = true;
				entry.released = entry.waited = 0;
				toLight.enqueue(entry);
				added += entry.getTotalSize();
			}
		}
		return added;
	}

	public void forceFinish(ChunkProcess process) {
		for (int i = 0; i < entries.size(); i++)
			entries.get(i).release(Integer.MAX_VALUE);
		entries.clear();
	}

	public boolean isFinished() {
		return entries.isEmpty();
	}

	public int getChunksToUnload() {
		int count = 0;
		for (int i = 0; i < entries.size(); i++)
			count += entries.get(i).positions.length - entries.get(i).released;
		return count;
	}
}
