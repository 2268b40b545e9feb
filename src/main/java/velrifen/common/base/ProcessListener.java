package velrifen.common.base;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Someone who gets the messages of running tasks: a player by UUID, or the console for null.
 */
public class ProcessListener {

    /**
     * Stands for the preview screen, which starts tasks that keep their own owner.
     */
    public static final ProcessListener PREVIEW = new ProcessListener(new UUID(0L, 0L));

    final UUID owner;

    ProcessListener(UUID owner) {
        this.owner = owner;
    }

    public static ProcessListener create(UUID owner) {
        return new ProcessListener(owner);
    }

    public UUID getOwner() {
        return this.owner;
    }

    public void sendMessage(MinecraftServer server, Component text) {
        if (this.owner == null) {
            server.m_213846_(text);
            return;
        }
        // Players that are offline miss the message.
        ServerPlayer player = server.m_6846_().m_11259_(this.owner);
        if (player != null) {
            player.m_213846_(text);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProcessListener && Objects.equals(this.owner, ((ProcessListener) obj).owner);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.owner);
    }
}
