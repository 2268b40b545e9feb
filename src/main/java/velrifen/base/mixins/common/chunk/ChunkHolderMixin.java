package velrifen.base.mixins.common.chunk;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.world.level.chunk.LevelChunk;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChunkHolder.class)
public interface ChunkHolderMixin {
    // Forge's own field, so it keeps its name in production
    @Accessor(value = "currentlyLoading", remap = false)
    LevelChunk getLoadingChunk();
}
