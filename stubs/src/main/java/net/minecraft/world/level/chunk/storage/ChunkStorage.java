// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.storage.ChunkStorage: chunk NBT in the region files of one folder, through an IOWorker.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import velrifen.base.mixins.common.storage.ChunkLoaderMixin;

public class ChunkStorage implements ChunkLoaderMixin, AutoCloseable {
    private final IOWorker worker;

    public ChunkStorage(Path regionFolder, boolean sync) {
        worker = new IOWorker(regionFolder, sync);
    }

    @Override
    public IOWorker getWorker() {
        return worker;
    }

    /**
     * Returns the tag at once; the game's read gives a future of an optional tag.
     */
    public CompoundTag read(ChunkPos pos) throws IOException {
        return worker.load(pos);
    }

    public void write(ChunkPos pos, CompoundTag tag) throws IOException {
        worker.store(pos, tag);
    }

    @Override
    public void close() throws IOException {
        worker.close();
    }
}
