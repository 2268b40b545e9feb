/*
 * Defines and holds every setting of the mod as typed entries on one shared instance. init builds
 * a "base" config tree with Common, Client and Plugins sections, attaches an entry with its
 * default and bounds to each field, and lets the plugin loader add its own section and receive the
 * load event. Only after that is the handler initialised. The fields stay null until init has run,
 * and save needs the handler that init creates.
 */
package velrifen;

import net.minecraftforge.fml.loading.FMLEnvironment;

import velrifen.base.api.Align;
import velrifen.common.utils.config.Config;
import velrifen.common.utils.config.ConfigEntry;
import velrifen.common.utils.config.ConfigHandler;
import velrifen.common.utils.config.ConfigSection;
import velrifen.common.utils.config.impl.PregenOverlay;
import velrifen.common.utils.misc.Lod;
import velrifen.common.utils.plugins.IPlugin;

public class PregenConfig {

    /**
     * The private constructor makes this the only instance. ChunkVelrifen calls init on it during
     * mod construction.
     */
    public static final PregenConfig INSTANCE = new PregenConfig();
    // Logs each minimap update sent to a player.
    public static boolean LOG_INFO = false;
    /**
     * Created in init, so save before init has nothing to write through.
     */
    ConfigHandler handler;
    public ConfigEntry.IntValue threadingRule;

    public ConfigEntry.IntValue playerLimit;
    public ConfigEntry.IntValue deletionTimeLimit;

    public ConfigEntry.BoolValue threadScheduler;

    public ConfigEntry.BoolValue autoRestart;

    public ConfigEntry.BoolValue disableDiskProtection;
    public ConfigEntry.BoolValue disableWatchDogOverride;
    public ConfigEntry.BoolValue disableMemoryLeakFix;
    public ConfigEntry.BoolValue advancedArguments;
    public ConfigEntry.BoolValue showDockerWarning;

    public ConfigEntry.BoolValue enableMemoryProtector;
    public ConfigEntry.IntValue requiredFreeMemory;
    public PregenOverlay pregenOverlay = new PregenOverlay();

    public ConfigEntry.BoolValue info;
    public ConfigEntry.BoolValue updateSupporters;
    public ConfigEntry.EnumValue<Lod> miniMapLod;

    public ConfigEntry.BoolValue trackerOverlay;
    public ConfigEntry.DoubleValue trackerZoom;
    public ConfigEntry.EnumValue<Align> trackerHAlign;
    public ConfigEntry.EnumValue<Align> trackerVAlign;
    public ConfigEntry.StringValue detailDimension;

    /**
     * Entries are built in init, not here.
     */
    private PregenConfig() {
    }

