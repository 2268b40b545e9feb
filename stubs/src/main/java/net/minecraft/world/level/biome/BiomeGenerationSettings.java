// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.biome.BiomeGenerationSettings: a biome's features, one set per decoration step.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<HolderSet<PlacedFeature>> features;

    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features = features;
    }

    public List<HolderSet<PlacedFeature>> m_47818_() {
        return features;
    }
}
