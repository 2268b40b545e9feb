/*
 * Exposes two private parts of the chunk map: its chunk progress listener and, through an invoker,
 * the method that returns the chunk holders it tracks.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.progress.ChunkProgressListener;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChunkMap.class)
public interface ChunkManagerMixin {
    @Accessor("progressListener")
    ChunkProgressListener getStatusListener();

    @Invoker("getChunks")
    Iterable<ChunkHolder> getLoadedChunks();
}
