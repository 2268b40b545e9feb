// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.ChunkGenerator: a plain flat generator (stone, dirt, grass, then air) in one plains biome, whose one placed feature (`ore_gold`) places an ore block, with a village start every 8 chunks.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.data.BuiltinRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.level.material.MaterialColor;
import net.minecraftforge.registries.ForgeRegistries;

public class ChunkGenerator {
    public static final BlockState ORE = new BlockState(new Material(new MaterialColor(30, 0xF9E24C), true), false);
    private static final ConfiguredFeature<?, ?> ORE_FEATURE = BuiltinRegistries.f_123861_.register(new ResourceLocation("ore_gold"), new ConfiguredFeature<>(ORE));
    private static final Structure VILLAGE = new Structure(Registry.f_235740_.register(new ResourceLocation("village"), new StructureType<>() {}));
    private static final Biome PLAINS = new Biome(new BiomeGenerationSettings(features()));
    private static final Holder<Biome> BIOME = () -> PLAINS;
    private final BlockState[] layers = new BlockState[384];

    static {
        ForgeRegistries.BIOMES.register(new ResourceLocation("plains"), PLAINS);
        // Two more of vanilla's configured features, which these plains don't place
        for (String id : new String[] {"lake_lava", "oak"}) BuiltinRegistries.f_123861_.register(new ResourceLocation(id), new ConfiguredFeature<>(ORE));
    }

    // One set of features per decoration step; the ore is placed with the underground ores
    private static List<HolderSet<PlacedFeature>> features() {
        List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) steps.add(List.<Holder<PlacedFeature>>of()::iterator);
        PlacedFeature ore = new PlacedFeature(() -> ORE_FEATURE);
        steps.set(GenerationStep.Decoration.UNDERGROUND_ORES.ordinal(), List.<Holder<PlacedFeature>>of(() -> ore)::iterator);
        return steps;
    }

    public ChunkGenerator() {
        Arrays.fill(layers, 0, 124, new BlockState(new Material(new MaterialColor(11, 0x707070), true), false));
        Arrays.fill(layers, 124, 127, new BlockState(new Material(new MaterialColor(10, 0x976D4D), true), false));
        layers[127] = new BlockState(new Material(new MaterialColor(1, 0x7FB238), true), false);
        Arrays.fill(layers, 128, 384, new BlockState(new Material(MaterialColor.f_76398_, false), true));
    }

    /**
     * The whole chunk is made in one call here; the game builds a chunk step by step through the
     * chunk statuses.
     */
    public ChunkAccess generate(ChunkPos pos) {
        ChunkAccess chunk = new ChunkAccess(pos, layers, BIOME);
        // Villages sit on a fixed grid of chunks here; the game places them by seeded random
        // spacing.
        if ((pos.f_45578_ & 7) == 0 && (pos.f_45579_ & 7) == 0) {
            int x = pos.f_45578_ << 4, z = pos.f_45579_ << 4;
            chunk.starts.put(VILLAGE, new StructureStart(VILLAGE, pos, List.of(), new BoundingBox(x, 63, z, x + 15, 70, z + 15)));
        }
        return chunk;
    }
}
