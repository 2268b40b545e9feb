/*
 * Carries one retrogen feature location and an on/off flag, and applies that flag to
 * RetrogenManager as received, with no permission check of its own; RetrogenChangeRequest sends it
 * to every player after a change.
 */
package velrifen.common.networking.retrogen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.IPregenPacket;

public class RetrogenChangeAnswer implements IPregenPacket {
    
    ResourceLocation location;
    boolean enable;
    
    /**
     * Left empty so read can fill both fields after construction.
     */
    public RetrogenChangeAnswer() {}
    public RetrogenChangeAnswer(ResourceLocation location, boolean enable){
        this.location = location;
        this.enable = enable;
    }
    
    @Override
    public void write(FriendlyByteBuf buffer) {
        // The field order here must match read: location first, then the flag.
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
        // Any false flag disables, so an answer whose fields were never set turns the feature off.
        if(enable)RetrogenManager.INSTANCE.enableFeature(this.location);
        else RetrogenManager.INSTANCE.disableFeature(this.location);
    }
    
}
