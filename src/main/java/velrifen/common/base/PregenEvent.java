package velrifen.common.base;

import java.util.UUID;
import java.util.function.LongPredicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.Event;

/**
 * Events of a running generation task that asked for them (its throwEvents flag).
 */
public class PregenEvent extends Event {

    final ServerLevel world;
    final String taskName;
    final UUID taskId;

    public PregenEvent(ServerLevel world, String taskName, UUID taskId) {
        this.world = world;
        this.taskName = taskName;
        this.taskId = taskId;
    }

    public ServerLevel getWorld() {
        return this.world;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public UUID getTaskId() {
        return this.taskId;
    }

    /**
     * Posted before a task queues its chunks; a predicate set here picks the chunks to generate.
     */
    public static class Check extends PregenEvent {

        LongPredicate predicate;

        public Check(ServerLevel world, String taskName, UUID taskId) {
            super(world, taskName, taskId);
        }

        public LongPredicate getPredicate() {
            return this.predicate;
        }

        public void setPredicate(LongPredicate predicate) {
            this.predicate = predicate;
        }
    }

    /**
     * Posted for each chunk a task has generated.
     */
    public static class Generated extends PregenEvent {

        final ChunkAccess chunk;

        public Generated(ServerLevel world, String taskName, UUID taskId, ChunkAccess chunk) {
            super(world, taskName, taskId);
            this.chunk = chunk;
        }

        public ChunkAccess getChunk() {
            return this.chunk;
        }
    }
}
