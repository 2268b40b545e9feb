/*
 * Supplies per-dimension seeds that may differ from the world seed. They are read lazily from
 * pregen_seeds.json in the save's serverconfig folder into two maps, one for level seeds and one
 * for structure seeds. The first lookup loads the file, or creates it from the generation settings
 * if it is missing, and the loaded flag stops later lookups from reading again. mergeSeeds writes
 * new values and empties the maps so the next lookup rereads them, and onServerStopping clears
 * everything for the next server.
 */
package velrifen.common.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SeedManager {
    public static final SeedManager INSTANCE = new SeedManager();


    /**
     * Set true at the start of loadSeeds even when reading then fails, and reset only by
     * onServerStopping and mergeSeeds.
     */
    boolean loaded = false;
    Object2LongMap<ResourceLocation> seeds      = new Object2LongOpenHashMap<>();
    Object2LongMap<ResourceLocation> structureSeeds      = new Object2LongOpenHashMap<>();

    /**
     * Clears both maps and the flag so a later server reads its own file again.
     */
    public void onServerStopping(final ServerStoppingEvent event) {
        this.loaded = false;
        seeds.clear();
        structureSeeds.clear();
    }


    /**
     * A stored level seed is passed through BiomeManager.m_47877_ before it is returned, and an
     * absent entry returns originalSeed unchanged. getStructureSeed, by contrast, returns its
     * stored value as is.
     */
    public long getSeed(ResourceKey<Level> level, long originalSeed){
        loadSeeds();
        if (seeds.containsKey(level.m_135782_()))
            return BiomeManager.m_47877_(seeds.getLong(level.m_135782_()));
        return originalSeed;
    }

    public long getStructureSeed(ResourceKey<Level> level, long originalSeed){
        loadSeeds();
        return structureSeeds.getOrDefault(level.m_135782_(), originalSeed);
    }


    public void mergeSeeds(Map<ResourceLocation, String> seeds, Path path) {
        // The stored seeds are read first, so the save below keeps the dimensions not merged.
        loadSeeds();
        // Each input string becomes one seed through makeSeed and is written to both maps under
        // the same key, replacing any stored value.
        for (var entry : seeds.entrySet()){
            long seed = makeSeed(entry.getValue());
            this.seeds.put(entry.getKey(), seed);
            this.structureSeeds.put(entry.getKey(), seed);
        }

        // Merged values are saved on top of the stored ones, then memory is cleared so the next
        // lookup reads the file again.
        saveSeeds(path);
        this.seeds.clear();
        this.structureSeeds.clear();

        //Setup to Update Seeds
        this.loaded = false;
    }

    private void loadSeeds(){
        if (this.loaded)
            return;

        // Set before reading, so an exception partway through keeps the entries read so far, and
        // the read is not retried on the next call.
        this.loaded = true;

        Path path = getPath();

        if (Files.exists(path))
        {
            try(BufferedReader reader = Files.newBufferedReader(path)) {
                JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray listObj = obj.getAsJsonArray("level_seeds");
                for (var el : listObj){
                    JsonObject data = el.getAsJsonObject();
                    this.seeds.put(ResourceLocation.m_135820_(data.get("dim").getAsString()), data.get("seed").getAsLong());
                }

                listObj = obj.getAsJsonArray("structure_seeds");
                for (var el : listObj){
                    JsonObject data = el.getAsJsonObject();
                    this.structureSeeds.put(ResourceLocation.m_135820_(data.get("dim").getAsString()), data.get("seed").getAsLong());
                }


            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        else{
            // With no file, every dimension key from m_64667_ gets the world seed m_64619_ in both
            // maps. putIfAbsent keeps entries already present, and the result is written so the
            // file exists for the next read.
            WorldGenSettings settings = ServerLifecycleHooks.getCurrentServer().m_129910_().m_5961_();
            long seed = settings.m_64619_();
            for (var dim : settings.m_64667_()){
                this.seeds.putIfAbsent(dim.m_135782_(), seed);
                this.structureSeeds.putIfAbsent(dim.m_135782_(), seed);
            }
            saveSeeds(getPath());
        }
    }

    /**
     * Rewrites the whole file from both maps. A failure to create the parent folder is printed,
     * and the write is still attempted.
     */
    private void saveSeeds(Path path) {
        if (Files.notExists(path.getParent()))
        {
            try {
                Files.createDirectories(path.getParent());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try(JsonWriter writer = new JsonWriter(Files.newBufferedWriter(path))){
            JsonArray seedObj = new JsonArray();
            JsonArray structureSeedObj = new JsonArray();

            //Loop Level Seeds
            for (var entry : this.seeds.object2LongEntrySet()){
                JsonObject obj = new JsonObject();
                obj.addProperty("dim", entry.getKey().toString());
                obj.addProperty("seed", entry.getLongValue());
                seedObj.add(obj);
            }
            //Loop Structure Seeds
            for (var entry : this.structureSeeds.object2LongEntrySet()){
                JsonObject obj = new JsonObject();
                obj.addProperty("dim", entry.getKey().toString());
                obj.addProperty("seed", entry.getLongValue());
                structureSeedObj.add(obj);
            }

            // Resulting layout: an object with level_seeds and structure_seeds arrays, each entry
            // holding dim as the location string and seed as a number, indented with tabs.
            // loadSeeds reads the same keys.
            JsonObject obj = new JsonObject();
            obj.add("level_seeds", seedObj);
            obj.add("structure_seeds", structureSeedObj);
            writer.setIndent("\t");
            Streams.write(obj, writer);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    private Path getPath(){
        return ServerLifecycleHooks.getCurrentServer().m_129843_(new LevelResource("serverconfig")).resolve("pregen_seeds.json");
    }


    /**
     * A string that parses as a long is used as is; for example, "12345" gives 12345, and when
     * StringUtil.m_14408_ is true the result is 0. Anything that fails to parse, including numbers
     * outside the long range, falls back to String.hashCode; for example, "abc" gives 96354.
     */
    public static long makeSeed(String input) {
        try {
            return !StringUtil.m_14408_(input) ? Long.parseLong(input) : 0L;
        } catch (NumberFormatException e) {
            return input.hashCode();
        }
    }
}
