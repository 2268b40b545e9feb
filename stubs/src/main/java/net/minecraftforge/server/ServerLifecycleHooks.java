// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks: the running server, set by the server stand-in, and the exit hook.
package net.minecraftforge.server;

import java.util.function.IntConsumer;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    public static volatile MinecraftServer currentServer;
    // Tests replace this to see an exit without ending the JVM.
    public static IntConsumer exit = System::exit;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void handleExit(int code) {
        exit.accept(code);
    }
}
