package velrifen.common.networking.tracking;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.client.ClientHandler;
import velrifen.common.networking.IPregenPacket;

/**
 * The tracker data of ServerTracker.getProfilerData, passed to the client's tracker overlay. An
 * empty array means tracking is off.
 */
public class TrackerInfoAnswer implements IPregenPacket {

    byte[] data;

    public TrackerInfoAnswer() {
    }

    public TrackerInfoAnswer(byte[] data) {
        this.data = data;
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130087_(data);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        data = buffer.m_130052_();
    }

    @Override
    public void process(Player player) {
        ClientHandler.INSTANCE.tracker.onTrackerInfoReceived(data);
    }
}
