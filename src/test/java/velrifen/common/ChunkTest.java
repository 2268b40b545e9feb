package velrifen.common;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiPredicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;
import velrifen.ServerTest;

/** Runs generation and deletion tasks and reads what they left in the region files. */
public abstract class ChunkTest extends ServerTest {
    /** Runs a task's line and ticks until it finishes; returns what the console was sent meanwhile. */
    protected static String finish(String line) throws Exception {
        int start = console().length();
        run(line);
        tickUntil(() -> console().indexOf("Pregenation Finished", start) >= 0);
        return console().substring(start);
    }

    protected static ServerLevel level(String name) {
        for (ServerLevel level : server.m_129785_()) if (level.m_46472_().m_135782_().m_135815_().equals(name)) return level;
        throw new IllegalArgumentException(name);
    }

    /** The chunks of the square [from, to) stored in the level's region files. */
    protected static Set<ChunkPos> stored(ServerLevel level, int from, int to) throws Exception {
        Set<ChunkPos> chunks = new HashSet<>();
        for (int x = from; x < to; x++) for (int z = from; z < to; z++) if (status(level, x, z) != null) chunks.add(new ChunkPos(x, z));
        return chunks;
    }

    protected static String status(ServerLevel level, int x, int z) throws Exception {
        CompoundTag tag = level.m_7726_().f_8325_.read(new ChunkPos(x, z));
        return tag == null ? null : tag.m_128461_("Status");
    }

    /** The chunks around the center whose offset passes the test. */
    protected static Set<ChunkPos> shape(int cx, int cz, int r, BiPredicate<Integer, Integer> in) {
        Set<ChunkPos> chunks = new HashSet<>();
        for (int x = -r; x < r; x++) for (int z = -r; z < r; z++) if (in.test(x, z)) chunks.add(new ChunkPos(cx + x, cz + z));
        return chunks;
    }

    private static final TicketType<ChunkPos> HOLD = TicketType.m_9462_("test", Comparator.comparingLong(ChunkPos::m_45588_));

    /** Keeps a chunk loaded, as a player standing in it would, or lets it go. */
    protected static void hold(ServerLevel level, int x, int z, boolean hold) {
        ChunkPos pos = new ChunkPos(x, z);
        if (!hold) {
            level.m_7726_().getTicketManager().m_140823_(HOLD, pos, 33, pos);
            return;
        }
        level.m_7726_().getTicketManager().m_140792_(HOLD, pos, 33, pos);
        level.m_6522_(x, z, ChunkStatus.f_62326_, true);
    }

}
