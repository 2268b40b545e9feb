package velrifen.common.utils.config;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import velrifen.ChunkVelrifen;

/**
 * Reads and writes a config as text at config/folder/name.cfg: a section is a name and "{" on one
 * line up to a "}" line, an entry is "key = value" after its comment lines and a line with its
 * default and limits. Text with spaces at its ends is quoted.
 */
public class ConfigHandler {

    final Config config;
    final Path file;
    // Watched handlers are reloaded when their file changes; others are only known for syncing.
    final boolean watched;

    public ConfigHandler(String folder, Config config, boolean watched) {
        this.config = config;
        this.file = FMLPaths.CONFIGDIR.get().resolve(folder).resolve(config.getName() + ".cfg");
        this.watched = watched;
    }

    public void init() {
        load();
        onSynced();
        if (watched) {
            ChunkVelrifen.FILE_WATCHER.registerConfigHandler(file, this, ChunkVelrifen.class.getAnnotation(Mod.class).value());
        } else {
            ChunkVelrifen.FILE_WATCHER.registerSyncHandler(this);
        }
    }

    /**
     * Entries the file lacks or holds no valid value for get their default, and the file is then
     * written again.
     */
    public void load() {
        Set<ConfigEntry<?>> read = new ObjectOpenHashSet<>();
        if (Files.exists(file)) {
            try {
                List<ConfigSection> open = new ObjectArrayList<>();
                // A section the config doesn't know is still opened, so its entries are skipped.
                ConfigSection section = config.root;
                for (String line : Files.readAllLines(file)) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    int split = line.indexOf('=');
                    if (split < 0 && line.endsWith("{")) {
                        open.add(section);
                        section = find(section, unquote(line.substring(0, line.length() - 1).trim()));
                    } else if (line.equals("}") && !open.isEmpty()) {
                        section = open.remove(open.size() - 1);
                    } else if (split > 0) {
                        String key = unquote(line.substring(0, split).trim());
                        for (ConfigEntry<?> entry : section.getEntries()) {
                            if (entry.getKey().equals(key) && entry.load(unquote(line.substring(split + 1).trim()))) {
                                read.add(entry);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                ChunkVelrifen.LOGGER.error("Could not read config {}", file, e);
            }
        }
        boolean missing = false;
        for (ConfigEntry<?> entry : config.getEntries().values()) {
            if (!read.contains(entry)) {
                entry.reset();
                missing = true;
            }
        }
        if (missing) save();
    }

    private static ConfigSection find(ConfigSection parent, String name) {
        for (ConfigSection child : parent.getChildren()) {
            if (child.getName().equals(name)) return child;
        }
        return new ConfigSection(name);
    }

    public void save() {
        StringBuilder builder = new StringBuilder();
        for (ConfigSection section : config.getChildren()) {
            write(builder, section, "");
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, builder);
        } catch (IOException e) {
            ChunkVelrifen.LOGGER.error("Could not save config {}", file, e);
        }
    }

    private static void write(StringBuilder builder, ConfigSection section, String indent) {
        builder.append(indent).append(quote(section.getName())).append(" {\n");
        String inner = indent + "    ";
        for (ConfigEntry<?> entry : section.getEntries()) {
            for (String line : entry.getComment()) {
                builder.append(inner).append("# ").append(line).append('\n');
            }
            String limits = entry.getLimitations();
            builder.append(inner).append("# Default: ").append(quote(String.valueOf(entry.getDefault()))).append(limits.isEmpty() ? "" : ", " + limits).append('\n');
            builder.append(inner).append(quote(entry.getKey())).append(" = ").append(quote(String.valueOf(entry.getValue()))).append('\n');
        }
        for (ConfigSection child : section.getChildren()) {
            write(builder, child, inner);
        }
        builder.append(indent).append("}\n");
    }

    private static String quote(String text) {
        return FileSystemWatcher.needsQuotes(text) ? '"' + text + '"' : text;
    }

    private static String unquote(String text) {
        return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * The values in memory are now the ones saved or synced, so they no longer count as changed.
     */
    public void onSynced() {
        config.getEntries().values().forEach(ConfigEntry::onSynced);
    }
}
