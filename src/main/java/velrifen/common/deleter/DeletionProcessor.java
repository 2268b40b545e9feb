/*
 * Runs one chunk-deletion task on the server tick, in two phases. prepaireTask stores the progress
 * tracker and name while a ChunkDeleter is being built elsewhere. startTask installs that deleter
 * and resets the counters. onTickStop then drains deleter entries under a per-tick time budget
 * until the deleter reports done, and onTaskFinished reports and clears the task. ticker is shared
 * by the preparation progress messages and the running status messages, each sent every 20 ticks.
 * sendClientData writes either preparation progress or running statistics, depending on the phase.
 */
package velrifen.common.deleter;

import java.time.Duration;
import java.time.Instant;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.PregenConfig;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.manager.IProcess;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.DeltaTimer;

public class DeletionProcessor implements IProcess<ChunkDeleter, IDeletionTask> {

    /**
     * True from construction and after prepaireTask until startTask succeeds; it gates startTask
     * and picks which branch sendClientData writes.
     */
    boolean prepairing = true;
    boolean unpaused = true;
    /**
     * Running totals summed from each processed entry's removed and skipped counts; startTask
     * resets both to zero.
     */
    long chunksDeleted = 0;
    long chunksFailed = 0;
    IDeletionTask task;
    String taskName;
    ChunkDeleter deleter;
    /**
     * Its running average decides whether a tick does deletion work at all, and each call to
     * getDeltaTime bounds the work loop.
     */
    DeltaTimer timer = new DeltaTimer();
    PrepaireProgress progress = null;
    /**
     * Counts ticks for the every-20-ticks messages; startTask resets it so status reports restart
     * at the first working tick.
     */
    int ticker = 0;
    /**
     * Set by startTask and read by getTime and sendClientData, so both assume startTask has run.
     */
    Instant start;

    @Override
    public void prepaireTask(PrepaireProgress progress, String taskName) {

        this.progress = progress;
        this.taskName = taskName;
        prepairing = true;
    }

    @Override
    public boolean startTask(IDeletionTask task, ChunkDeleter deleter) {
        // Requires a preceding prepaireTask: once startTask or stopTask has cleared prepairing,
        // further calls return false until the next prepaireTask.
        if (deleter == null || task == null || !prepairing) {
            return false;
        }

        this.deleter = deleter;
        this.task = task;
        chunksDeleted = 0;
        chunksFailed = 0;
        ticker = 0;
        start = Instant.now();

        timer.reset();
        unpaused = true;
        prepairing = false;
        // Dropping the tracker stops onTickStart from printing preparation progress.
        progress = null;
        return true;
    }

    @Override
    public boolean isMultithreaded() {
        return false;
    }

