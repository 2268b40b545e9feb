package velrifen.common.base;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Stored tasks by name, in the order they were added. Active tasks are the ones a processor
 * runs; that mark is not saved, so after a restart every stored task can be continued.
 */
public class SimpleTaskStorage<T extends IBaseTask<?>> {

    final Map<String, T> tasks = new Object2ObjectLinkedOpenHashMap<>();
    final Set<String> active = new ObjectLinkedOpenHashSet<>();
    final Function<T, CompoundTag> saver;
    final Function<CompoundTag, T> loader;
    final Runnable dirty;

    SimpleTaskStorage(Function<T, CompoundTag> saver, Function<CompoundTag, T> loader, Runnable dirty) {
        this.saver = saver;
        this.loader = loader;
        this.dirty = dirty;
    }

    /**
     * @return false if a task of that name is already stored
     */
    public synchronized boolean addTask(T task) {
        if (this.tasks.putIfAbsent(task.getName(), task) != null) {
            return false;
        }
        this.dirty.run();
        return true;
    }

    public synchronized boolean removeTask(String name) {
        this.active.remove(name);
        if (this.tasks.remove(name) == null) {
            return false;
        }
        this.dirty.run();
        return true;
    }

    public synchronized int size() {
        return this.tasks.size();
    }

    public synchronized void clear() {
        this.tasks.clear();
        this.active.clear();
        this.dirty.run();
    }

    public synchronized void startTask(String name) {
        if (this.tasks.containsKey(name)) {
            this.active.add(name);
        }
    }

    public synchronized void stopTask(String name) {
        this.active.remove(name);
    }

    public synchronized T getTask(String name) {
        return this.tasks.get(name);
    }

    /**
     * The first stored task that is not active and whose dimension is not busy, or null.
     */
    public synchronized T getNextTask(Set<ResourceKey<Level>> busy) {
        for (T task : this.tasks.values()) {
            if (!this.active.contains(task.getName()) && !busy.contains(task.getDimension())) {
                return task;
            }
        }
        return null;
    }

    public synchronized Iterable<String> getTasks() {
        return new ObjectArrayList<>(this.tasks.keySet());
    }

    public synchronized List<T> getTaskEntries() {
        return new ObjectArrayList<>(this.tasks.values());
    }

    public synchronized Set<String> getActiveTasks() {
        return new ObjectLinkedOpenHashSet<>(this.active);
    }

    public synchronized boolean isTaskActive(String name) {
        return this.active.contains(name);
    }

    synchronized ListTag save() {
        ListTag list = new ListTag();
        for (T task : this.tasks.values()) {
            list.add(this.saver.apply(task));
        }
        return list;
    }

    void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            // Tasks of unknown ids or without a dimension load as null and are dropped.
            T task = this.loader.apply(list.m_128728_(i));
            if (task != null) {
                this.tasks.putIfAbsent(task.getName(), task);
            }
        }
    }
}
