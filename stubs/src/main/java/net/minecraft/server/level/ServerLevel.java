// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ServerLevel: a level of the server, with its chunk source, saved data and tick counters.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level {
    // The stand-in's worlds spawn at the origin
    private static final BlockPos SPAWN = new BlockPos(0, 64, 0);
    public boolean f_8564_;
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final LevelTicks<?> blockTicks = new LevelTicks<>();
    private final LevelTicks<?> fluidTicks = new LevelTicks<>();
    final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    final List<Entity> entities = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage, ServerLevelData levelData, ResourceKey<Level> dimension,
            LevelStem stem, ChunkProgressListener progressListener, boolean isDebug, long biomeZoomSeed, List<?> customSpawners, boolean tickTime) {
        // The executor, level data, debug flag, biome zoom seed, custom spawners and tickTime are
        // ignored.
        super(dimension, stem.type(), false);
        this.server = server;
        Path folder = DimensionType.m_196975_(dimension, storage.m_78283_(LevelResource.f_78182_));
        this.chunkSource = new ServerChunkCache(this, folder, stem.generator(), progressListener, server.m_6983_());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data").toFile());
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load) {
        return chunkSource.getChunk(x, z, status, load);
    }

    public PoiManager m_8904_() {
        return chunkSource.m_8484_();
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public long m_7328_() {
        return server.m_129910_().m_5961_().m_64619_();
    }

    public BlockPos m_220360_() {
        return SPAWN;
    }

    public LevelTicks<?> m_183326_() {
        return blockTicks;
    }

    public LevelTicks<?> m_183324_() {
        return fluidTicks;
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    @Override
    public LevelEntityGetter<Entity> m_142646_() {
        return new LevelEntityGetter<>() {
            @Override
            public Iterable<Entity> m_142273_() {
                return entities.stream().filter(e -> !e.isRemoved()).toList();
            }

            @Override
            public void m_142232_(AABB box, Consumer<Entity> action) {
                for (Entity e : m_142273_()) {
                    Vec3 p = e.m_20182_();
                    // Only the entity's position is tested, with min-inclusive and max-exclusive
                    // bounds, whereas Minecraft matches entities whose bounding box intersects the
                    // box.
                    if (p.f_82479_ >= box.f_82288_ && p.f_82479_ < box.f_82291_ && p.f_82480_ >= box.f_82289_ && p.f_82480_ < box.f_82292_ && p.f_82481_ >= box.f_82290_ && p.f_82481_ < box.f_82293_) action.accept(e);
                }
            }
        };
    }

    public boolean m_7967_(Entity entity) {
        // This always gives true and accepts duplicates, whereas Minecraft refuses an entity whose
        // UUID is already in the level.
        return entities.add(entity);
    }

    public void tick() {
        gameTime++;
        chunkSource.tick();
    }

    public void m_8643_(ProgressListener progress, boolean flush, boolean skipSave) {
        if (skipSave) {
            return;
        }
        // The progress listener is ignored and no entities are written, whereas Minecraft reports
        // progress and saves entities alongside the chunks.
        dataStorage.save();
        chunkSource.m_8419_(flush);
    }

    public void close() throws IOException {
        chunkSource.f_8325_.close();
    }
}
