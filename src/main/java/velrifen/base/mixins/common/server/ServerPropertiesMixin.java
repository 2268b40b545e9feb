/*
 * Setter mixin for the dedicated server's synchronous chunk write property; @Mutable lifts the
 * final modifier so the value can be changed after loading.
 */
package velrifen.base.mixins.common.server;

import net.minecraft.server.dedicated.DedicatedServerProperties;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(DedicatedServerProperties.class)
public interface ServerPropertiesMixin {
    @Mutable
    @Accessor("syncChunkWrites")
    void setSyncChunkWrites(boolean sync);
}
