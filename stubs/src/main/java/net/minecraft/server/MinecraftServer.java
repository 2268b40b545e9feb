// Stand-in for Minecraft 1.19.2's net.minecraft.server.MinecraftServer: only the members this mod calls.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.Util;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.commands.SetBlockCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.commands.WorldBorderCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.server.ServerLifecycleHooks;
import velrifen.base.mixins.common.server.MinecraftServerMixin;

public abstract class MinecraftServer implements Executor, CommandSource, MinecraftServerMixin {
    protected final LevelStorageSource.LevelStorageAccess storageSource;
    protected final WorldData worldData;
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    protected final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    protected final PlayerList playerList = new PlayerList();
    protected volatile long nextTickTime;
    protected volatile boolean isReady;
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private volatile boolean running = true;
    Thread serverThread;

    protected MinecraftServer(LevelStorageSource.LevelStorageAccess storageSource, WorldData worldData) {
        this.storageSource = storageSource;
        this.worldData = worldData;
    }

    @Override
    public void execute(Runnable task) {
        // Every task is queued for the server loop, even one handed in on the server thread
        // itself, where Minecraft's execute runs such a task at once.
        pendingTasks.add(task);
    }

    // Forge's order: commands come with the resources, then the levels, then the lifecycle events
    public void start() {
        ServerLifecycleHooks.currentServer = this;
        SetBlockCommand.m_214730_(commands);
        SummonCommand.m_138814_(commands);
        WorldBorderCommand.register(commands);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands, m_6982_() ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED));
        Registry<LevelStem> stems = worldData.m_5961_().m_204655_();
        for (ResourceLocation id : stems.m_6566_()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registry.f_122819_, id);
            levels.put(key, new ServerLevel(this, Util.m_183991_(), storageSource, worldData.m_5996_(), key, stems.m_6246_(ResourceKey.m_135785_(Registry.f_122820_, id)), null, false,
                    worldData.m_5961_().m_64619_(), List.of(), true));
        }
        // As vanilla, the other levels follow the overworld's border
        WorldBorder border = levels.get(Level.f_46428_).m_6857_();
        for (ServerLevel level : levels.values()) {
            if (level.m_6857_() != border) border.m_61929_(new BorderChangeListener.DelegateBorderChangeListener(level.m_6857_()));
        }
        for (ServerLevel level : levels.values()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
        isReady = true;
    }

    // 20 ticks a second on the server thread, running queued tasks while it waits; a failure stops the server
    public void runServer() {
        serverThread = new Thread(() -> {
            try {
                nextTickTime = Util.m_137550_();
                while (running) {
                    if (Util.m_137550_() < nextTickTime) {
                        Runnable task = pendingTasks.poll();
                        if (task == null) Thread.sleep(1);
                        else runTask(task);
                        continue;
                    }
                    nextTickTime = Math.max(nextTickTime + 50, Util.m_137550_() - 2000);
                    tickServer();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                stopServer();
            }
        }, "Server thread");
        serverThread.start();
    }

    public void tickServer() {
        for (int n = pendingTasks.size(); n > 0; n--) runTask(pendingTasks.poll());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    private static void runTask(Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ends the loop; the server thread then stops the server
    public void m_7570_(boolean wait) throws InterruptedException {
        running = false;
        if (wait && serverThread != null && serverThread != Thread.currentThread()) serverThread.join();
    }

    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : levels.values()) {
            level.m_8643_(null, true, false);
            try {
                level.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ServerLifecycleHooks.currentServer = null;
    }

    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, 4, this, m_129783_(), null, "Server");
    }

    // As Commands.performCommand: a failure is told to the source
    public int runCommand(CommandSourceStack source, String line) {
        try {
            return commands.execute(line, source);
        } catch (Exception e) {
            // The failure text is the exception's own message, or the word null when it has none,
            // for any exception; Minecraft's performCommand sends a syntax error's message with
            // its context and a translated command.failed text for other exceptions.
            source.m_81352_(Component.m_237113_(String.valueOf(e.getMessage())));
            return 0;
        }
    }

    public boolean m_6983_() {
        return false;
    }

    // The console prints what is sent to it
    @Override
    public void m_213846_(Component message) {
        // Printed to standard output here, where Minecraft's server writes system messages to its
        // log.
        System.out.println(message.getString());
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return true;
    }

    public int m_18696_() {
        return pendingTasks.size();
    }

    public abstract boolean m_6982_();

    public boolean m_129792_() {
        return !m_6982_();
    }

    public boolean m_129920_() {
        return isReady;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public int m_7416_() {
        return playerList.players.size();
    }

    public WorldData m_129910_() {
        return worldData;
    }

    public Path m_129843_(LevelResource resource) {
        return storageSource.m_78283_(resource);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public Set<ResourceKey<Level>> m_129784_() {
        return levels.keySet();
    }

    public Map<ResourceKey<Level>, ServerLevel> forgeGetWorldMap() {
        return levels;
    }

    // The levels are read from the map itself, so there is no cached copy to refresh
    public void markWorldsDirty() {
    }

    @Override
    public LevelStorageSource.LevelStorageAccess getCurrentSave() {
        return storageSource;
    }

    @Override
    public void setServerTime(long time) {
        nextTickTime = time;
    }
}
