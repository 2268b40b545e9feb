package velrifen.common.deleter;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.BitSet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraft.world.level.dimension.DimensionType;

import velrifen.common.base.IInteruptable;
import velrifen.common.generator.ChunkProcess;
import velrifen.common.manager.IProcess;

/**
 * Removes the marked chunks of one dimension from its region files, one region per entry, through
 * the server's own region file cache so no second handle overwrites its writes.
 */
public class ChunkDeleter implements IInteruptable {

    ResourceKey<Level> type;
    ServerLevel world;
    Path regionFolder;
    ObjectArrayList<DeleterEntry> tasks = new ObjectArrayList<>();
    Long2ObjectLinkedOpenHashMap<RegionFile> cache;
    long total = 0;

    public ChunkDeleter(ResourceKey<Level> type, Path worldFolder, ServerLevel world) {
        this.type = type;
        this.world = world;
        this.regionFolder = DimensionType.m_196975_(type, worldFolder).resolve("region");
    }

    /**
     * Keys are absolute region coordinates; bit i of a region is its local chunk (i % 32, i / 32).
     */
    public ChunkDeleter init(Long2ObjectMap<BitSet> map, ChunkPos center, IProcess.PrepaireProgress progress) {
        if (!progress.isAlive()) {
            return this;
        }
        progress.growMax(map.size());
        for (Long2ObjectMap.Entry<BitSet> entry : Long2ObjectMaps.fastIterable(map)) {
            progress.growValue(1);
            tasks.add(new DeleterEntry(entry.getLongKey(), entry.getValue()));
            total += entry.getValue().cardinality();
        }
        // Farthest first, since entries are taken from the end of the list.
        tasks.sort((a, b) -> Long.compare(b.getDistance(center), a.getDistance(center)));
        return this;
    }

    public void start() {
        // Taken on the server thread each working tick, so a cache swapped in on level load is used.
        cache = ChunkProcess.getCache(world.m_7726_());
    }

    public DeleterEntry getNextTask() {
        return tasks.isEmpty() ? null : tasks.pop();
    }

    public boolean isDone() {
        return tasks.isEmpty();
    }

    public long getTotal() {
        return total;
    }

    public ResourceKey<Level> getType() {
        return type;
    }

    @Override
    public void interrupt() {
        tasks.clear();
    }

    RegionFile getFile(int regionX, int regionZ) throws Exception {
        long key = ChunkPos.m_45589_(regionX, regionZ);
        RegionFile file = cache.get(key);
        Path path = regionFolder.resolve("r." + regionX + "." + regionZ + ".mca");
        if (file == null && Files.exists(path)) {
            file = new RegionFile(path, regionFolder, false);
            cache.putAndMoveToFirst(key, file);
        }
        return file;
    }

    public class DeleterEntry {
        int regionX;
        int regionZ;
        BitSet chunks;
        int removed = 0;
        int skipped = 0;

        DeleterEntry(long region, BitSet chunks) {
            regionX = ChunkPos.m_45592_(region);
            regionZ = ChunkPos.m_45602_(region);
            this.chunks = chunks;
        }

        long getDistance(ChunkPos center) {
            long x = (regionX << 5) + 16 - center.f_45578_;
            long z = (regionZ << 5) + 16 - center.f_45579_;
            return x * x + z * z;
        }

        /**
         * Loaded chunks are skipped, since the server would save them again. Chunks that are not
         * stored count as neither and leave the total.
         */
        public void update() {
            removed = 0;
            skipped = 0;
            RegionFile file;
            try {
                file = getFile(regionX, regionZ);
            } catch (Exception e) {
                e.printStackTrace();
                skipped = chunks.cardinality();
                return;
            }
            for (int i = chunks.nextSetBit(0); i >= 0; i = chunks.nextSetBit(i + 1)) {
                ChunkPos pos = new ChunkPos((regionX << 5) + i % 32, (regionZ << 5) + i / 32);
                if (file == null || !file.m_63682_(pos)) {
                    total--;
                } else if (ChunkProcess.getHolder(world.m_7726_(), pos.m_45588_()) != null) {
                    skipped++;
                } else {
                    try {
                        file.clear(pos);
                        removed++;
                    } catch (Exception e) {
                        skipped++;
                    }
                }
            }
        }

        public int getRemoved() {
            return removed;
        }

        public int getSkipped() {
            return skipped;
        }
    }
}
