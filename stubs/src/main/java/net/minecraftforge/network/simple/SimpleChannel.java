// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: client and server share this process, so a message is
// encoded to bytes behind its id byte and decoded into a new instance on the receiving side.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Unlike Forge's channel, nothing crosses a network: send encodes and then decodes at once in this
 * process, drops the message when client gives null, and for PLAYER delivers only when the target
 * is that client's player; a decoder returning null skips the handler.
 */
public class SimpleChannel {
    // Set by the start: the ServerPlayer standing for this process's client (null: no client), and each side's main thread.
    public static volatile Supplier<ServerPlayer> client = () -> null;
    public static volatile Executor serverThread;
    public static volatile Executor clientThread;

    private final Map<Class<?>, Message<?>> byClass = new ConcurrentHashMap<>();
    private final Message<?>[] byIndex = new Message<?>[256];

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byIndex[index] = message;
        byClass.put(type, message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        byte[] bytes = encode(msg);
        ServerPlayer player = client.get();
        if (player == null) {
            return;
        }
        if (target.distributor() == PacketDistributor.SERVER) {
            receive(bytes, new NetworkEvent.Context(player, serverThread));
        } else if (target.distributor() == PacketDistributor.ALL || target.target().get() == player) {
            receive(bytes, new NetworkEvent.Context(null, clientThread));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M msg) {
        Message<M> message = (Message<M>) byClass.get(msg.getClass());
        if (message == null) {
            throw new IllegalArgumentException("Invalid message " + msg.getClass().getName());
        }
        ByteBuf buffer = Unpooled.buffer();
        buffer.writeByte(message.index);
        message.encoder.accept(msg, new FriendlyByteBuf(buffer));
        return ByteBufUtil.getBytes(buffer);
    }

    private void receive(byte[] bytes, NetworkEvent.Context context) {
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        byIndex[buffer.readUnsignedByte()].handle(new FriendlyByteBuf(buffer), context);
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void handle(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M msg = decoder.apply(buffer);
            if (msg != null) {
                handler.accept(msg, () -> context);
            }
        }
    }
}
