/*
 * Asks the server for tracker data about one dimension, named by a ResourceLocation, which is the
 * only field written and read. Processing turns ServerTracker on, builds a ResourceKey from the
 * location, fetches profiler data for that key and the player, and sends the data back in a
 * TrackerInfoAnswer.
 */
package velrifen.common.networking.tracking;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ServerTracker;

public class TrackerInfoRequest implements IPregenPacket {

    ResourceLocation location;
    boolean value;
    int type;

    public TrackerInfoRequest() {
    }

    public TrackerInfoRequest(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130085_(location);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        location = buffer.m_130281_();
    }

    @Override
    public void process(Player player) {
        // The overlay only asks while it is shown, so a request turns tracking on.
        ServerTracker.INSTANCE.toggle(true);
        // The answer is addressed to the same player that process received.
        NetworkManager.INSTANCE.sendToPlayer(new TrackerInfoAnswer(ServerTracker.INSTANCE.getProfilerData(ResourceKey.m_135785_(Registry.f_122819_, location), player)), player);
    }

    @Override
    public boolean requiresMainThread() {
        return false;
    }
}
