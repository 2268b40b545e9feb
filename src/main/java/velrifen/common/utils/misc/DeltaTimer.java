package velrifen.common.utils.misc;

/**
 * A TimeTracker in milliseconds over the last 20 slices, that also reads the time of the running
 * slice.
 */
public class DeltaTimer extends TimeTracker {

    public DeltaTimer() {
        super(20);
    }

    @Override
    protected long now() {
        return System.currentTimeMillis();
    }

    public void reset() {
        index = 0;
        filled = 0;
    }

    public long getDeltaTime() {
        return now() - start;
    }
}
