/*
 * Bootstraps the mod. The constructor sets up config, supporters, plugins, networking and
 * tracking, and hooks event listeners onto both the mod bus and the game bus. When the server
 * starts, it may raise a dedicated server's tick watchdog, warn about single-core JVMs, and switch
 * off synchronous chunk writes unless disk protection is disabled. Pregeneration commands and,
 * when enabled, their two custom argument types are registered from the bus events. canDoAction
 * gates players on a check made against the running server.
 */
package velrifen;

import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.dedicated.DedicatedServerProperties;
import net.minecraft.server.dedicated.DedicatedServerSettings;
import net.minecraft.server.dedicated.Settings;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import velrifen.base.mixins.common.server.DedicatedServerMixin;
import velrifen.base.mixins.common.server.ServerPropertiesMixin;
import velrifen.client.ClientHandler;
import velrifen.client.info.IProcessorInfo;
import velrifen.common.commands.PregenCommand;
import velrifen.common.commands.arguments.CenterArgument;
import velrifen.common.commands.arguments.RadiusArgument;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.MiniMapStorage;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.DimensionManager;
import velrifen.common.manager.SeedManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.NetworkManager;
import velrifen.common.structures.StructureManager;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.utils.config.FileSystemWatcher;
import velrifen.common.utils.plugins.PluginLoader;

@Mod("chunkpregen")
public class ChunkVelrifen {

    /**
     * Set once, at the start of the constructor.
     */
    public static ChunkVelrifen INSTANCE;
    public static Logger LOGGER = LogManager.getLogger("Chunk Velrifen");
    /**
     * Shared worker pool. Its core size is zero, so idle workers exit after one second.
     */
    public static final ExecutorService CHUNK_PROCESS_QUEUE = new ThreadPoolExecutor(0, Runtime.getRuntime().availableProcessors(), 1L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    /**
     * Logged by onServerStart on dedicated servers when the JVM reports at most one processor and
     * showDockerWarning is true.
     */
    public static final String DOCKER_WARNING = "It was detected that the JVM can only see a single Core on this Server. This can have serious Performance implications.\n" +
            "If you are running this server in a Docker Container please make sure you enable multithreading in it.\n" +
            "Which you can by setting the \"--cpuset-cpus=0,1,2\" argument in your Docker Container. Each Number defines which core specific core should be used, though \"--cpuset-cpus=0-3\" can be used for ranges.\n" +
            "More info can be found here: https://docs.docker.com/config/containers/resource_constraints/#configure-the-default-cfs-scheduler";
    public static final FileSystemWatcher FILE_WATCHER = new FileSystemWatcher();
    public static final PluginLoader PLUGINS = new PluginLoader();

    public ChunkVelrifen() {
        // INSTANCE is set first so that anything the rest of the constructor starts can already
        // reach it.
        INSTANCE = this;
        final IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.register(this);
        // Config has to be ready before the registry and server events fire, because onLoaded and
        // onServerStart read its entries. Its init also sets up and loads PLUGINS.
        PregenConfig.INSTANCE.init();
        SupporterManager.init();
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(FILE_WATCHER);
        MinecraftForge.EVENT_BUS.register(StructureManager.INSTANCE);
        MinecraftForge.EVENT_BUS.register(MiniMapStorage.INSTANCE);
        MinecraftForge.EVENT_BUS.register(ClientHandler.INSTANCE);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStart);
        MinecraftForge.EVENT_BUS.addListener(this::onCommandLoad);
        MinecraftForge.EVENT_BUS.addListener(DimensionManager.INSTANCE::onServerStarting);
        MinecraftForge.EVENT_BUS.addListener(SeedManager.INSTANCE::onServerStopping);
        ITask.init();
        IDeletionTask.init();
        IProcessorInfo.init();
        NetworkManager.INSTANCE.init();
        ServerTracker.INSTANCE.init();
        // The client-side mod-bus hooks are added only on a physical client.
        if (FMLEnvironment.dist.isClient()) {
            ClientHandler.INSTANCE.addFunctions(bus);
        }
        // The version predicate returns true for any pair of inputs, so this side accepts any
        // remote version of the mod.
        ModLoadingContext.get().registerExtensionPoint(IExtensionPoint.DisplayTest.class, () -> new IExtensionPoint.DisplayTest(() -> "OHNOES\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31", (a, b) -> true));
    }

