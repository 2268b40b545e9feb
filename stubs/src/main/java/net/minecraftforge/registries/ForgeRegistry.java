// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: a two-way map of ids and entries.
package net.minecraftforge.registries;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Unlike Forge's, nothing is frozen and ids are registration positions; a reused key replaces the
 * value but gains a second id, and getID gives the first.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final BiMap<ResourceLocation, V> entries = Maps.synchronizedBiMap(HashBiMap.create());
    private final List<ResourceLocation> ids = new CopyOnWriteArrayList<>();

    @Override
    public void register(String name, V value) {
        register(new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), name), value);
    }

    public void register(ResourceLocation key, V value) {
        entries.put(key, value);
        ids.add(key);
    }

    public int getID(ResourceLocation key) {
        return ids.indexOf(key);
    }

    public int getID(V value) {
        return getID(getKey(value));
    }

    public V getValue(int id) {
        return id >= 0 && id < ids.size() ? entries.get(ids.get(id)) : null;
    }

    @Override
    public ResourceLocation getKey(V value) {
        return entries.inverse().get(value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return entries.get(key);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return entries.keySet();
    }
}
