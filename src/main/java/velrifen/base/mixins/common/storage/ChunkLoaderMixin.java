/*
 * Accessor mixin that reads the IO worker a chunk storage uses to read and write chunk data.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.chunk.storage.IOWorker;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChunkStorage.class)
public interface ChunkLoaderMixin {
    @Accessor("worker")
    IOWorker getWorker();
}
