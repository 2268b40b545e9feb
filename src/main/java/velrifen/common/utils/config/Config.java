package velrifen.common.utils.config;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.List;
import java.util.Map;

/**
 * The sections of one config file; the name is the file stem and the key used for syncing.
 */
public class Config {

    final ConfigSection root;

    public Config(String name) {
        this.root = new ConfigSection(name);
    }

    public ConfigSection add(String name) {
        return root.addSubSection(name);
    }

    public String getName() {
        return root.getName();
    }

    public List<ConfigSection> getChildren() {
        return root.getChildren();
    }

    Map<String, ConfigEntry<?>> getEntries() {
        Map<String, ConfigEntry<?>> entries = new Object2ObjectLinkedOpenHashMap<>();
        root.collect("", entries);
        return entries;
    }

    // The Common section is what a server and its players share; Client and Plugins stay each side's own
    public Map<String, ConfigEntry<?>> getSyncedEntries() {
        Map<String, ConfigEntry<?>> entries = getEntries();
        entries.keySet().removeIf(key -> !key.startsWith("Common/"));
        return entries;
    }

    public boolean hasChanged() {
        for (ConfigEntry<?> entry : getEntries().values()) {
            if (entry.hasChanged()) return true;
        }
        return false;
    }

    public void resetDefault() {
        getEntries().values().forEach(ConfigEntry::reset);
    }
}
