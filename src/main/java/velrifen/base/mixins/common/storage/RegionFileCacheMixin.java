/*
 * Reads and replaces the cache of open region files inside a region file storage, keyed by long;
 * @Mutable on the setter lifts the final modifier so another map can be put in its place.
 */
package velrifen.base.mixins.common.storage;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RegionFileStorage.class)
public interface RegionFileCacheMixin {
    @Accessor("regionCache")
    Long2ObjectLinkedOpenHashMap<RegionFile> getRegionCache();

    @Mutable
    @Accessor("regionCache")
    void setRegionCache(Long2ObjectLinkedOpenHashMap<RegionFile> cache);
}
