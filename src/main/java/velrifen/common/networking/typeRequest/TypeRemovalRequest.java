/*
 * Carries a kind index, a dimension id and a type id. After the permission check and the tracker
 * lookup, it removes the matching objects, reports the count in chat, and then processes a
 * TypeInfoRequest for the same index and dimension so the player receives the updated list. Any
 * other index removes nothing, yet still reports 0 and sends the list again.
 */
package velrifen.common.networking.typeRequest;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import velrifen.ChunkVelrifen;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.TypeEntry;
import velrifen.common.tracker.WorldTracker;

/**
 * Removes every block entity (index 0) or non-player entity (index 1) of one type from a loaded
 * dimension, then answers with the refreshed type list.
 */
public class TypeRemovalRequest implements IPregenPacket {

    int id;
    ResourceLocation dimension;
    ResourceLocation type;

    public TypeRemovalRequest() {
    }

    public TypeRemovalRequest(int id, ResourceLocation dimension, ResourceLocation type) {
        this.id = id;
        this.dimension = dimension;
        this.type = type;
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        // The order is id, dimension, type, and read must follow it exactly.
        buffer.m_130130_(id);
        buffer.m_130085_(dimension);
        buffer.m_130085_(type);
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        id = buffer.m_130242_();
        dimension = buffer.m_130281_();
        type = buffer.m_130281_();
    }

    @Override
    public void process(Player player) {
        if (!ChunkVelrifen.canDoAction(player)) {
            player.m_5661_(Component.m_237113_("Not Enough Permission to do such Action"), false);
            return;
        }
        WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(ResourceKey.m_135785_(Registry.f_122819_, dimension));
        if (tracker == null) {
            player.m_5661_(Component.m_237113_("Dimension is Unloaded"), false);
            return;
        }
        ServerLevel world = tracker.getWorld();
        // Counts only what this request removes, and stays 0 when nothing matches or the index is
        // unknown.
        int deleted = 0;
        switch (id) {
            case 0:
                // Collected first, removing blocks changes the chunks' block entity maps
                List<BlockEntity> tiles = new ObjectArrayList<>();
                TypeEntry.getBlockEntities(world, tile -> {
                    // Each tile's type is turned into an id and compared with type by equals, so
                    // an unknown type matches nothing.
                    if (BlockEntityType.m_58954_(tile.m_58903_()).equals(type)) tiles.add(tile);
                });
                for (BlockEntity tile : tiles) {
                    world.m_7471_(tile.m_58899_(), false);
                    deleted++;
                }
                break;
            case 1:
                // The entities are copied into a list first, so removing them does not change the
                // sequence being iterated. Players are skipped even when their type id is the one
                // requested.
                for (Entity entity : new ObjectArrayList<>(world.m_142646_().m_142273_().iterator())) {
                    if (!(entity instanceof Player) && EntityType.m_20613_(entity.m_6095_()).equals(type)) {
                        entity.m_146870_();
                        deleted++;
                    }
                }
                break;
        }
        // The type is shown through ChunkLogger.toPascalCase; the dimension is not named in the
        // message.
        player.m_5661_(Component.m_237113_("Removed " + deleted + " of [" + ChunkLogger.toPascalCase(type.m_135815_()) + "]"), false);
        new TypeInfoRequest(id, dimension).process(player);
    }
}
