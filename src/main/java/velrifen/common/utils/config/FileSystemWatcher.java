/*
 * Reloads config files when they are created or modified, and pushes changed synced entries to
 * players. Registration records each file under its path relative to the config directory, records
 * each handler under its config name, and watches the file's parent folder. At the end of each
 * client or dedicated-server tick one pending watch key is drained. Each event file is resolved to
 * its handler, which is reloaded and then, while a server is running, sent to all players. Joining
 * players get every synced entry on the datapack sync event.
 */
package velrifen.common.utils.config;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.ChunkVelrifen;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.config.networking.SyncConfigPacket;

public class FileSystemWatcher {

    /**
     * Stays null when the service could not be created, and processFileSystemEvents then does
     * nothing.
     */
    private final WatchService watchService;

    /**
     * Holds both file-backed handlers and sync-only ones; a later handler with the same config
     * name replaces the earlier one.
     */
    private Map<String, ConfigHandler> configsByName;
    /**
     * putIfAbsent keeps the first handler registered for a path.
     */
    private Map<Path, ConfigHandler> configs;
    /**
     * Maps a watch key to its folder relative to the config directory. For config/velrifen/a.cfg
     * the key watches config/velrifen and maps to "velrifen", so an event for "a.cfg" resolves to
     * "velrifen/a.cfg" in configs.
     */
    private Map<WatchKey, Path> folders;

    /**
     * Does nothing until setConfiguredHelper replaces it.
     */
    private IConfiguredHelper helper = IConfiguredHelper.DUMMY;

    public FileSystemWatcher() {
        WatchService tmp;
        try {
            tmp = FileSystems.getDefault().newWatchService();
        } catch (IOException e) {
            tmp = null;
            ChunkVelrifen.LOGGER.fatal("WatchService could not be created");
            ChunkVelrifen.LOGGER.fatal(e);
        }
        this.watchService = tmp;
        this.configsByName = new Object2ObjectLinkedOpenHashMap<>();
        this.configs = new Object2ObjectLinkedOpenHashMap<>();
        this.folders = new Object2ObjectLinkedOpenHashMap<>();
    }

    public void setConfiguredHelper(IConfiguredHelper helper) {
        this.helper = helper;
    }

    /**
     * Adds the handler to the name map only, so it is synced and reloaded on server start but no
     * file is watched for it.
     */
    public void registerSyncHandler(ConfigHandler handler) {
        this.configsByName.put(handler.getConfig().getName(), handler);
    }

    public void registerConfigHandler(Path configFile, ConfigHandler handler, String name) {
        Path relative = FMLPaths.CONFIGDIR.get().relativize(configFile);
        this.configs.putIfAbsent(relative, handler);
        this.configsByName.put(handler.getConfig().getName(), handler);
        // Each folder is registered once, however many config files it holds; the config directory
        // itself is the empty path.
        Path folder = FMLPaths.CONFIGDIR.get().relativize(configFile.getParent());
        if (!this.folders.containsValue(folder)) {
            try {
                this.folders.put(configFile.getParent().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY), folder);
            } catch (IOException e) {
                // The folder is not recorded on failure, so a later file in the same folder tries
                // the registration again.
                ChunkVelrifen.LOGGER.fatal("could not register WatchService for directory {}", configFile.getParent());
            }
        }
        this.helper.registerConfig(handler, name);
    }

    public ConfigHandler getConfig(String name) {
        return this.configsByName.get(name);
    }

    private void processFileSystemEvents() {
        if (this.watchService != null) {
            // poll does not block, and only one key is handled per tick; other ready folders wait
            // for later ticks.
            WatchKey key = this.watchService.poll();
            if (key != null) {
                for (WatchEvent<?> event : key.pollEvents()) {
                    ConfigHandler handler = this.configs.get(this.folders.get(key).resolve(((Path) event.context()).getFileName()));
                    if (handler != null) {
                        handler.load();
                        // A reload is sent out only while a server exists, and only with the
                        // entries that changed; create returns null when there are none.
                        if (this.configsByName.containsKey(handler.getConfig().getName()) && ServerLifecycleHooks.getCurrentServer() != null) {
                            SyncConfigPacket packet = SyncConfigPacket.create(handler.getConfig(), false);
                            if (packet != null)
                                NetworkManager.INSTANCE.sendToAllPlayers(packet);
                        }
                    }
                }
                // Without reset the key stops reporting, and edits in that folder would no longer
                // be seen.
                key.reset();
            }
        }
    }

    @SubscribeEvent
    public void onPlayerJoinEvent(OnDatapackSyncEvent event) {
        // Returns without syncing when the event carries no player.
        if (event.getPlayer() == null) return;
        this.syncConfigToPlayer(event.getPlayer());
    }

    public void syncConfigToPlayer(Player player) {
        for (ConfigHandler handler : this.configsByName.values()) {
            // forceSync true includes every synced entry whether or not it changed.
            SyncConfigPacket packet = SyncConfigPacket.create(handler.getConfig(), true);
            if (packet == null) continue;
            NetworkManager.INSTANCE.sendToPlayer(packet, player);
        }
    }

    @SubscribeEvent
    public void onLocalServerStarted(ServerStartedEvent event) {
        // Loads every handler in the name map when m_6982_ returns false.
        if (!event.getServer().m_6982_()) {
            for (ConfigHandler handler : this.configsByName.values()) {
                handler.load();
            }
        }
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Checking one phase keeps polling to once per tick.
        if (event.phase == TickEvent.Phase.END) {
            this.processFileSystemEvents();
        }
    }

    @SubscribeEvent
    @OnlyIn(Dist.DEDICATED_SERVER)
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            this.processFileSystemEvents();
        }
    }

    public static boolean needsQuotes(CharSequence s) {
        // Any first or last character at or below space counts, so " a" and "a\t" need quotes
        // while "a b" does not.
        if (s == null || s.length() == 0 || s.charAt(0) <= ' ' || s.charAt(s.length() - 1) <= ' ') {
            return true;
        } else {
            return false;
        }
    }
}
