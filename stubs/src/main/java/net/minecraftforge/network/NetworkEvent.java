// Stand-in for Forge's net.minecraftforge.network.NetworkEvent: the context a received message is handled in.
package net.minecraftforge.network;

import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private final Executor mainThread;

        public Context(ServerPlayer sender, Executor mainThread) {
            this.sender = sender;
            this.mainThread = mainThread;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void enqueueWork(Runnable work) {
            if (mainThread == null) {
                work.run();
            } else {
                mainThread.execute(work);
            }
        }

        public void setPacketHandled(boolean handled) {
            // Nothing here answers an unhandled message, so there is nothing to record.
        }
    }
}