    /**
     * Expects a running server. The answer comes from a lookup on the current server's
     * player-related data using the player's profile.
     */
    public static boolean canDoAction(Player player) {
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11303_(player.m_36316_());
    }

    @SubscribeEvent
    public void onLoaded(RegisterEvent event) {
        // RegisterEvent fires once per registry, so this filters for the command argument type
        // registry only.
        if (event.getRegistryKey().equals(ForgeRegistries.Keys.COMMAND_ARGUMENT_TYPES)) {
            // Registers on every client, but on a dedicated server only when Advanced Commands is
            // on. Clients without the mod would then not know the "pregen_coord" and
            // "pregen_radius" types.
            if (FMLEnvironment.dist.isClient() || PregenConfig.INSTANCE.advancedArguments.get()) {
                event.getForgeRegistry().register("pregen_coord", ArgumentTypeInfos.registerByClass(CenterArgument.class, SingletonArgumentInfo.m_235451_(CenterArgument::center)));
                event.getForgeRegistry().register("pregen_radius", ArgumentTypeInfos.registerByClass(RadiusArgument.class, SingletonArgumentInfo.m_235451_(RadiusArgument::integer)));
            }
        }
    }

    @SubscribeEvent
    public void onLoadComplete(FMLLoadCompleteEvent event) {
        // Runs after all mods have finished loading.
        ServerManager.INSTANCE.init();
    }

    public void onServerStart(ServerStartingEvent event) {
        // 600000 ms equals TimeUnit.MINUTES.toMillis(10), the value written below. The upgrade
        // happens only when the current value is lower.
        if (!PregenConfig.INSTANCE.disableWatchDogOverride.get()) {
            if (event.getServer().m_6982_() && event.getServer() instanceof DedicatedServer) {
                DedicatedServerSettings provider = ((DedicatedServerMixin) event.getServer()).getSettingsProvider();
                if (provider != null && provider.m_139777_().f_139712_ < 600000L) {
                    // The replacement settings are rebuilt from server.properties in the working
                    // directory. Only max-tick-time is overwritten, so every other entry keeps its
                    // value from the file.
                    provider.m_139778_(settings -> {
                        Properties props = Settings.m_139839_(Paths.get("server.properties"));
                        props.put("max-tick-time", Long.toString(TimeUnit.MINUTES.toMillis(10)));
                        return new DedicatedServerProperties(props);
                    });
                    LOGGER.info("Upgraded Server Watchdog time from 1 Minute to 10 Minutes to ensure Heavy ModPacks do not crash due to lag");
                }
            }
        }
        if (event.getServer() instanceof DedicatedServer) {
            // Single-core check. It can be silenced with Show Docker Warning.
            if (Runtime.getRuntime().availableProcessors() <= 1 && PregenConfig.INSTANCE.showDockerWarning.get()) {
                LOGGER.error(DOCKER_WARNING);
            }
        }
        // With Disable Disk Protection set, the synchronous chunk write setting is left as it is
        // on both server types.
        if (PregenConfig.INSTANCE.disableDiskProtection.get()) {
            return;
        }
        if (event.getServer() instanceof DedicatedServer) {
            ((ServerPropertiesMixin) ((DedicatedServerMixin) event.getServer()).getSettingsProvider().m_139777_()).setSyncChunkWrites(false);
        } else if (event.getServer() instanceof IntegratedServer) {
            // An integrated server only exists on a physical client, which is why the
            // @OnlyIn(CLIENT) method can be reached here.
            fixClient();
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void fixClient() {
        // Turns off a flag in the client's options object.
        Minecraft.m_91087_().f_91066_.f_92076_ = false;
    }

    public void onCommandLoad(RegisterCommandsEvent event) {
        // The second argument is true for any command selection other than DEDICATED, for example
        // an integrated server.
        PregenCommand.registerCommand(event.getDispatcher(), event.getCommandSelection() != Commands.CommandSelection.DEDICATED);
    }
}
