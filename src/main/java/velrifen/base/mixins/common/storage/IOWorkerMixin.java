/*
 * Accessor mixin that reads the region file storage behind an IO worker, giving direct access to
 * its region files.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.world.level.chunk.storage.IOWorker;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(IOWorker.class)
public interface IOWorkerMixin {
    @Accessor("storage")
    RegionFileStorage getStorage();
}
