/*
 * Carries a config's name and the serialized bytes of its synced entries, keyed by entry name.
 * create builds it on the sending side, write and read move it across the wire in the same field
 * order, and process applies it on the receiving side. process finds the handler through
 * FILE_WATCHER by name, deserializes the matching entries and tells the player when a change needs
 * a world reload or a game restart.
 */
package velrifen.common.utils.config.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import velrifen.ChunkVelrifen;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.utils.config.Config;
import velrifen.common.utils.config.ConfigEntry;
import velrifen.common.utils.config.ConfigHandler;

public class SyncConfigPacket implements IPregenPacket {

    String configName;
    /**
     * read adds into this map, so the no-argument constructor leaves it ready to be filled.
     */
    Map<String, byte[]> data = new Object2ObjectOpenHashMap<>();

    public SyncConfigPacket() {
    }

    public SyncConfigPacket(String configName, Map<String, byte[]> data) {
        this.configName = configName;
        this.data = data;
    }

    /**
     * Returns null when no entry qualifies, which callers use to skip sending.
     */
    public static SyncConfigPacket create(Config config, boolean forceSync) {
        Map<String, byte[]> data = new Object2ObjectOpenHashMap<>();
        ByteBuf buf = Unpooled.buffer();
        FriendlyByteBuf buffer = new FriendlyByteBuf(buf);
        for (Map.Entry<String, ConfigEntry<?>> entry : config.getSyncedEntries().entrySet()) {
            if (!entry.getValue().hasChanged() && !forceSync) continue;
            // Clearing resets both indexes, so writerIndex afterwards equals this entry's byte
            // count; an entry that writes 5 bytes yields a 5-byte array.
            buf.clear();
            entry.getValue().serialize(buffer);
            byte[] configData = new byte[buf.writerIndex()];
            buf.readBytes(configData);
            data.put(entry.getKey(), configData);
            // Each entry is passed to onSynced once its bytes are taken, whether the send was
            // forced or not.
            entry.getValue().onSynced();
        }
        return data.isEmpty() ? null : new SyncConfigPacket(config.getName(), data);
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        // The order here (name, entry count, then each key with its bytes) must match what read
        // consumes.
        buffer.m_130070_(this.configName);
        buffer.m_130130_(this.data.size());
        for (Map.Entry<String, byte[]> entry : this.data.entrySet()) {
            buffer.m_130070_(entry.getKey());
            buffer.m_130087_(entry.getValue());
        }
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        this.configName = buffer.m_130136_(32767);
        int size = buffer.m_130242_();
        for (int i = 0; i < size; i++) {
            data.put(buffer.m_130136_(32767), buffer.m_130052_());
        }
    }

    @Override
    public void process(Player source) {
        if (this.data.isEmpty()) return;
        // Unknown config names and entry keys not present locally are skipped.
        ConfigHandler cfg = ChunkVelrifen.FILE_WATCHER.getConfig(this.configName);
        if (cfg != null) {
            Map<String, ConfigEntry<?>> entries = cfg.getConfig().getSyncedEntries();
            if (entries.isEmpty()) return;

            boolean synced = false;
            boolean reload = false;
            boolean restart = false;

            for (Map.Entry<String, byte[]> dataEntry : this.data.entrySet()) {
                ConfigEntry<?> entry = entries.get(dataEntry.getKey());
                if (entry != null) {
                    entry.deserialize(new FriendlyByteBuf(Unpooled.wrappedBuffer(dataEntry.getValue())));
                    // Change is read after deserializing, and only changed entries can ask for a
                    // world reload or a game restart.
                    boolean changed = entry.hasChanged();
                    synced |= changed;
                    if (changed) {
                        reload |= entry.needsWorldReload();
                        restart |= entry.needsGameReload();
                    }
                    entry.onSynced();
                }
            }
            if (synced) {
                cfg.onSynced();
                // A restart message takes precedence, so at most one message is sent per packet.
                if (restart) {
                    source.m_5661_(Component.m_237113_("Config synced a Setting that requires a Game Restart, Please restart the game"), false);
                } else if (reload) {
                    source.m_5661_(Component.m_237113_("Config synced a Setting that requires a World reload, Please rejoin the Server and everything should work fine"), false);
                }
            }
        }
    }
}
