// Stand-in for the host's start of a dedicated server (Minecraft's net.minecraft.server.Main with FML's loading): loads the mod, starts the server on a world folder and reads console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.dedicated.DedicatedServerSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class Main {
    // Usage: <world folder> [compiled mod classes, default target/classes]
    public static void main(String[] args) throws Exception {
        DedicatedServer server = boot(Path.of(args[0]), Path.of(args.length > 1 ? args[1] : "target/classes"));
        server.runServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The line stop, after trimming, ends this loop without being dispatched, where
        // Minecraft's dedicated console hands it to the stop command; the server is then halted,
        // its thread waited for, and the process exits.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) run(server, line.trim());
        }
        server.m_7570_(true);
        System.exit(0);
    }

    private static boolean modLoaded;

    // Sets the dist, loads the mod from its classes and posts the mod-bus events, once a process; then starts the server without its loop
    public static DedicatedServer boot(Path world, Path classes) throws Exception {
        if (!modLoaded) {
            modLoaded = true;
            FMLEnvironment.dist = Dist.DEDICATED_SERVER;
            if (Files.isDirectory(classes)) ModList.get().load(classes);
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(ForgeRegistries.Keys.COMMAND_ARGUMENT_TYPES, ForgeRegistries.COMMAND_ARGUMENT_TYPES));
            FMLJavaModLoadingContext.get().getModEventBus().post(new FMLLoadCompleteEvent());
        }
        Path properties = Path.of("server.properties");
        if (!Files.exists(properties)) Files.writeString(properties, "max-tick-time=60000\nsync-chunk-writes=true\n");
        DedicatedServer server = new DedicatedServer(new LevelStorageSource.LevelStorageAccess(world), loadWorld(world), new DedicatedServerSettings(properties));
        server.start();
        return server;
    }

    // A console line, run on the server thread while its loop runs, else at once
    public static void run(MinecraftServer server, String line) {
        Runnable command = () -> server.runCommand(server.m_129893_(), line);
        if (server.serverThread != null && server.serverThread.isAlive()) {
            CompletableFuture.runAsync(command, server).join();
        } else {
            command.run();
        }
    }

    // The three vanilla dimensions with the plain generator; the seed is kept in level.dat
    public static WorldData loadWorld(Path world) throws Exception {
        File file = world.resolve("level.dat").toFile();
        long seed;
        if (file.exists()) {
            // The seed is read from and written to Data.seed, where Minecraft's level.dat keeps it
            // inside Data's WorldGenSettings; a missing level.dat gets a random seed that is saved
            // at once, so a later boot reuses it.
            seed = NbtIo.m_128937_(file).m_128469_("Data").m_128454_("seed");
        } else {
            seed = new Random().nextLong();
            CompoundTag data = new CompoundTag();
            data.m_128356_("seed", seed);
            CompoundTag root = new CompoundTag();
            root.m_128365_("Data", data);
            Files.createDirectories(world);
            NbtIo.m_128944_(root, file);
        }
        Registry<LevelStem> dimensions = new Registry<>();
        dimensions.register(new ResourceLocation("overworld"), new LevelStem(new DimensionType(false, true), new ChunkGenerator()));
        dimensions.register(new ResourceLocation("the_nether"), new LevelStem(new DimensionType(true, false), new ChunkGenerator()));
        dimensions.register(new ResourceLocation("the_end"), new LevelStem(new DimensionType(false, false), new ChunkGenerator()));
        WorldGenSettings settings = new WorldGenSettings(seed, false, dimensions);
        ServerLevelData levelData = new ServerLevelData() {};
        return new WorldData() {
            @Override
            public WorldGenSettings m_5961_() {
                return settings;
            }

            @Override
            public ServerLevelData m_5996_() {
                return levelData;
            }
        };
    }
}
