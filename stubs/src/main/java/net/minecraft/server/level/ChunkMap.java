// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ChunkMap: the holders of a level's loaded chunks and their storage.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import velrifen.base.mixins.common.storage.ChunkManagerMixin;

public class ChunkMap extends ChunkStorage implements ChunkManagerMixin {
    // Holders reach as far past FULL (33) as there are status steps
    static final int MAX_LEVEL = 33 + ChunkStatus.m_62370_(ChunkStatus.f_62314_);
    final ServerLevel level;
    final Long2ObjectLinkedOpenHashMap<ChunkHolder> visibleChunkMap = new Long2ObjectLinkedOpenHashMap<>();
    final PoiManager poiManager;
    private final ChunkProgressListener progressListener;
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    public ChunkMap(ServerLevel level, Path levelFolder, ChunkProgressListener progressListener, boolean sync) {
        super(levelFolder.resolve("region"), sync);
        this.level = level;
        this.poiManager = new PoiManager();
        this.progressListener = progressListener;
    }

    // Completed on the server thread at the next chunk update, or now if the chunk is already there
    CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> schedule(ChunkHolder holder, ChunkStatus status) {
        if (holder.chunkAt(status) != null) return CompletableFuture.completedFuture(Either.left(holder.chunk));
        CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> future = new CompletableFuture<>();
        pending.add(() -> {
            if (visibleChunkMap.get(holder.pos.m_45588_()) == holder && holder.allows(status)) {
                future.complete(Either.left(load(holder, status)));
            } else {
                holder.futures.remove(status, future);
                future.complete(ChunkHolder.UNLOADED);
            }
        });
        return future;
    }

    // Read back from the region file or made by the generator, then raised to the status
    private ChunkAccess load(ChunkHolder holder, ChunkStatus status) {
        ChunkAccess chunk = holder.chunk;
        if (chunk == null) {
            CompoundTag tag = null;
            try {
                tag = read(holder.pos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Unlike Minecraft, which runs the generator only when the region file holds no chunk,
            // the generator always runs here and any stored tag is read over its result.
            chunk = level.m_7726_().m_8481_().generate(holder.pos);
            if (tag != null) ChunkSerializer.read(chunk, tag);
            holder.dirty = tag == null;
            // As vanilla, loading a column loads its point-of-interest sections, which stay until flushed
            for (int y = -4; y < 20; y++) poiManager.getOrLoad(SectionPos.m_123209_(holder.pos.f_45578_, y, holder.pos.f_45579_));
        }
        if (!chunk.m_6415_().m_62427_(status)) {
            // The status is set outright, whereas Minecraft runs each generation step in turn with
            // its neighbouring chunks.
            chunk.setStatus(status);
            holder.dirty = true;
        }
        if (status == ChunkStatus.f_62326_ && !(chunk instanceof LevelChunk)) {
            LevelChunk full = new LevelChunk(level, chunk);
            holder.fullChunkFuture = CompletableFuture.completedFuture(Either.left(full));
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(full, level));
            chunk = full;
        }
        return holder.chunk = chunk;
    }

    void updateHolders(DistanceManager tickets) {
        if (!tickets.dirty) return;
        Long2IntOpenHashMap levels = tickets.computeLevels(MAX_LEVEL);
        for (ChunkHolder holder : visibleChunkMap.values()) holder.ticketLevel = levels.get(holder.pos.m_45588_());
        for (Long2IntMap.Entry entry : levels.long2IntEntrySet()) {
            ChunkHolder holder = visibleChunkMap.get(entry.getLongKey());
            if (holder == null) visibleChunkMap.put(entry.getLongKey(), new ChunkHolder(new ChunkPos(entry.getLongKey()), entry.getIntValue()));
        }
    }

    // Runs the asked loads, then saves and drops the chunks that no ticket reaches any more
    void tick(DistanceManager tickets) {
        updateHolders(tickets);
        runPending();
        for (Iterator<ChunkHolder> it = visibleChunkMap.values().iterator(); it.hasNext(); ) {
            ChunkHolder holder = it.next();
            // A holder past MAX_LEVEL is saved synchronously and removed in this same tick,
            // whereas Minecraft delays unloads and writes through its IO worker.
            if (holder.ticketLevel > MAX_LEVEL) {
                save(holder);
                it.remove();
            }
        }
    }

    void runPending() {
        for (Runnable task; (task = pending.poll()) != null; ) task.run();
    }

    private void save(ChunkHolder holder) {
        if (holder.chunk == null || !holder.dirty && !holder.chunk.unsaved) return;
        CompoundTag tag = ChunkSerializer.m_63454_(level, holder.chunk);
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(holder.chunk, level));
        try {
            write(holder.pos, tag);
            holder.dirty = holder.chunk.unsaved = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    ChunkHolder getVisibleChunkIfPresent(long pos) {
        return visibleChunkMap.get(pos);
    }

    void saveAllChunks(boolean flush) {
        for (ChunkHolder holder : visibleChunkMap.values()) save(holder);
        try {
            if (flush) getWorker().getStorage().flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int m_140394_() {
        return visibleChunkMap.size();
    }

    @Override
    public ChunkProgressListener getStatusListener() {
        return progressListener;
    }

    @Override
    public Iterable<ChunkHolder> getLoadedChunks() {
        return visibleChunkMap.values();
    }
}
