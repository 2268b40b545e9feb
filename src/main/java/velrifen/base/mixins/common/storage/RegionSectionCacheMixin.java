/*
 * Reads and replaces the long-keyed map of Optional entries inside a section storage, where R is
 * the stored section type; @Mutable lets the setter overwrite the final field.
 */
package velrifen.base.mixins.common.storage;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import java.util.Optional;
import net.minecraft.world.level.chunk.storage.SectionStorage;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SectionStorage.class)
public interface RegionSectionCacheMixin<R> {
    @Accessor("storage")
    Long2ObjectMap<Optional<R>> getStorage();

    @Mutable
    @Accessor("storage")
    void setStorage(Long2ObjectMap<Optional<R>> storage);
}
