/*
 * Asks the server for the active retrogen features and replies only to the sending player with a
 * RetrogenSyncAnswer.
 */
package velrifen.common.networking.retrogen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

public class RetrogenSyncRequest implements IPregenPacket {

    @Override
    public void write(FriendlyByteBuf buffer) {
        // The payload is a single placeholder value that read consumes and ignores, so the two
        // must stay paired.
        buffer.writeBoolean(true);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        buffer.readBoolean();
    }

    @Override
    public void process(Player player) {
        NetworkManager.INSTANCE.sendToPlayer(
                new RetrogenSyncAnswer(RetrogenManager.INSTANCE.getActiveFeatures()), player);
    }
    
}
