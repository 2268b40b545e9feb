// Stand-in for Minecraft 1.19.2's net.minecraft.server.dedicated.DedicatedServer: a server over a world folder, read by the mod through its accessor.
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import velrifen.base.mixins.common.server.DedicatedServerMixin;

public class DedicatedServer extends MinecraftServer implements DedicatedServerMixin {
    private final DedicatedServerSettings settings;

    public DedicatedServer(LevelStorageSource.LevelStorageAccess storageSource, WorldData worldData, DedicatedServerSettings settings) {
        super(storageSource, worldData);
        this.settings = settings;
    }

    @Override
    public boolean m_6982_() {
        return true;
    }

    @Override
    public boolean m_6983_() {
        return settings.m_139777_().syncChunkWrites;
    }

    @Override
    public DedicatedServerSettings getSettingsProvider() {
        return settings;
    }
}
