package velrifen.common.utils.collections;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.Map;

/**
 * The region file cache is read by the server's IO and by the generator's scans on other threads,
 * so the calls they make are synchronized.
 */
public class SynchronizedLong2ObjectLinkedOpenHashMap<V> extends Long2ObjectLinkedOpenHashMap<V> {

	private static final long serialVersionUID = 4519272403858853151L;

	public SynchronizedLong2ObjectLinkedOpenHashMap(Map<? extends Long, ? extends V> m) {
		super(m);
	}

	@Override
	public synchronized V getAndMoveToFirst(long k) {
		return super.getAndMoveToFirst(k);
	}

	@Override
	public synchronized V putAndMoveToFirst(long k, V v) {
		return super.putAndMoveToFirst(k, v);
	}

	@Override
	public synchronized V remove(long k) {
		return super.remove(k);
	}

	@Override
	public synchronized V removeLast() {
		return super.removeLast();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}
}
