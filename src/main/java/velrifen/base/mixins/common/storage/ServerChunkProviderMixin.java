/*
 * Exposes the distance manager of the server chunk cache and invokes two of its private methods:
 * one that runs pending distance manager updates and returns their boolean result, and one that
 * looks up a visible chunk holder by a long chunk position.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerChunkCache;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ServerChunkCache.class)
public interface ServerChunkProviderMixin {
    @Accessor("distanceManager")
    DistanceManager getTicketManager();

    @Invoker("runDistanceManagerUpdates")
    boolean syncChunkUpdates();

    @Invoker("getVisibleChunkIfPresent")
    ChunkHolder getChunkIfPresent(long pos);
}
