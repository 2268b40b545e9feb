// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.ChunkAccess: a flat chunk, one block state per height from the bottom of the world, and one biome.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// Blocks placed after generation are kept per chunk and mark it unsaved; the serializer does not store them
public class ChunkAccess implements BlockGetter {
    private final ChunkPos pos;
    protected final BlockState[] layers;
    protected final Holder<Biome> biome;
    protected final Map<Structure, StructureStart> starts = new HashMap<>();
    protected final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final LevelChunkSection[] sections;
    private ChunkStatus status = ChunkStatus.f_62314_;
    public long inhabitedTime;
    public boolean unsaved;

    public ChunkAccess(ChunkPos pos, BlockState[] layers, Holder<Biome> biome) {
        this.pos = pos;
        this.layers = layers;
        this.biome = biome;
        this.sections = new LevelChunkSection[layers.length / 16];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(biome);
    }

    public ChunkPos m_7697_() {
        return pos;
    }

    public ChunkStatus m_6415_() {
        return status;
    }

    public void setStatus(ChunkStatus status) {
        this.status = status;
    }

    @Override
    public int m_141937_() {
        // Fixed at -64 here; the game reads the bottom from the chunk's height accessor.
        return -64;
    }

    // Heights outside the world read as the nearest layer
    @Override
    public BlockState m_8055_(BlockPos at) {
        BlockState state = placed.get(at);
        if (state != null) return state;
        return layers[Math.max(0, Math.min(layers.length - 1, at.m_123342_() - m_141937_()))];
    }

    public void setBlock(BlockPos at, BlockState state) {
        placed.put(new BlockPos(at.m_123341_(), at.m_123342_(), at.m_123343_()), state);
        unsaved = true;
    }

    public Heightmap m_6005_(Heightmap.Types type) {
        // Built anew on each call from the layers; the game keeps one heightmap per type.
        int top = layers.length;
        while (top > 0 && !type.counts(layers[top - 1])) top--;
        return new Heightmap(top + m_141937_());
    }

    public int m_5885_(Heightmap.Types type, int x, int z) {
        return m_6005_(type).m_64242_(x, z) - 1;
    }

    public Holder<Biome> m_203495_(int x, int y, int z) {
        return biome;
    }

    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    public Map<Structure, StructureStart> m_6633_() {
        // The live map is returned here; the game hands out an unmodifiable view of it.
        return starts;
    }
}