    @Override
    public boolean isBlockingRetrogen() {
        return false;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public boolean isRunning() {
        return unpaused;
    }

    @Override
    public void pauseTask() {
        unpaused = false;
    }

    @Override
    public void resumeTask() {
        unpaused = true;
    }

    @Override
    public void stopTask() {
        // The storage is told first, under the task name, before the deleter is interrupted and
        // references are cleared.
        TaskStorage.getDeletionStorage().stopTask(getTaskName());
        if (deleter != null) {
            deleter.interrupt();
            // With the deleter null, onTickStop returns at once, so no further work or completion
            // report happens.
            deleter = null;
        }

        task = null;
        prepairing = false;
        // Only non-null while still preparing, so this interrupts a deleter that is still being
        // built.
        if (progress != null) {
            progress.interruptTask();
        }
        progress = null;
    }

    @Override
    public void onTickStart() {
        if (progress != null) {
            // Post-increment sends on ticks 0, 20, 40 and so on; for example value 250 of max 1000
            // reports 25%.
            if (ticker++ % 20 == 0) {
                long value = progress.getValue();
                long max = progress.getMax();
                double percent = (double) value / max * 100D;
                ServerManager.INSTANCE.listen(Component.m_237113_("Prepaire Progress: " + FORMAT.format(value) + " / " + FORMAT.format(max) + " [" + ItemStack.f_41584_.format(percent) + "%]").m_130940_(ChatFormatting.AQUA));
            }
        }
    }

    @Override
    public void onTickStop(boolean paused) {
        // No work while the server reports a pause, while this task is paused, or when no deleter
        // is installed.
        if (paused || !unpaused || deleter == null) {
            return;
        }

        // When the average slice time is above the Deletion Time, this tick only records a
        // near-zero timing and skips deletion work, pulling the average back down before work
        // resumes.
        int limit = PregenConfig.INSTANCE.deletionTimeLimit.get();
        if (timer.getAverage() > limit) {
            timer.start();
            timer.finish();
            return;
        }

        // Called on every working tick before entries are pulled.
        deleter.start();

        timer.start();
        // Pulls entries until the Deletion Time (ms) has passed or the deleter has nothing queued,
        // so one tick's work stays bounded.
        while (timer.getDeltaTime() < limit) {
            ChunkDeleter.DeleterEntry entry = deleter.getNextTask();
            if (entry == null) {
                break;
            }
            entry.update();
            chunksDeleted += entry.getRemoved();
            chunksFailed += entry.getSkipped();
        }
        timer.finish();

        // ticker is incremented only on working ticks, so throttled or paused ticks do not advance
        // the 20-tick report cycle.
        if (unpaused && ticker++ % 20 == 0) {

            MutableComponent text = Component.m_237113_("\n");
            text.m_7220_(ChunkLogger.wrap(Component.m_237113_("Task Name: " + getTaskName()).m_130940_(ChatFormatting.RED))).m_130946_("\n");
            text.m_7220_(ChunkLogger.wrap(Component.m_237113_("World: " + ChunkLogger.toPascalCase(deleter.getType().m_135782_().m_135815_())).m_130940_(ChatFormatting.GREEN))).m_130946_("\n");
            text.m_7220_(ChunkLogger.wrap(Component.m_237113_("Task, (Deleted | Failed) / Total: " + FORMAT.format(chunksDeleted) + " | " + FORMAT.format(chunksFailed) + " / " + FORMAT.format(deleter.getTotal())).m_130940_(ChatFormatting.BLUE))).m_130946_("\n");
            // Used heap in whole megabytes, for example 536870912 bytes used / 1024 / 1024 gives
            // 512MB.
            text.m_7220_(ChunkLogger.wrap(Component.m_237113_("Ram Usage: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L / 1024L + "MB").m_130940_(ChatFormatting.LIGHT_PURPLE)));

            ServerManager.INSTANCE.listen(text);
        }

        // Checked after the status report, so the last report still shows final counts before the
        // task is cleared.
        if (deleter.isDone()) {
            onTaskFinished();
        }
    }

    protected void onTaskFinished() {
        // Reads the deleter's total before the deleter is cleared below.
        ServerManager.INSTANCE.listen(Component.m_237113_("Pregenation Finished: [Time=" + getTime() + ", Chunks=" + deleter.getTotal() + "]"));
        deleter = null;
        TaskStorage.getDeletionStorage().removeTask(getTaskName());
        // Must run before task is nulled, since the dimension comes from the task.
        ServerManager.INSTANCE.onTaskFinished(task.getDimension());
        task = null;
    }

    protected String getTime() {
        // The absolute gap between start and now, formatted as hours, minutes and seconds; for
        // example 3725000 ms gives 01:02:05.
        return DurationFormatUtils.formatDuration(Duration.between(Instant.now(), start).abs().toMillis(), "HH:mm:ss");
    }

    @Override
    public void sendClientData(FriendlyByteBuf buf) {
        // Readers must consume fields in exactly this order: leading byte, phase flag, name, three
        // memory values, then one branch.
        buf.writeByte(2);
        // Same condition as the branch below, so the reader knows which field set follows.
        buf.writeBoolean(prepairing || task == null);
        buf.m_130070_(taskName);
        Runtime runtime = Runtime.getRuntime();
        buf.writeLong(runtime.totalMemory());
        buf.writeLong(runtime.maxMemory());
        buf.writeLong(runtime.freeMemory());
        if (prepairing || task == null) {
            // Writes zeros when no tracker exists, such as after stopTask.
            buf.writeLong(progress == null ? 0 : progress.getValue());
            buf.writeLong(progress == null ? 0 : progress.getMax());
        } else {
            buf.writeBoolean(unpaused);
            buf.writeLong(Duration.between(start, Instant.now()).toMillis());
            buf.writeLong(deleter.getTotal());
            buf.writeLong(chunksDeleted);
            buf.writeLong(chunksFailed);

            buf.m_130079_(IDeletionTask.saveTask(task));
        }
    }
}
