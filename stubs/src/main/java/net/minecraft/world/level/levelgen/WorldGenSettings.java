// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.WorldGenSettings: the seed and the dimensions of a world.
package net.minecraft.world.level.levelgen;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;

public class WorldGenSettings {
    private final long seed;
    private final boolean debug;
    private final Registry<LevelStem> dimensions;

    public WorldGenSettings(long seed, boolean debug, Registry<LevelStem> dimensions) {
        this.seed = seed;
        this.debug = debug;
        this.dimensions = dimensions;
    }

    public long m_64619_() {
        return seed;
    }

    public boolean m_64668_() {
        return debug;
    }

    public Registry<LevelStem> m_204655_() {
        return dimensions;
    }

    public Set<ResourceKey<Level>> m_64667_() {
        // A new mutable set is built here; the game's class returns an immutable set.
        Set<ResourceKey<Level>> levels = new LinkedHashSet<>();
        for (ResourceLocation id : dimensions.m_6566_()) levels.add(ResourceKey.m_135785_(Registry.f_122819_, id));
        return levels;
    }
}
