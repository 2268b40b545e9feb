/*
 * Accessor mixin that exposes the open save storage of the server and writes the time at which its
 * next tick is due.
 */
package velrifen.base.mixins.common.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelStorageSource;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecraftServer.class)
public interface MinecraftServerMixin {
    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess getCurrentSave();

    @Accessor("nextTickTime")
    void setServerTime(long time);
}
