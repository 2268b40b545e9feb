/*
 * Ring buffer of durations: start records now(), and finish stores the difference and advances the
 * slot. getAverage sums only the filled slots.
 */
package velrifen.common.utils.misc;

/**
 * Times a piece of work in nanoseconds and averages the last finished samples.
 */
public class TimeTracker {
    final long[] samples;
    int index = 0;
    int filled = 0;
    long start;

    public TimeTracker(int samples) {
        this.samples = new long[samples];
    }

    protected long now() {
        return System.nanoTime();
    }

    public void start() {
        start = now();
    }

    public void finish() {
        samples[index] = now() - start;
        index = (index + 1) % samples.length;
        filled = Math.min(filled + 1, samples.length);
    }

    public long getAverage() {
        long sum = 0;
        for (int i = 0; i < filled; i++) {
            sum += samples[i];
        }
        // Returns 0 before any finish instead of dividing by zero.
        return filled == 0 ? 0 : sum / filled;
    }

    public long getLastValue() {
        // Before any finish this reads the last slot, which is still 0.
        return samples[(index + samples.length - 1) % samples.length];
    }
}