    public void init() {
        Config config = new Config("base");
        this.handler = new ConfigHandler("pregen", config, true);
        ConfigSection common = config.add("Common");
        ConfigSection commands = common.addSubSection("Commands");
        // The default depends on the side: true on a physical client, false on a dedicated server.
        // This matches ChunkVelrifen.onLoaded, which registers the custom arguments on every
        // client anyway.
        this.advancedArguments = commands.addBool("Advanced Commands", FMLEnvironment.dist.isClient(), "Defines if better command arguments should be used that support Autocompletion better.", "When enabled it requires the mod to be installed on the client too");
        ConfigSection gen = common.addSubSection("Generator");
        // Allowed range is 0 to 5. By its description, the default 2 gives one dimension per 10 -
        // (2*2) = 6 CPU threads, and 5 would reach 10 - 10 = 0.
        this.threadingRule = gen.addInt("Threading Rule", 2, "Defines how many dimensions can be generated based on how many threads the CPU has.", "This is done due to how many threads mc takes, on average 6-8 can be required", "0: 1 Dimension generator no matter the CPU threads", "1>=: 1 Dimension per 10 - (configValue*2) the CPU threads").setRange(0, 5);
        this.threadScheduler = gen.addBool("Advanced Thread Scheduler", false, "Defines if the Terrain & Post processing step should be split from each other.", "This is done because Terrain gen is usually (not anymore) faster then Post Processing", "Allowing the CPU to do more work and less waiting.");
        // setMin(-1) makes -1, which is also the default, the lowest value accepted.
        this.playerLimit = gen.addInt("Player Limit", -1, "Define if the velrifen should be paused if the player amount is reached").setMin(-1);
        this.autoRestart = gen.addBool("Auto Restart", false, "Defines if the Velrifen should auto continue if the server restarts for any reason.", "This doesn't automatically restart the game");
        ConfigSection deletion = common.addSubSection("Deleter");
        // Milliseconds per tick, kept between 1 and 1000. The default is 10.
        this.deletionTimeLimit = deletion.addInt("Deletion Time", 10, "Defines how many Milliseconds per tic the Deletor has to do it's work."). setRange(1, 1000);
        ConfigSection tweaks = common.addSubSection("Tweaks");
        // Read by ChunkVelrifen.onServerStart. True makes it return before chunk writes are made
        // asynchronous.
        this.disableDiskProtection = tweaks.addBool("Disable Disk Protection", false, "Defines if a Small change that minecraft added to chunk writing should be not fixed.", "Said change simply ensures that everything is written in sync to disk.", "This may lead to less chunk corruption.", "Chunk Pregen disables this change due to how much more it strains the storage the data is written to.", "To the Point where damaging your hardware isn't out of the question", "1.12 and older ran without this small change and world corruption wasn't an issue to begin.", "Setting this to \"True\", will remove the disabling of the setting. Do it at your own risk");
        // Read by ChunkVelrifen.onServerStart. True skips raising max-tick-time to 10 minutes.
        this.disableWatchDogOverride = tweaks.addBool("Disable Watchdog Override", false, "Defines if the Watchdog override should be disabled", "Said override increases the to much lag time from 60 seconds to 10 minutes.", "While for vanilla it isn't nessesary for modded this still is.", "This reduces the amount of crashes due to worldgen lag and ensures that there is still a fail safe present");
        this.disableMemoryLeakFix = tweaks.addBool("Disable Poi Memory Leak Fix", false, "Disables a Fix that prevents Minecraft from leaking Memory with the Points of Interest system", "This fix is incompatible with Lithium and Lithium Ports and can be fixed by disabling the \"ai.poi\" section in their Mixin Configs or by disabling this", "When this is disabled your Maximum Pregeneration Radius is a lot smaller due to the memory leaks. So if you plan larger scale pregenerations this fix shouldn't be disabled");
        this.showDockerWarning = tweaks.addBool("Show Docker Warning", true, "Defines if Chunk Pregen should throw warnings if it discovers a badly configured Docker Container that would lead to lag issues");
        this.enableMemoryProtector = tweaks.addBool("Enable Memory Protector", true, "Defines if the Memory Protector should be enabled", "If your Game runs out of Ram during Pregen. Instead of causing World Corruption the Velrifen then will instead save the game and Kill the Process", "Then when the game restarted it will continue with fresh free ram.", "This is not nessesary for every pregeneration, but if you do a large one that takes days and you have world corruption that is the last thing you want!");
        // The value is held at 32 or above. The default is 384.
        this.requiredFreeMemory = tweaks.addInt("Required Free Memory", 384, "How low the free memory for 30 second should be before the trigger kicks in.").setMin(32);
        // Set back to false once the list was fetched.
        this.updateSupporters = common.addBool("Update Supporters", false, "Defines if the Supporter List should be downloaded again on the next start");
        ConfigSection client = config.add("Client");
        this.info = client.addBool("Info Trigger", true);
        this.miniMapLod = client.addEnum("MiniMap Detail", Lod.AUTO, Lod.class, "Defines the Level of Detail of the MiniMap", "AUTO picks it from the Radius of the Task");
        ConfigSection tracker = client.addSubSection("Tracker Overlay");
        this.trackerOverlay = tracker.addBool("isEnabled", false, "Defines if the Tracker Overlay is enabled");
        this.trackerHAlign = tracker.addEnum("Horizontal Alignment", Align.END, Align.class, "Defines the Horizontal Alignment of the Overlay");
        this.trackerVAlign = tracker.addEnum("Vertical Alignment", Align.START, Align.class, "Defines the Vertical Alignment of the Overlay");
        // Zoom is kept between 0.1 and 100.
        this.trackerZoom = tracker.addDouble("Zoom", 1.0, "Defines the zoom of the Overlay").setRange(0.1, 100);
        // Stored as a plain string. Nothing here checks that the ID names a real dimension.
        this.detailDimension = tracker.addString("Detail Dimension", "minecraft:overworld", "Defines the Dimension the detailed Info is shown for");
        // The overlay adds its own entries under a client subsection. The arguments are passed
        // through as they stand.
        this.pregenOverlay.init(client.addSubSection("Pregen Overlay"), true, Align.START, Align.START, 1.0);
        ConfigSection plugins = config.add("Plugins");
        // Plugins get their own top-level section and the load event before handler.init runs, so
        // their entries exist when the handler processes the config.
        ChunkVelrifen.PLUGINS.init(plugins);
        ChunkVelrifen.PLUGINS.fireEvent(IPlugin::load);
        // Must stay last so that every section and entry above, plugin ones included, is already
        // registered.
        this.handler.init();
    }

    public void save() {
        // Delegates to the handler and relies on init having run first.
        this.handler.save();
    }

}
