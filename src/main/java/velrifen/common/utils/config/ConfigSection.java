/*
 * Tree of config sections built in code: each section creates its own subsections and typed
 * entries and hands them back so settings can be chained. ConfigHandler walks children and entries
 * in list order to write the file, and it matches names read from the file against them. collect
 * flattens the tree into a map keyed by path.
 */
package velrifen.common.utils.config;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;

/**
 * A named group of entries and subsections, kept in the order they were added.
 */
public class ConfigSection {

    final String name;
    final List<ConfigSection> children = new ObjectArrayList<>();
    final List<ConfigEntry<?>> entries = new ObjectArrayList<>();

    ConfigSection(String name) {
        this.name = name;
    }

    public ConfigSection addSubSection(String name) {
        // Names are not checked, so a second subsection with the same name sits beside the first,
        // and ConfigHandler.find returns the first match.
        ConfigSection section = new ConfigSection(name);
        this.children.add(section);
        return section;
    }

    public ConfigEntry.BoolValue addBool(String key, boolean defaultValue, String... comment) {
        return add(new ConfigEntry.BoolValue(key, defaultValue, comment));
    }

    public ConfigEntry.IntValue addInt(String key, int defaultValue, String... comment) {
        return add(new ConfigEntry.IntValue(key, defaultValue, comment));
    }

    public ConfigEntry.DoubleValue addDouble(String key, double defaultValue, String... comment) {
        return add(new ConfigEntry.DoubleValue(key, defaultValue, comment));
    }

    public <E extends Enum<E>> ConfigEntry.EnumValue<E> addEnum(String key, E defaultValue, Class<E> type, String... comment) {
        return add(new ConfigEntry.EnumValue<>(key, defaultValue, type, comment));
    }

    public ConfigEntry.StringValue addString(String key, String defaultValue, String... comment) {
        return add(new ConfigEntry.StringValue(key, defaultValue, comment));
    }

    /**
     * Returns the entry as its own subtype, so callers can chain setRange or setMin.
     */
    private <T extends ConfigEntry<?>> T add(T entry) {
        this.entries.add(entry);
        return entry;
    }

    public String getName() {
        return name;
    }

    public List<ConfigSection> getChildren() {
        return children;
    }

    public List<ConfigEntry<?>> getEntries() {
        return entries;
    }

    /**
     * Adds every entry of this section and its subsections, keyed by its path of names.
     */
    void collect(String path, Map<String, ConfigEntry<?>> result) {
        for (ConfigEntry<?> entry : entries) {
            // With path "a/", subsection "gen" passes "a/gen/" down, so its entry "radius" is
            // stored as "a/gen/radius"; a repeated path overwrites the earlier entry.
            result.put(path + entry.getKey(), entry);
        }
        for (ConfigSection section : children) {
            section.collect(path + section.getName() + "/", result);
        }
    }
}
