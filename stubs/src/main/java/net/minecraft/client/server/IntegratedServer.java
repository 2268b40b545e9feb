// Stand-in for Minecraft 1.19.2's net.minecraft.client.server.IntegratedServer: the client's own server.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer extends MinecraftServer {
    /**
     * Unlike the game's, needs no client or thread.
     */
    public IntegratedServer(LevelStorageSource.LevelStorageAccess storageSource, WorldData worldData) {
        super(storageSource, worldData);
    }

    @Override
    public boolean m_6982_() {
        return false;
    }
}
