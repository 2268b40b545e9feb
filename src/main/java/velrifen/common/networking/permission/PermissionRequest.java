package velrifen.common.networking.permission;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.ChunkVelrifen;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

/**
 * Asks which screens the player may open. Every request behind both screens needs canDoAction, so
 * both answers are that check. The boolean only keeps the payload non-empty.
 */
public class PermissionRequest implements IPregenPacket {

    public PermissionRequest() {
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeBoolean(true);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        buffer.readBoolean();
    }

    @Override
    public void process(Player player) {
        boolean allowed = ChunkVelrifen.canDoAction(player);
        NetworkManager.INSTANCE.sendToPlayer(new PermissionAnswer(allowed, allowed), player);
    }
}
