// Stand-in for the Configured mod's part in the client: as Configured does, it creates the providers that a loaded mod names in its
// mods.toml (`configuredProviders` under `[modproperties.<modid>]`) and asks them for that mod's configs; then it lists their values
// and sets one, saving with IModConfig.update, as its config screen does. Nothing is drawn.
package com.mrcrayfish.configured;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mrcrayfish.configured.api.IConfigEntry;
import com.mrcrayfish.configured.api.IConfigProvider;
import com.mrcrayfish.configured.api.IConfigValue;
import com.mrcrayfish.configured.api.IModConfig;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.ModList;

public class Configured {
    public final List<IModConfig> configs = new ArrayList<>();

    // The mod file (here its classes folder) holds META-INF/mods.toml
    public Configured(Path modFile) throws Exception {
        Config toml;
        try (Reader reader = Files.newBufferedReader(modFile.resolve("META-INF/mods.toml"))) {
            toml = new TomlParser().parse(reader);
        }
        for (Config mod : toml.<List<Config>>get("mods")) {
            String id = mod.get("modId");
            String provider = toml.get(List.of("modproperties", id, "configuredProviders"));
            if (provider == null) continue;
            IConfigProvider created = (IConfigProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
            configs.addAll(created.getConfigurationsForMod(ModList.get().getModContainerById(id).orElseThrow()));
        }
    }

    // Each config's tree, a value per line
    public String list() {
        StringBuilder out = new StringBuilder();
        for (IModConfig config : configs) {
            out.append(config.getFileName()).append(" (").append(config.getModId()).append(")\n");
            list(config.getRoot(), "", out);
        }
        return out.toString();
    }

    private static void list(IConfigEntry entry, String indent, StringBuilder out) {
        if (entry.isLeaf()) {
            out.append(indent).append(entry.getValue().getName()).append(" = ").append(entry.getValue().get()).append('\n');
            return;
        }
        if (!entry.isRoot()) out.append(indent).append(entry.getEntryName()).append('\n');
        for (IConfigEntry child : entry.getChildren()) list(child, entry.isRoot() ? indent : indent + "  ", out);
    }

    // The first value of that name: the text is read as the value's type and kept only if the value takes it, as the screen's edit box does
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String set(String name, String text) {
        for (IModConfig config : configs) {
            IConfigValue<Object> value = (IConfigValue<Object>) find(config.getRoot(), name);
            if (value == null) continue;
            Object current = value.get();
            Object parsed;
            try {
                parsed = current instanceof Integer ? Integer.valueOf(text) : current instanceof Long ? Long.valueOf(text) : current instanceof Double ? Double.valueOf(text)
                        : current instanceof Boolean ? Boolean.valueOf(text) : current instanceof Enum<?> e ? Enum.valueOf((Class) e.getDeclaringClass(), text) : text;
            } catch (IllegalArgumentException e) {
                return "Invalid value: " + text + "\n";
            }
            if (!value.isValid(parsed)) return "Invalid value: " + text + "\n";
            value.set(parsed);
            config.update(config.getRoot());
            return name + " = " + value.get() + "\n";
        }
        return "No value: " + name + "\n";
    }

    private static IConfigValue<?> find(IConfigEntry entry, String name) {
        if (entry.isLeaf()) return entry.getValue().getName().equals(name) ? entry.getValue() : null;
        for (IConfigEntry child : entry.getChildren()) {
            IConfigValue<?> found = find(child, name);
            if (found != null) return found;
        }
        return null;
    }
}
