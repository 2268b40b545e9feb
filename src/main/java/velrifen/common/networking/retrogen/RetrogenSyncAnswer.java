/*
 * Carries the full set of active retrogen feature locations to a player, and hands that set to
 * RetrogenManager.onSyncPacket when it arrives.
 */
package velrifen.common.networking.retrogen;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.IPregenPacket;

public class RetrogenSyncAnswer implements IPregenPacket {
    
    Set<ResourceLocation> active = new ObjectOpenHashSet<>();
    
    public RetrogenSyncAnswer() {}
    public RetrogenSyncAnswer(Set<ResourceLocation> active) {
        // Copies the entries into this packet's own set, so later changes to the caller's set are
        // not sent.
        this.active.addAll(active);
    }
    
    @Override
    public void write(FriendlyByteBuf buffer) {
        // The count goes first so read knows how many locations follow; an empty set writes only
        // the count.
        buffer.m_130130_(this.active.size());
        for (ResourceLocation location : this.active) buffer.m_130085_(location);
    }
    
    @Override
    public void read(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        for (int i = 0; i < size; i++) this.active.add(buffer.m_130281_());
        
    }
    
    @Override
    public void process(Player player) {
        RetrogenManager.INSTANCE.onSyncPacket(this.active);
    }
    
}
