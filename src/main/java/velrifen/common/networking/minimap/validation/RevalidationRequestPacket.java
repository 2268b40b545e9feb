package velrifen.common.networking.minimap.validation;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.common.base.TaskStorage;
import velrifen.common.generator.MiniMapStorage;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

/**
 * The client's cached maps: the ids the server no longer listed, and for the listed ones the tick
 * of their cache. The server answers which ids are gone for good and which regions changed.
 */
public class RevalidationRequestPacket implements IPregenPacket {

    Set<UUID> missing = new ObjectLinkedOpenHashSet<>();
    Object2LongMap<UUID> validation = new Object2LongLinkedOpenHashMap<>();

    public RevalidationRequestPacket() {
    }

    public RevalidationRequestPacket(Set<UUID> missing, Object2LongMap<UUID> validation) {
        this.missing.addAll(missing);
        this.validation.putAll(validation);
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(missing.size());
        missing.forEach(buffer::m_130077_);
        buffer.m_130130_(validation.size());
        for (Object2LongMap.Entry<UUID> entry : Object2LongMaps.fastIterable(validation)) {
            buffer.m_130077_(entry.getKey());
            buffer.writeLong(entry.getLongValue());
        }
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        for (int i = 0; i < size; i++) {
            missing.add(buffer.m_130259_());
        }
        size = buffer.m_130242_();
        for (int i = 0; i < size; i++) {
            validation.put(buffer.m_130259_(), buffer.readLong());
        }
    }

    @Override
    public void process(Player player) {
        if (!SupporterManager.isSupporter(player)) return;
        MiniMapStorage.INSTANCE.fetchInfo(player, validation, (id, regions) -> {
            if (!regions.isEmpty()) NetworkManager.INSTANCE.sendToPlayer(new RevalidationSyncPacket(id, regions), player);
        });
        // A stored task keeps its map even while it is not running, so only ids without a task are
        // removed.
        Set<UUID> removed = new ObjectLinkedOpenHashSet<>(missing);
        for (ITask task : TaskStorage.getGenStorage().getTaskEntries()) {
            removed.remove(task.getTaskId());
        }
        NetworkManager.INSTANCE.sendToPlayer(new RevalidationAnswerPacket(removed), player);
    }
}
