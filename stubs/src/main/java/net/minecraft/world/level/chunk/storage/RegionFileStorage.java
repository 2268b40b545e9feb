// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.storage.RegionFileStorage: the open region files of one folder, keyed by the region's packed ChunkPos.
package net.minecraft.world.level.chunk.storage;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;
import velrifen.base.mixins.common.storage.RegionFileCacheMixin;

public class RegionFileStorage implements RegionFileCacheMixin, AutoCloseable {
    private Long2ObjectLinkedOpenHashMap<RegionFile> regionCache = new Long2ObjectLinkedOpenHashMap<>();
    private final Path folder;
    private final boolean sync;

    public RegionFileStorage(Path folder, boolean sync) {
        this.folder = folder;
        this.sync = sync;
    }

    @Override
    public Long2ObjectLinkedOpenHashMap<RegionFile> getRegionCache() {
        return regionCache;
    }

    @Override
    public void setRegionCache(Long2ObjectLinkedOpenHashMap<RegionFile> cache) {
        regionCache = cache;
    }

    public RegionFile getRegionFile(ChunkPos pos) throws IOException {
        long key = ChunkPos.m_45589_(pos.m_45610_(), pos.m_45612_());
        RegionFile file = regionCache.getAndMoveToFirst(key);
        // A file the mod closed under the cache is opened again
        if (file != null && file.isOpen()) return file;
        if (regionCache.size() >= 256) regionCache.removeLast().close();
        Files.createDirectories(folder);
        file = new RegionFile(folder.resolve("r." + pos.m_45610_() + "." + pos.m_45612_() + ".mca"), folder, sync);
        regionCache.putAndMoveToFirst(key, file);
        return file;
    }

    public synchronized CompoundTag read(ChunkPos pos) throws IOException {
        try (DataInputStream in = getRegionFile(pos).m_63645_(pos)) {
            return in == null ? null : NbtIo.m_128928_(in);
        }
    }

    // A null tag drops the chunk from its file
    public synchronized void write(ChunkPos pos, CompoundTag tag) throws IOException {
        if (tag == null) {
            getRegionFile(pos).clear(pos);
            return;
        }
        try (DataOutputStream out = getRegionFile(pos).getChunkDataOutputStream(pos)) {
            NbtIo.m_128941_(tag, out);
        }
    }

    public synchronized void flush() throws IOException {
        // Closed files are skipped here; the game's class flushes every cached file.
        for (RegionFile file : regionCache.values()) if (file.isOpen()) file.flush();
    }

    @Override
    public synchronized void close() throws IOException {
        // A close that throws ends this loop here, so later files stay open and the cache is not
        // cleared; the game's class closes every file and rethrows the collected exceptions
        // afterwards.
        for (RegionFile file : regionCache.values()) file.close();
        regionCache.clear();
    }
}
