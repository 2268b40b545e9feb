/*
 * Sets up one shared Forge network channel, gives each packet class a fixed numeric id, and routes
 * all sending and receiving through the IPregenPacket interface. Outgoing packets are serialized
 * by their own write method. Incoming bytes are turned back into a fresh instance from a supplier
 * and its read method, then handed to process along with the player they concern. The channel
 * field is set only by init, so init must run once before any register or send call, and both
 * sides must register the same id for each class.
 */
package velrifen.common.networking;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import velrifen.common.networking.chunk.ChunkInfoAnswer;
import velrifen.common.networking.chunk.ChunkInfoRequest;
import velrifen.common.networking.chunk.ChunkTPAction;
import velrifen.common.networking.chunk.ChunkTypeRemovalRequest;
import velrifen.common.networking.chunk.ChunkTypeRequest;
import velrifen.common.networking.command.ActionPacket;
import velrifen.common.networking.command.DeletionPacket;
import velrifen.common.networking.command.GenTaskListAnswer;
import velrifen.common.networking.command.GenerationPacket;
import velrifen.common.networking.command.RemoveTaskListAnswer;
import velrifen.common.networking.command.RemoveTaskPacket;
import velrifen.common.networking.command.SyncAnswerPacket;
import velrifen.common.networking.command.SyncRequestPacket;
import velrifen.common.networking.command.TaskListRequest;
import velrifen.common.networking.dimrequests.DimensionInfoAnswer;
import velrifen.common.networking.dimrequests.DimensionInfoRequest;
import velrifen.common.networking.minimap.lifecycle.InfoAnswerPacket;
import velrifen.common.networking.minimap.lifecycle.InfoRequestPacket;
import velrifen.common.networking.minimap.update.UpdateAnswerPacket;
import velrifen.common.networking.minimap.update.UpdateRequestPacket;
import velrifen.common.networking.minimap.validation.RevalidationAnswerPacket;
import velrifen.common.networking.minimap.validation.RevalidationRequestPacket;
import velrifen.common.networking.minimap.validation.RevalidationSyncPacket;
import velrifen.common.networking.permission.PermissionAnswer;
import velrifen.common.networking.permission.PermissionRequest;
import velrifen.common.networking.processing.ProcessorInfoAnswer;
import velrifen.common.networking.processing.ProcessorInfoRequest;
import velrifen.common.networking.retrogen.RetrogenChangeAnswer;
import velrifen.common.networking.retrogen.RetrogenChangeRequest;
import velrifen.common.networking.retrogen.RetrogenSyncAnswer;
import velrifen.common.networking.retrogen.RetrogenSyncRequest;
import velrifen.common.networking.tracking.TrackerInfoAnswer;
import velrifen.common.networking.tracking.TrackerInfoRequest;
import velrifen.common.networking.typeRequest.TypeInfoAnswer;
import velrifen.common.networking.typeRequest.TypeInfoRequest;
import velrifen.common.networking.typeRequest.TypeRemovalRequest;
import velrifen.common.utils.config.networking.SyncConfigPacket;

public class NetworkManager {

    /**
     * Single shared instance, so every caller sends over the one channel built in init.
     */
    public static final NetworkManager INSTANCE = new NetworkManager();

    /**
     * Null until init runs; registerPacket and every send method dereference it.
     */
    SimpleChannel channel;

    public void init() {
        // The protocol version is always "default" and both version predicates accept anything, so
        // a client and server are never refused over a version mismatch.
        this.channel = NetworkRegistry.newSimpleChannel(new ResourceLocation("chunkpregen", "networking"), () -> "default", version -> true, version -> true);

        // Ids 1 to 37 are each used once and grouped by feature. The id written on the wire
        // selects the decoder on the other side, so changing or reordering an id breaks
        // communication with any peer that still uses the old numbering.
        this.registerPacket(1, ProcessorInfoRequest.class, ProcessorInfoRequest::new);
        this.registerPacket(2, ProcessorInfoAnswer.class, ProcessorInfoAnswer::new);

        this.registerPacket(3, TrackerInfoRequest.class, TrackerInfoRequest::new);
        this.registerPacket(4, TrackerInfoAnswer.class, TrackerInfoAnswer::new);

        this.registerPacket(5, RetrogenChangeRequest.class, RetrogenChangeRequest::new);
        this.registerPacket(6, RetrogenChangeAnswer.class, RetrogenChangeAnswer::new);
        this.registerPacket(7, RetrogenSyncRequest.class, RetrogenSyncRequest::new);
        this.registerPacket(8, RetrogenSyncAnswer.class, RetrogenSyncAnswer::new);

        this.registerPacket(9, DimensionInfoRequest.class, DimensionInfoRequest::new);
        this.registerPacket(10, DimensionInfoAnswer.class, DimensionInfoAnswer::new);
        this.registerPacket(11, TypeInfoRequest.class, TypeInfoRequest::new);
        this.registerPacket(12, TypeInfoAnswer.class, TypeInfoAnswer::new);
        this.registerPacket(13, TypeRemovalRequest.class, TypeRemovalRequest::new);

        this.registerPacket(14, ChunkInfoRequest.class, ChunkInfoRequest::new);
        this.registerPacket(15, ChunkInfoAnswer.class, ChunkInfoAnswer::new);
        this.registerPacket(16, ChunkTypeRequest.class, ChunkTypeRequest::new);
        this.registerPacket(17, ChunkTPAction.class, ChunkTPAction::new);
        this.registerPacket(18, ChunkTypeRemovalRequest.class, ChunkTypeRemovalRequest::new);

        this.registerPacket(19, GenerationPacket.class, GenerationPacket::new);
        this.registerPacket(20, DeletionPacket.class, DeletionPacket::new);
        this.registerPacket(21, RemoveTaskPacket.class, RemoveTaskPacket::new);
        this.registerPacket(22, TaskListRequest.class, TaskListRequest::new);
        this.registerPacket(23, GenTaskListAnswer.class, GenTaskListAnswer::new);
        this.registerPacket(24, RemoveTaskListAnswer.class, RemoveTaskListAnswer::new);

        this.registerPacket(25, SyncRequestPacket.class, SyncRequestPacket::new);
        this.registerPacket(26, SyncAnswerPacket.class, SyncAnswerPacket::new);
        this.registerPacket(27, ActionPacket.class, ActionPacket::new);

        this.registerPacket(28, PermissionRequest.class, PermissionRequest::new);
        this.registerPacket(29, PermissionAnswer.class, PermissionAnswer::new);

        this.registerPacket(30, InfoRequestPacket.class, InfoRequestPacket::new);
        this.registerPacket(31, InfoAnswerPacket.class, InfoAnswerPacket::new);
        this.registerPacket(32, UpdateRequestPacket.class, UpdateRequestPacket::new);
        this.registerPacket(33, UpdateAnswerPacket.class, UpdateAnswerPacket::new);

        this.registerPacket(34, RevalidationRequestPacket.class, RevalidationRequestPacket::new);
        this.registerPacket(35, RevalidationAnswerPacket.class, RevalidationAnswerPacket::new);
        this.registerPacket(36, RevalidationSyncPacket.class, RevalidationSyncPacket::new);

        this.registerPacket(37, SyncConfigPacket.class, SyncConfigPacket::new);
    }

