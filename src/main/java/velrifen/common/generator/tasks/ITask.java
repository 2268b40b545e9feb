/*
 * Contract for saved chunk-generation tasks, plus a registry that maps each numeric id to the
 * constructor that reads a task from NBT. saveTask writes a task and stamps it with getId();
 * loadTask looks that id up, builds the task and keeps it only when isValid() holds. convert
 * appends styled text segments for task descriptions.
 */
package velrifen.common.generator.tasks;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.time.Duration;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.ChunkPos;

import velrifen.common.base.IBaseTask;
import velrifen.common.generator.ChunkProcess;

public interface ITask extends IBaseTask<ChunkProcess> {

    /**
     * Empty until init runs, so before then loadTask returns null for every id.
     */
    Int2ObjectMap<Function<CompoundTag, ITask>> TASK_REGISTRY = new Int2ObjectOpenHashMap<>();

    static void init() {
        TASK_REGISTRY.put(1, SquareTask::new);
        TASK_REGISTRY.put(2, CircleTask::new);
        TASK_REGISTRY.put(3, SquareExpansionTask::new);
        TASK_REGISTRY.put(4, CircleExpansionTask::new);
        TASK_REGISTRY.put(5, BenchmarkTask::new);
    }

    @Nullable
    static ITask loadTask(CompoundTag nbt) {
        // A missing id key reads as 0, which is not registered, so such tags yield null.
        Function<CompoundTag, ITask> creator = TASK_REGISTRY.get(nbt.m_128451_("id"));
        if (creator == null) {
            return null;
        }
        ITask task = creator.apply(nbt);
        return (task == null || !task.isValid()) ? null : task;
    }

    @Nullable
    static CompoundTag saveTask(ITask task) {
        if (task == null) {
            return null;
        }
        CompoundTag nbt = task.write();
        // Stored after write, so it overwrites any id key the task's own write set.
        nbt.m_128344_("id", task.getId());
        return nbt;
    }

    /**
     * Appends a new styled segment to textComponent and returns that segment, not the parent.
     */
    static MutableComponent convert(String text, MutableComponent textComponent, ChatFormatting... formats) {
        MutableComponent comp = Component.m_237113_(text);
        comp.m_130944_(formats);
        textComponent.m_7220_(comp);
        return comp;
    }

    UUID getTaskId();

    UUID getOwner();

    void setOwner(UUID id);

    int getGenType();

    ChunkPos getCenter();

    int getMaxRadius();

    void onCompletion(Duration terrainTime, Duration lightTime, long totalChunks);

}
