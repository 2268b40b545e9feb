package velrifen.common.utils.misc;

/**
 * Counts events into the current sample; onFinished closes it. The average covers only the samples
 * filled so far, up to the window.
 */
public class AverageCounter {
    final int[] samples;
    int index = 0;
    int filled = 0;
    int current = 0;

    public AverageCounter(int window) {
        samples = new int[window];
    }

    public void addMore(int value) {
        current += value;
    }

    public void addOne() {
        current++;
    }

    public void onFinished() {
        samples[index] = current;
        current = 0;
        index = (index + 1) % samples.length;
        filled = Math.min(filled + 1, samples.length);
    }

    public int getAverage() {
        long sum = 0;
        for (int i = 0; i < filled; i++) {
            sum += samples[i];
        }
        return filled == 0 ? 0 : (int) (sum / filled);
    }

    public boolean isFull() {
        return filled == samples.length;
    }

    public int getLast() {
        return samples[(index + samples.length - 1) % samples.length];
    }
}