    public <T extends IPregenPacket> void registerPacket(int index, Class<T> packet, Supplier<T> creator) {
        // Every packet shares the same encoder, decoder and handler. The decoder lambda captures
        // creator, so each received message gets a new instance of the right class to fill.
        this.channel.registerMessage(index, packet, this::writePacket, buffer -> this.readPacket(buffer, creator), this::handlePacket);
    }

    protected void writePacket(IPregenPacket packet, FriendlyByteBuf buffer) {
        // Write errors are printed and swallowed, so a failing packet may go out with only part of
        // its data written.
        try{
            packet.write(buffer);
        }catch (Exception e) {
            e.printStackTrace();//NOSONAR
        }
    }

    protected <T extends IPregenPacket> T readPacket(FriendlyByteBuf buffer, Supplier<T> creator) {
        try {
            // On any failure the packet is dropped by returning null instead of rethrowing. That
            // null then reaches handlePacket, where the first call on it throws and is caught and
            // printed there.
            T packet = creator.get();
            packet.read(buffer);
            return packet;
        } catch (Exception e) {
            e.printStackTrace();//NOSONAR
            return null;
        }
    }

    protected void handlePacket(IPregenPacket packet, Supplier<NetworkEvent.Context> provider) {
        try{
            NetworkEvent.Context context = provider.get();
            // The player is resolved here, on the receiving thread, before any work is queued, so
            // a deferred process call uses the player found when the packet arrived.
            Player player = this.getPlayer(context);
            // Packets that report needing the main thread are queued onto the game thread. All
            // others run at once on the network thread, alongside the game thread.
            if(packet.requiresMainThread()) {
                context.enqueueWork(() -> packet.process(player));
            }else packet.process(player);
            // Marked handled right after queueing, before a deferred process has run. If an inline
            // process throws, this line is skipped and the error is only printed.
            context.setPacketHandled(true);
        }catch (Exception e) {
            e.printStackTrace();//NOSONAR
        }
    }

    protected Player getPlayer(NetworkEvent.Context context) {
        // The sender is set for packets that came from a client, so on the server this is the
        // sending player. On the client there is no sender, and the local player is used instead.
        Player entity = context.getSender();
        if(entity != null)return entity;
        return this.getClientPlayer();
    }

    /**
     * Client-only, and reached only when the context has no sender, as for packets arriving at the
     * client; returns the player held by the Minecraft client instance.
     */
    @OnlyIn(Dist.CLIENT)
    protected Player getClientPlayer() {
        return Minecraft.m_91087_().f_91074_;
    }

    /**
     * Sends from the client over its connection to the server.
     */
    public void sendToServer(IPregenPacket packet) {
        this.channel.send(PacketDistributor.SERVER.noArg(), packet);
    }

    public void sendToAllPlayers(IPregenPacket packet) {
        // The ALL target delivers to every player connected to the server.
        this.channel.send(PacketDistributor.ALL.noArg(), packet);
    }

    public void sendToPlayer(IPregenPacket packet, Player player) {
        // Only a ServerPlayer has a connection to send on, and the supplier just returns the given
        // player. Any other Player, such as a client-side one, is rejected with an exception
        // rather than ignored.
        if(player instanceof ServerPlayer)this.channel.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player), packet);
        else {
            throw new RuntimeException("Sending a Packet to a Player from client is not allowed");
        }
    }

}
