// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: the server, all players, or one player.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * Only three of Forge's targets: SERVER, ALL and PLAYER.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget noArg() {
        return new PacketTarget(this, () -> null);
    }

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(this, target);
    }

    public record PacketTarget(PacketDistributor<?> distributor, Supplier<?> target) {
    }
}
