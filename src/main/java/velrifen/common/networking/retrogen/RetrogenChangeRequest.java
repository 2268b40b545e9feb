/*
 * Asks for one retrogen feature to be switched on or off. When the sending player passes
 * ChunkVelrifen.canDoAction, RetrogenManager is updated and every player is told the resulting
 * state through RetrogenChangeAnswer. A player who fails the check causes no change and gets no
 * reply.
 */
package velrifen.common.networking.retrogen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import velrifen.ChunkVelrifen;
import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

public class RetrogenChangeRequest implements IPregenPacket {
    
    ResourceLocation location;
    boolean enable;
    
    public RetrogenChangeRequest() {}
    public RetrogenChangeRequest(ResourceLocation location, boolean enable){
        this.location = location;
        this.enable = enable;
    }
    
    @Override
    public void write(FriendlyByteBuf buffer) {
        // Same layout as RetrogenChangeAnswer: location, then flag.
        buffer.m_130085_(this.location);
        buffer.writeBoolean(this.enable);
    }
    
    @Override
    public void read(FriendlyByteBuf buffer) {
        this.location = buffer.m_130281_();
        this.enable = buffer.readBoolean();
    }
    
    @Override
    public void process(Player player) {
        if(ChunkVelrifen.canDoAction(player)) {
            if (enable) RetrogenManager.INSTANCE.enableFeature(this.location);
            else RetrogenManager.INSTANCE.disableFeature(this.location);
            // The broadcast flag comes from isActive rather than from the request, so clients see
            // the state the manager actually ended up in.
            NetworkManager.INSTANCE
                    .sendToAllPlayers(new RetrogenChangeAnswer(this.location, RetrogenManager.INSTANCE.isActive(this.location)));
        }
    }
}
