/*
 * Keeps listen flags per id in insertion order, runs the dirty callback on each real change to
 * mark its owner as changed, and converts them to and from an NBT list. updateListeners adds a
 * ProcessListener for every entry set to listen.
 */
package velrifen.common.base;

import it.unimi.dsi.fastutil.objects.Object2BooleanLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanMap;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Who listens to tasks by default (true) and who ignores them (false); the null key is the
 * console.
 */
public class ListenerStorage {

    final Object2BooleanMap<UUID> listeners = new Object2BooleanLinkedOpenHashMap<>();
    final Runnable dirty;

    ListenerStorage(Runnable dirty) {
        this.dirty = dirty;
    }

    /**
     * @return true if the id was new or its state changed
     */
    public boolean add(UUID id, boolean listen) {
        // Re-adding an id with the same state changes nothing and doesn't mark the storage dirty.
        if (this.listeners.containsKey(id) && this.listeners.getBoolean(id) == listen) {
            return false;
        }
        this.listeners.put(id, listen);
        this.dirty.run();
        return true;
    }

    public void remove(UUID id) {
        if (this.listeners.containsKey(id)) {
            this.listeners.removeBoolean(id);
            this.dirty.run();
        }
    }

    public boolean contains(UUID id) {
        return this.listeners.containsKey(id);
    }

    /**
     * 0 when unknown, 1 when ignoring, 2 when listening.
     */
    public int getState(UUID id) {
        // An id stored with false gives 1, one stored with true gives 2, and an unknown id gives
        // 0.
        return !this.listeners.containsKey(id) ? 0 : this.listeners.getBoolean(id) ? 2 : 1;
    }

    public boolean isIgnoring(UUID id) {
        return this.getState(id) == 1;
    }

    public boolean isAutoListening(UUID id) {
        return this.getState(id) == 2;
    }

    public void updateListeners(Set<ProcessListener> active) {
        for (Object2BooleanMap.Entry<UUID> entry : this.listeners.object2BooleanEntrySet()) {
            if (entry.getBooleanValue()) {
                // Ignoring entries add nothing; the console, with its null key, is passed to
                // create like any other id.
                active.add(ProcessListener.create(entry.getKey()));
            }
        }
    }

    ListTag save() {
        ListTag list = new ListTag();
        for (Object2BooleanMap.Entry<UUID> entry : this.listeners.object2BooleanEntrySet()) {
            CompoundTag nbt = new CompoundTag();
            // The console is stored without an id.
            if (entry.getKey() != null) {
                nbt.m_128362_("id", entry.getKey());
            }
            nbt.m_128379_("listen", entry.getBooleanValue());
            list.add(nbt);
        }
        return list;
    }

    /**
     * Entries are added on top of whatever is already stored, and loading doesn't run the dirty
     * callback.
     */
    void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag nbt = list.m_128728_(i);
            // An entry without an id reads back as the null key, which restores the console.
            this.listeners.put(nbt.m_128403_("id") ? nbt.m_128342_("id") : null, nbt.m_128471_("listen"));
        }
    }
}
