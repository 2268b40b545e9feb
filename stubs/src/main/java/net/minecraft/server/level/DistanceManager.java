// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.DistanceManager: the chunk tickets by position.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.thread.ProcessorHandle;
import net.minecraft.world.level.ChunkPos;
import velrifen.base.mixins.common.storage.TicketManagerMixin;

public class DistanceManager implements TicketManagerMixin {
    final Long2ObjectMap<List<Ticket>> tickets = new Long2ObjectOpenHashMap<>();
    volatile boolean dirty;
    private final ProcessorHandle<ChunkTaskPriorityQueueSorter.Release> ticketThrottlerReleaser = new ProcessorHandle<>() {
        @Override
        public String m_7326_() {
            return "releaser";
        }

        // Each release is dropped here, whereas Minecraft's releaser passes it on to the chunk
        // task sorter.
        @Override
        public void m_6937_(ChunkTaskPriorityQueueSorter.Release release) {
        }
    };

    public synchronized <T> void m_140792_(TicketType<T> type, ChunkPos pos, int level, T key) {
        // A ticket added twice is kept twice in this list, whereas Minecraft's sorted ticket set
        // keeps one copy.
        tickets.computeIfAbsent(pos.m_45588_(), k -> new ArrayList<>()).add(new Ticket(type, level, key));
        dirty = true;
    }

    public synchronized <T> void m_140823_(TicketType<T> type, ChunkPos pos, int level, T key) {
        List<Ticket> list = tickets.get(pos.m_45588_());
        if (list != null && list.remove(new Ticket(type, level, key)) && list.isEmpty()) {
            tickets.remove(pos.m_45588_());
        }
        dirty = true;
    }

    // Each chunk gets the lowest ticket level plus its chessboard distance to that ticket, up to max
    synchronized Long2IntOpenHashMap computeLevels(int max) {
        dirty = false;
        Long2IntOpenHashMap levels = new Long2IntOpenHashMap();
        levels.defaultReturnValue(max + 1);
        for (Long2ObjectMap.Entry<List<Ticket>> entry : tickets.long2ObjectEntrySet()) {
            int level = max + 1;
            for (Ticket ticket : entry.getValue()) level = Math.min(level, ticket.level());
            int x = ChunkPos.m_45592_(entry.getLongKey()), z = ChunkPos.m_45602_(entry.getLongKey());
            for (int r = max - level, dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    long key = ChunkPos.m_45589_(x + dx, z + dz);
                    int at = level + Math.max(Math.abs(dx), Math.abs(dz));
                    if (at < levels.get(key)) levels.put(key, at);
                }
            }
        }
        return levels;
    }

    @Override
    public ProcessorHandle<ChunkTaskPriorityQueueSorter.Release> getLightTasks() {
        return ticketThrottlerReleaser;
    }

    record Ticket(TicketType<?> type, int level, Object key) {
    }
}
