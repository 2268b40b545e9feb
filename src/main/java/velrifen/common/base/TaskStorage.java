/*
 * Keeps one shared copy of the saved task data per server, built from three NBT lists and written
 * back as the same three lists. All three storages get the same callback to run when their
 * contents change, so a change in any of them marks this whole object for saving. The static
 * getters go through get() each time they are called.
 */
package velrifen.common.base;

import com.google.common.collect.Iterables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.common.deleter.tasks.IDeletionTask;

/**
 * Saved data named "pregen_tasks" on the overworld: the stored generation and deletion tasks and
 * the listener states, so that continue and auto restart find them after a restart.
 */
public class TaskStorage extends SavedData {

    /**
     * Belongs to the server stored beside it; the two are replaced together.
     */
    static TaskStorage instance;
    static MinecraftServer server;

    final GenTaskStorage generation = new GenTaskStorage(this::m_77762_);
    final SimpleTaskStorage<IDeletionTask> deletion = new SimpleTaskStorage<>(IDeletionTask::saveTask, IDeletionTask::loadTask, this::m_77762_);
    final ListenerStorage listeners = new ListenerStorage(this::m_77762_);

    /**
     * Kept per server, because generation processes ask for it off the server thread.
     */
    static synchronized TaskStorage get() {
        MinecraftServer current = ServerLifecycleHooks.getCurrentServer();
        // Loads again on the first call or when the running server is a different one, so data
        // from an earlier server is not reused.
        if (instance == null || server != current) {
            server = current;
            instance = current.m_129880_(Level.f_46428_).m_8895_().m_164861_(TaskStorage::loadData, TaskStorage::new, "pregen_tasks");
        }
        return instance;
    }

    static TaskStorage loadData(CompoundTag nbt) {
        TaskStorage storage = new TaskStorage();
        // Each key holds a list of compound tags (NBT type id 10), so entries of another type are
        // not read.
        storage.generation.load(nbt.m_128437_("gen", 10));
        storage.deletion.load(nbt.m_128437_("deletion", 10));
        storage.listeners.load(nbt.m_128437_("listeners", 10));
        return storage;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        // These keys must match the ones loadData reads.
        nbt.m_128365_("gen", this.generation.save());
        nbt.m_128365_("deletion", this.deletion.save());
        nbt.m_128365_("listeners", this.listeners.save());
        return nbt;
    }

    public static GenTaskStorage getGenStorage() {
        return get().generation;
    }

    public static SimpleTaskStorage<IDeletionTask> getDeletionStorage() {
        return get().deletion;
    }

    public static ListenerStorage getListeners() {
        return get().listeners;
    }

    public static Iterable<String> getTasks() {
        // Generation names come first, then deletion names; each storage keys its names
        // separately, so one name can appear in both.
        return Iterables.concat(getGenStorage().getTasks(), getDeletionStorage().getTasks());
    }

    public static Iterable<String> getActiveTasks() {
        return Iterables.concat(getGenStorage().getActiveTasks(), getDeletionStorage().getActiveTasks());
    }
}
