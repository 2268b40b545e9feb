// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.ChunkGenerator: a plain flat generator (stone, dirt, grass, then air) in one plains biome.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.level.material.MaterialColor;
import net.minecraftforge.registries.ForgeRegistries;

public class ChunkGenerator {
    private static final Biome PLAINS = new Biome(new BiomeGenerationSettings(List.of()));
    private static final Holder<Biome> BIOME = () -> PLAINS;
    private final BlockState[] layers = new BlockState[384];

    static {
        ForgeRegistries.BIOMES.register(new ResourceLocation("plains"), PLAINS);
    }

    public ChunkGenerator() {
        Arrays.fill(layers, 0, 124, new BlockState(new Material(new MaterialColor(11, 0x707070), true), false));
        Arrays.fill(layers, 124, 127, new BlockState(new Material(new MaterialColor(10, 0x976D4D), true), false));
        layers[127] = new BlockState(new Material(new MaterialColor(1, 0x7FB238), true), false);
        Arrays.fill(layers, 128, 384, new BlockState(new Material(MaterialColor.f_76398_, false), true));
    }

    public ChunkAccess generate(ChunkPos pos) {
        return new ChunkAccess(pos, layers, BIOME);
    }
}
