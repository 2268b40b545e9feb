// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ServerChunkCache: a level's chunk source, joining its chunk map, tickets and light engine.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import velrifen.base.mixins.common.storage.ServerChunkProviderMixin;

public class ServerChunkCache implements ServerChunkProviderMixin {
    private static final TicketType<ChunkPos> UNKNOWN = TicketType.m_9462_("unknown", Comparator.comparingLong(ChunkPos::m_45588_));
    public final ChunkMap f_8325_;
    final ServerLevel level;
    private final DistanceManager distanceManager = new DistanceManager();
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private final ChunkGenerator generator;
    NaturalSpawner.SpawnState lastSpawnState;

    public ServerChunkCache(ServerLevel level, Path levelFolder, ChunkGenerator generator, ChunkProgressListener progressListener, boolean sync) {
        this.level = level;
        this.generator = generator;
        this.f_8325_ = new ChunkMap(level, levelFolder, progressListener, sync);
    }

    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        ChunkPos pos = new ChunkPos(x, z);
        ChunkHolder holder = f_8325_.getVisibleChunkIfPresent(pos.m_45588_());
        ChunkAccess chunk = holder == null ? null : holder.chunkAt(status);
        if (chunk != null || !load) return chunk;
        // As vanilla, a short ticket brings the chunk in; it is let go at the next tick
        int level = 33 + ChunkStatus.m_62370_(status);
        distanceManager.m_140792_(UNKNOWN, pos, level, pos);
        syncChunkUpdates();
        CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> future = getChunkIfPresent(pos.m_45588_()).m_140049_(status, f_8325_);
        f_8325_.runPending();
        distanceManager.m_140823_(UNKNOWN, pos, level, pos);
        // A failed load gives null here even when load is true, whereas Minecraft throws
        // IllegalStateException in that case.
        return future.join().left().orElse(null);
    }

    void tick() {
        // As vanilla, a full chunk within 8 chunks of a player is inhabited one tick longer
        Set<ChunkAccess> inhabited = new HashSet<>();
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos at = player.m_146902_();
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    ChunkHolder holder = getChunkIfPresent(ChunkPos.m_45589_(at.f_45578_ + dx, at.f_45579_ + dz));
                    if (holder != null && holder.chunk instanceof LevelChunk) inhabited.add(holder.chunk);
                }
            }
        }
        for (ChunkAccess chunk : inhabited) {
            chunk.inhabitedTime++;
            chunk.unsaved = true;
        }
        f_8325_.tick(distanceManager);
        // The level's mobs by category, players and other MISC entities aside, as vanilla counts them for spawning
        Object2IntOpenHashMap<MobCategory> counts = new Object2IntOpenHashMap<>();
        for (Entity entity : level.m_142646_().m_142273_()) {
            // Every non-MISC entity is counted here, whereas Minecraft's spawn state leaves out
            // mobs that require persistence.
            if (entity.m_6095_().m_20674_() != MobCategory.MISC) counts.addTo(entity.m_6095_().m_20674_(), 1);
        }
        lastSpawnState = new NaturalSpawner.SpawnState(counts);
    }

    public PoiManager m_8484_() {
        return f_8325_.poiManager;
    }

    public ThreadedLevelLightEngine m_7827_() {
        return lightEngine;
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }

    public NaturalSpawner.SpawnState m_8485_() {
        return lastSpawnState;
    }

    public int m_8482_() {
        return f_8325_.m_140394_();
    }

    public void m_8419_(boolean flush) {
        f_8325_.saveAllChunks(flush);
    }

    @Override
    public DistanceManager getTicketManager() {
        return distanceManager;
    }

    @Override
    public boolean syncChunkUpdates() {
        boolean changed = distanceManager.dirty;
        f_8325_.updateHolders(distanceManager);
        return changed;
    }

    @Override
    public ChunkHolder getChunkIfPresent(long pos) {
        return f_8325_.getVisibleChunkIfPresent(pos);
    }
}
