/*
 * Server side of the type lookup. The client names a kind of listing with an int id and a
 * dimension with a ResourceLocation. Processing builds the matching TypeEntry list from that
 * dimension's WorldTracker, and the id is echoed back as the answer's index, which the client
 * passes on to onTypesSynced.
 */
package velrifen.common.networking.typeRequest;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.TypeEntry;
import velrifen.common.tracker.WorldTracker;

public class TypeInfoRequest implements IPregenPacket {

    int id;
    ResourceLocation dimension;

    public TypeInfoRequest() {
    }

    public TypeInfoRequest(int id, ResourceLocation dimension) {
        this.id = id;
        this.dimension = dimension;
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(id);
        buffer.m_130085_(dimension);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        id = buffer.m_130242_();
        dimension = buffer.m_130281_();
    }


    @Override
    public void process(Player player) {
        // getWorldTracker may return null, as the check below allows; in that case the list stays
        // empty.
        WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(ResourceKey.m_135785_(Registry.f_122819_, dimension));
        List<TypeEntry> list = new ObjectArrayList<>();
        if (tracker != null) {
            // Id 0 lists tile entities and id 1 lists entities; any other id matches no case and
            // leaves the empty list.
            switch (id) {
                case 0:
                    list = TypeEntry.createTileEntity(tracker.getWorld());
                    break;
                case 1:
                    list = TypeEntry.createEntities(tracker.getWorld());
                    break;
            }
        }
        // Sent even when the list is empty, for example for an unknown dimension or id 5, so every
        // request gets a reply.
        NetworkManager.INSTANCE.sendToPlayer(new TypeInfoAnswer(id, list), player);
    }
}
