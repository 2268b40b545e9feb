// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.storage.IOWorker: reads and writes run at once on the caller's thread instead of on a worker thread.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import velrifen.base.mixins.common.storage.IOWorkerMixin;

public class IOWorker implements IOWorkerMixin, AutoCloseable {
    private final RegionFileStorage storage;

    public IOWorker(Path folder, boolean sync) {
        storage = new RegionFileStorage(folder, sync);
    }

    @Override
    public RegionFileStorage getStorage() {
        return storage;
    }

    public CompoundTag load(ChunkPos pos) throws IOException {
        return storage.read(pos);
    }

    public void store(ChunkPos pos, CompoundTag tag) throws IOException {
        storage.write(pos, tag);
    }

    @Override
    public void close() throws IOException {
        storage.close();
    }
}
