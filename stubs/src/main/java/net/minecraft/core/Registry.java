// Stand-in for Minecraft 1.19.2's net.minecraft.core.Registry: entries by location, filled by the stand-in game through register.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class Registry<T> {
    public static final ResourceKey<Registry<Level>> f_122819_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final ResourceKey<Registry<LevelStem>> f_122820_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final Registry<StructureType<?>> f_235740_ = new Registry<>();
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public T register(ResourceLocation location, T value) {
        byLocation.put(location, value);
        byValue.put(value, location);
        return value;
    }

    public T m_6246_(ResourceKey<T> key) {
        // Matches by location alone, so a key of another registry with the same location finds
        // this entry; Minecraft's registry matches the whole key.
        return byLocation.get(key.m_135782_());
    }

    public boolean m_7804_(ResourceLocation location) {
        return byLocation.containsKey(location);
    }

    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }
}
