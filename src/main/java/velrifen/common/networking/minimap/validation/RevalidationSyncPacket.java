/*
 * Pairs one UUID with a set of long region values and hands both to the client minimap's
 * onInfoReceived, provided SupporterManager accepts the player. The wire order is the UUID, then
 * the element count, then each long, and read must consume the fields in exactly that order.
 */
package velrifen.common.networking.minimap.validation;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.client.ClientHandler;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.IPregenPacket;

public class RevalidationSyncPacket implements IPregenPacket {

    UUID id;
    LongSet regions;

    public RevalidationSyncPacket() {
    }

    public RevalidationSyncPacket(UUID id, LongSet regions) {
        this.id = id;
        this.regions = regions;
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130077_(id);
        // The count is written with m_130130_ and read back with m_130242_, so the two calls must
        // be changed together or read misparses everything after the UUID.
        buffer.m_130130_(regions.size());
        regions.forEach(buffer::writeLong);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        id = buffer.m_130259_();
        int size = buffer.m_130242_();
        // Presized to the received count; a long that arrives twice leaves the set smaller than
        // that count.
        regions = new LongLinkedOpenHashSet(size);
        for (int j = 0; j < size; j++) {
            regions.add(buffer.readLong());
        }
    }

    @Override
    public void process(Player player) {
        if (!SupporterManager.isSupporter(player)) return;
        ClientHandler.INSTANCE.miniMap.onInfoReceived(id, regions);
    }
}
