// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ChunkHolder: a loaded chunk position, its ticket level and its futures by status.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import velrifen.base.mixins.common.chunk.ChunkHolderMixin;

public class ChunkHolder implements ChunkHolderMixin {
    public static final Either<LevelChunk, ChunkLoadingFailure> f_139997_ = Either.right(ChunkLoadingFailure.UNLOADED);
    static final Either<ChunkAccess, ChunkLoadingFailure> UNLOADED = Either.right(ChunkLoadingFailure.UNLOADED);
    private static final CompletableFuture<Either<ChunkAccess, ChunkLoadingFailure>> UNLOADED_FUTURE = CompletableFuture.completedFuture(UNLOADED);

    final ChunkPos pos;
    int ticketLevel;
    final Map<ChunkStatus, CompletableFuture<Either<ChunkAccess, ChunkLoadingFailure>>> futures = new ConcurrentHashMap<>();
    CompletableFuture<Either<LevelChunk, ChunkLoadingFailure>> fullChunkFuture = CompletableFuture.completedFuture(f_139997_);
    LevelChunk currentlyLoading;
    ChunkAccess chunk;
    boolean dirty;

    public ChunkHolder(ChunkPos pos, int ticketLevel) {
        this.pos = pos;
        this.ticketLevel = ticketLevel;
    }

    public int m_140093_() {
        return ticketLevel;
    }

    public CompletableFuture<Either<ChunkAccess, ChunkLoadingFailure>> m_140080_(ChunkStatus status) {
        return futures.getOrDefault(status, UNLOADED_FUTURE);
    }

    public CompletableFuture<Either<ChunkAccess, ChunkLoadingFailure>> m_140049_(ChunkStatus status, ChunkMap map) {
        // Unlike Minecraft, which schedules again a status whose stored future ended in failure
        // and, when the ticket level is too high, returns any stored future, this keeps the first
        // future per status and then gives the unloaded one.
        return allows(status) ? futures.computeIfAbsent(status, s -> map.schedule(this, s)) : UNLOADED_FUTURE;
    }

    // The chunk once it has reached the status, a full one only as a LevelChunk
    ChunkAccess chunkAt(ChunkStatus status) {
        return chunk != null && chunk.m_6415_().m_62427_(status) && (status != ChunkStatus.f_62326_ || chunk instanceof LevelChunk) ? chunk : null;
    }

    // A ticket level of 33 reaches FULL, each level above it one status step less
    boolean allows(ChunkStatus status) {
        return ticketLevel <= 33 + ChunkStatus.m_62370_(status);
    }

    public CompletableFuture<Either<LevelChunk, ChunkLoadingFailure>> m_140073_() {
        return fullChunkFuture;
    }

    @Override
    public LevelChunk getLoadingChunk() {
        return currentlyLoading;
    }

    public interface ChunkLoadingFailure {
        ChunkLoadingFailure UNLOADED = new ChunkLoadingFailure() {};
    }
}
