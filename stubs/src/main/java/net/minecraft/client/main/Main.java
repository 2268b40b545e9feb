// Stand-in for the host's start of the client (Minecraft's net.minecraft.client.main.Main with FML's loading): loads the mod on the
// client dist, opens a world on the integrated server with one player and reads console lines that act as that player.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mrcrayfish.configured.Configured;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class Main {
    public static final ForgeGui GUI = new ForgeGui();
    public static IntegratedServer server;
    public static ServerPlayer player;
    // Configured's part in the client, when --configured
    public static Configured configuredMod;
    private static volatile boolean running = true;
    private static boolean looping;

    // Usage: <world folder> [compiled mod classes, default target/classes] [--deop: the player is no op] [--configured: the Configured mod is present]
    public static void main(String[] args) throws Exception {
        List<String> flags = List.of(args);
        Minecraft mc = boot(Path.of(args[0]), Path.of(args.length > 1 && !args[1].startsWith("--") ? args[1] : "target/classes"), !flags.contains("--deop"), flags.contains("--configured"));
        server.runServer();
        looping = true;
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    String command = line.trim();
                    if (!command.isEmpty()) CompletableFuture.runAsync(() -> System.out.print(run(mc, command)), mc).exceptionally(e -> {
                        e.printStackTrace();
                        return null;
                    }).join();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            running = false;
        }, "Console");
        console.start();
        // The client's loop: 20 ticks a second on this thread, which runs the console's lines between ticks
        for (long next = System.currentTimeMillis(); running; next += 50) {
            mc.tick();
            Thread.sleep(Math.max(0, next + 50 - System.currentTimeMillis()));
        }
        server.m_7570_(true);
        System.exit(0);
    }

    // Loads the mod on the client dist and posts the mod-bus events, then starts the integrated server without its loop and joins the player
    public static Minecraft boot(Path world, Path classes, boolean op, boolean configured) throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft mc = new Minecraft(new File("."), new User(UUID.nameUUIDFromBytes("Player".getBytes()).toString()));
        if (configured) ModList.get().addLoaded("configured");
        if (Files.isDirectory(classes)) ModList.get().load(classes);
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterEvent(ForgeRegistries.Keys.COMMAND_ARGUMENT_TYPES, ForgeRegistries.COMMAND_ARGUMENT_TYPES));
        bus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        bus.post(new RegisterGuiOverlaysEvent(GUI));
        bus.post(new FMLLoadCompleteEvent());
        configuredMod = configured ? new Configured(classes) : null;
        server = new IntegratedServer(new LevelStorageSource.LevelStorageAccess(world), net.minecraft.server.Main.loadWorld(world));
        server.start();
        GameProfile profile = new GameProfile(UUID.fromString(mc.m_91094_().m_92545_()), "Player");
        if (op) server.m_6846_().ops.add(profile);
        player = new ServerPlayer(server.m_129783_(), profile);
        server.m_6846_().players.add(player);
        SimpleChannel.client = () -> player;
        SimpleChannel.serverThread = server;
        SimpleChannel.clientThread = mc;
        mc.f_91073_ = server.m_129783_();
        mc.f_91074_ = player;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(player));
        return mc;
    }

    // One console line, on the client thread; returns what it printed
    public static String run(Minecraft mc, String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Screen screen = mc.f_91080_;
        switch (words[0]) {
            case "key" -> {
                // A key by its letter or code; with a screen open the screen gets it
                int key = rest.length() == 1 ? Character.toUpperCase(rest.charAt(0)) : Integer.parseInt(rest);
                if (screen != null) {
                    screen.m_7933_(key, 0, 0);
                    break;
                }
                KeyMapping.set(key, true);
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
                KeyMapping.set(key, false);
            }
            case "click", "shiftclick" -> {
                // The first shown widget with that label, or the n-th with "label #n", as a frame drawn before the click shows them
                if (screen != null) draw(() -> screen.m_6305_(new PoseStack(), -1, -1, 0));
                int n = rest.matches(".* #\\d+") ? Integer.parseInt(rest.substring(rest.lastIndexOf('#') + 1)) : 1;
                String label = n > 1 || rest.endsWith(" #1") ? rest.substring(0, rest.lastIndexOf(" #")) : rest;
                for (AbstractWidget widget : screen == null ? List.<AbstractWidget>of() : screen.m_6702_()) {
                    if (widget.f_93624_ && widget.m_6035_().getString().equals(label) && --n == 0) {
                        Screen.shiftDown = words[0].equals("shiftclick");
                        boolean done = screen.m_6375_(widget.f_93620_ + 1, widget.f_93621_ + 1, 0);
                        Screen.shiftDown = false;
                        return done ? "" : "Not active: " + label + "\n";
                    }
                }
                return "No widget: " + label + "\n";
            }
            case "field" -> {
                // Clicks the n-th text field, which then takes what is typed
                AbstractWidget box = screen.m_6702_().stream().filter(EditBox.class::isInstance).toList().get(Integer.parseInt(rest) - 1);
                screen.m_6375_(box.f_93620_ + 1, box.f_93621_ + 1, 0);
            }
            case "type" -> rest.chars().forEach(c -> screen.m_5534_((char) c, 0));
            // The create-world screen, opened as the title menu opens it
            case "createworld" -> mc.m_91152_(new CreateWorldScreen());
            case "configured" -> {
                // Configured's config screen: the values, or "set <name> <value>"
                if (configuredMod == null) return "Unknown: " + line + "\n";
                if (!rest.startsWith("set ")) return configuredMod.list();
                return configuredMod.set(rest.substring(4, rest.lastIndexOf(' ')), rest.substring(rest.lastIndexOf(' ') + 1));
            }
            case "tick" -> {
                for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) mc.tick();
            }
            case "screen" -> {
                if (screen == null) return "No screen\n";
                List<String> lines = draw(() -> screen.m_6305_(new PoseStack(), -1, -1, 0));
                lines.add(0, screen.getClass().getSimpleName() + ": " + screen.m_96636_().getString());
                for (AbstractWidget widget : screen.m_6702_()) {
                    if (!widget.f_93623_ && widget.f_93624_) lines.add("(inactive) " + widget.m_6035_().getString());
                }
                return String.join("\n", lines) + "\n";
            }
            case "overlay" -> {
                return String.join("\n", draw(() -> GUI.render(new PoseStack(), 0))) + "\n";
            }
            default -> {
                // A chat command, as the player sends it: "/pregen ..."
                if (!line.startsWith("/")) return "Unknown: " + line + "\n";
                Runnable command = () -> server.runCommand(player.m_20203_(), line.substring(1));
                if (looping) CompletableFuture.runAsync(command, server).join();
                else command.run();
            }
        }
        return "";
    }

    // What the font is given while the drawing runs
    public static List<String> draw(Runnable drawing) {
        Font.DRAWN.clear();
        Font.DRAWN_Y.clear();
        drawing.run();
        return new ArrayList<>(Font.DRAWN);
    }
}
