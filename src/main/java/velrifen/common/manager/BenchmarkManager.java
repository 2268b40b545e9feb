package velrifen.common.manager;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.common.base.TaskStorage;
import velrifen.common.generator.tasks.BenchmarkTask;

/**
 * Runs one benchmark task per dimension and reports their results once the queue is drained.
 */
public class BenchmarkManager {

    public static final BenchmarkManager INSTANCE = new BenchmarkManager();

    final List<String> tasks = new ObjectArrayList<>();
    final List<Component> results = new ObjectArrayList<>();
    boolean running;

    /**
     * Stores the tasks and starts them through the generation queue, since ServerManager.startTask
     * refuses everything while a benchmark runs; tasks without a free processor start as others
     * finish.
     */
    public void startBenchmark(boolean small, List<ResourceKey<Level>> dimensions, UUID sender, Consumer<Component> listener) {
        if (this.running) {
            listener.accept(Component.m_237113_("Benchmark Running. Can not Run anything else in the meantime"));
            return;
        }
        this.running = true;
        for (ResourceKey<Level> dimension : dimensions) {
            BenchmarkTask task = new BenchmarkTask("Benchmark_" + dimension.m_135782_().m_135815_(), dimension, small);
            TaskStorage.getGenStorage().addTask(task);
            this.tasks.add(task.getName());
        }
        ServerManager.INSTANCE.addListener(sender);
        for (String name : this.tasks) {
            ServerManager.INSTANCE.generation.continueTask(name, listener, ServerLifecycleHooks.getCurrentServer());
        }
    }

    public boolean isBenchmarkRunning() {
        return this.running;
    }

    /**
     * Ends the benchmark and drops its tasks that have not finished.
     */
    public void interruptBenchmark() {
        for (String name : this.tasks) {
            TaskStorage.getGenStorage().removeTask(name);
        }
        this.finish();
    }

    public void addBenchmarkResult(long expected, long total, Duration light, Duration terrain, boolean small, ResourceKey<Level> dimension) {
        if (!this.running) {
            return;
        }
        long speed = total * 1000L / Math.max(1L, terrain.toMillis());
        this.results.add(Component.m_237113_("Benchmark [" + dimension.m_135782_().m_135815_() + (small ? ", Small" : ", Large") + "]: Chunks=" + IProcess.FORMAT.format(total) + "/" + IProcess.FORMAT.format(expected)
                + ", Terrain=" + seconds(terrain) + ", Light=" + seconds(light) + ", Speed=" + IProcess.FORMAT.format(speed) + " Chunks/s"));
    }

    /**
     * Called whenever the task queue runs dry, so it does nothing unless a benchmark runs.
     */
    public void onBenchmarksFinished(Consumer<Component> listener) {
        if (this.running) {
            this.results.forEach(listener);
            this.finish();
        }
    }

    void finish() {
        this.running = false;
        this.tasks.clear();
        this.results.clear();
    }

    static String seconds(Duration time) {
        return String.format("%.1fs", time.toMillis() / 1000D);
    }
}
