package velrifen.common.utils.misc;

import java.util.Arrays;

/**
 * Takes a running total once per tick and keeps the per-tick growth over a window of ticks.
 */
public class IntCounter {

	final int[] values;
	int index = 0;
	int size = 0;
	long sum = 0;
	long last = 0;
	boolean started = false;

	public IntCounter(int window) {
		values = new int[window];
	}

	public void clear() {
		Arrays.fill(values, 0);
		index = size = 0;
		sum = last = 0;
		started = false;
	}

	public void setNewValue(long value) {
		// The first value after a clear only sets the base, so an old total is no growth
		if (started) {
			int grown = (int) (value - last);
			sum += grown - values[index];
			values[index] = grown;
			index = (index + 1) % values.length;
			size = Math.min(size + 1, values.length);
		}
		started = true;
		last = value;
	}

	public long getLastValue() {
		return last;
	}

	/**
	 * The average growth per tick over the ticks seen, 0 before any.
	 */
	public float getTotalValue() {
		return size == 0 ? 0F : (float) sum / size;
	}

	public boolean isFull() {
		return size == values.length;
	}
}
