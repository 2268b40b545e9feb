/*
 * Carries a set of UUIDs to the client minimap. write sends the count as an int, then passes each
 * UUID to buffer::m_130077_; read uses that count to rebuild the set in the same order. Processing
 * forwards the set to onInfoReceived, but only when SupporterManager accepts the player.
 */
package velrifen.common.networking.minimap.validation;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.client.ClientHandler;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.IPregenPacket;

public class RevalidationAnswerPacket implements IPregenPacket {

    /**
     * Starts empty so that read can fill it after the no-arg constructor. The linked set keeps
     * insertion order, and a UUID that arrives twice is stored once.
     */
    Set<UUID> removed = new ObjectLinkedOpenHashSet<>();


    public RevalidationAnswerPacket() {
    }

    public RevalidationAnswerPacket(Set<UUID> removed) {
        this.removed = removed;
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeInt(removed.size());
        removed.forEach(buffer::m_130077_);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        int size = buffer.readInt();
        for (int i = 0; i < size; i++) {
            removed.add(buffer.m_130259_());
        }
    }

    @Override
    public void process(Player player) {
        if (!SupporterManager.isSupporter(player)) return;
        ClientHandler.INSTANCE.miniMap.onInfoReceived(removed);
    }

}
