package velrifen.common.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import velrifen.common.generator.tasks.ITask;

public class GenTaskStorage extends SimpleTaskStorage<ITask> {

    final Map<String, ExecutionMemory> memories = new ConcurrentHashMap<>();

    GenTaskStorage(Runnable dirty) {
        super(ITask::saveTask, ITask::loadTask, dirty);
    }

    /**
     * Safe from any thread: processes ask for it while they prepare off the server thread.
     */
    public ExecutionMemory getMemory(String name) {
        return this.memories.computeIfAbsent(name, key -> new ExecutionMemory());
    }

    @Override
    public synchronized boolean removeTask(String name) {
        this.memories.remove(name);
        return super.removeTask(name);
    }

    @Override
    public synchronized void clear() {
        this.memories.clear();
        super.clear();
    }

    /**
     * What a stored generation task has done in earlier runs; it lives as long as its task.
     */
    public static class ExecutionMemory {
    }
}
