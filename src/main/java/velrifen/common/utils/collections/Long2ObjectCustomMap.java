/*
 * A linked hash map from long keys to values in which put and get both move the touched entry to
 * the tail, so the head holds the entry used longest ago. put, get, remove, removeFirst and
 * removeLast each run under the map's own lock. removeFirst and removeLast unlink the head or tail
 * entry, free its slot and halve the table once it is sparse enough.
 */
package velrifen.common.utils.collections;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.Map;
import java.util.NoSuchElementException;

public class Long2ObjectCustomMap<V> extends Long2ObjectLinkedOpenHashMap<V> {

	private static final long serialVersionUID = -1320734769598019239L;

	public Long2ObjectCustomMap(Map<? extends Long, ? extends V> m) {
		super(m);
	}

	@Override
	public V put(long k, V v) {
		synchronized (this) {
			return putAndMoveToLast(k, v);
		}
	}

	@Override
	public V removeFirst() {
		synchronized (this) {
			if (size == 0)
				throw new NoSuchElementException();
			final int pos = first;
			if (size == 1)
				first = last = -1;
			else {
				// The low 32 bits of a link hold the next index and the high 32 bits the previous
				// one, so the new head gets all ones in its previous half, which marks it as
				// having no predecessor.
				first = (int) link[pos];
				if (0 <= first)
					link[first] |= (-1L & 0xFFFFFFFFL) << 32;
			}
			size--;
			final V v = value[pos];
			// Slot n is the one fastutil keeps for key 0, which is cleared through the flag rather
			// than by shifting keys.
			if (pos == n) {
				containsNullKey = false;
				value[n] = null;
			} else
				shiftKeys(pos);
			// Shrinks only above the minimum and the 16-slot floor, when fewer than a quarter of
			// maxFill entries are in use.
			if (n > minN && size < maxFill / 4 && n > 16)
				rehash(n / 2);
			return v;
		}
	}

	@Override
	public V removeLast() {
	
		synchronized (this) {
			if (size == 0)
				throw new NoSuchElementException();
			final int pos = last;
			if (size == 1)
				first = last = -1;
			else {
				last = (int) (link[pos] >>> 32);
				if (0 <= last)
					link[last] |= (-1L & 0xFFFFFFFFL);
			}
			size--;
			final V v = value[pos];
			if (pos == n) {
				containsNullKey = false;
				value[n] = null;
			} else
				shiftKeys(pos);
			if (n > minN && size < maxFill / 4 && n > 16)
				rehash(n / 2);
			return v;
		}
	}
	
	@Override
	public V remove(long k) {
		synchronized (this) {
			return super.remove(k);
		}
	}
	

	@Override
	public V get(long k) {
		// Reads also reorder the entries, so a lookup counts as a use and takes the same lock.
		synchronized (this) {
			return getAndMoveToLast(k);
		}
	}
}
