// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ChunkTaskPriorityQueueSorter: only the members this mod calls.
package net.minecraft.server.level;

public class ChunkTaskPriorityQueueSorter {
    public static Release m_140628_(Runnable task, long pos, boolean clearQueue) {
        return new Release(task, pos, clearQueue);
    }

    public static final class Release {
        final Runnable task;
        final long pos;
        final boolean clearQueue;

        Release(Runnable task, long pos, boolean clearQueue) {
            this.task = task;
            this.pos = pos;
            this.clearQueue = clearQueue;
        }
    }
}
