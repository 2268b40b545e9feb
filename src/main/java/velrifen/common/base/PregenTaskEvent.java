package velrifen.common.base;

import net.minecraftforge.eventbus.api.Event;

public class PregenTaskEvent extends Event {

    /**
     * Posted when a generation task ends, finished or stopped.
     */
    public static class Stopped extends PregenTaskEvent {

        final String taskName;

        public Stopped(String taskName) {
            this.taskName = taskName;
        }
    }

    /**
     * Posted when a stop command ended one or more tasks.
     */
    public static class StoppedAll extends PregenTaskEvent {
    }
}
