/*
 * Accessor mixin that reads the settings holder of a dedicated server, from which its server
 * properties are reached.
 */
package velrifen.base.mixins.common.server;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.dedicated.DedicatedServerSettings;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(DedicatedServer.class)
public interface DedicatedServerMixin {
    @Accessor("settings")
    DedicatedServerSettings getSettingsProvider();
}
