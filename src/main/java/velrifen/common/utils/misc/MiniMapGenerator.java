/*
 * Encodes one chunk into a fixed 337-byte minimap record on the server. toBytes computes a color
 * and a shading value for each of the 256 columns, and appendColor tallies the colors into two
 * coarser grids. pourCompressedData then reduces each coarse cell to its most frequent color and
 * shades it against neighbours taken at that cell's spacing. Every pixel byte packs the color
 * shifted left by two, with a shading value of 0 to 2 in the low bits, which getHeightState
 * derives by comparing a height with the heights at +x and +z.
 */
package velrifen.common.utils.misc;

import it.unimi.dsi.fastutil.ints.Int2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MaterialColor;

public class MiniMapGenerator {
    public static byte[] toBytes(ServerLevel world, ChunkAccess chunk) {
        boolean roof = world.m_6042_().f_63856_();
        // Layout: 1 header byte, 256 full-scale pixels, 64 half-scale pixels, 16 quarter-scale pixels
        byte[] colors = new byte[337];
        // The header byte is always 1; pixel bytes start at offset 1.
        colors[0] = 1;
        // Element 0 is an 8x8 grid of 2x2-block cells and element 1 is a 4x4 grid of 4x4-block
        // cells. Each cell maps a color to how many columns had it, and the linked maps keep the
        // order in which colors were first seen.
        Int2ObjectMap<Int2IntLinkedOpenHashMap>[] scaledColors = new Int2ObjectMap[]{new Int2ObjectLinkedOpenHashMap(), new Int2ObjectLinkedOpenHashMap()};
        int xPos = chunk.m_7697_().f_45578_;
        int zPos = chunk.m_7697_().f_45579_;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Row-major within the chunk: x 3, z 2 gives index 35, which is stored at
                // colors[36].
                int index = z * 16 + x;
                int posX = xPos * 16 + x;
                int posZ = zPos * 16 + z;
                int y = roof ? findLowestBlock(chunk, posX, posZ) : chunk.m_6005_(Heightmap.Types.WORLD_SURFACE).m_64242_(x, z);
                // The state is read at y - 1, one below the height just found.
                BlockState state = chunk.m_8055_(new BlockPos(posX, y - 1, posZ));
                int colorState = state.m_60795_() ? MaterialColor.f_76398_.f_76397_ : state.m_60767_().m_76339_().f_76397_;
                int heightState = getHeightState(world, posX, posZ, 1, roof ? findLowestFluid(chunk, posX, posZ) : chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR).m_64242_(x, z), roof);
                // Example: color 12 with shading 2 packs to 48 | 2 = 50; colors above 63 would
                // lose their top bits in the byte.
                colors[index + 1] = (byte) ((colorState << 2) | heightState);
                appendColor(x, z, colorState, scaledColors);
            }
        }

        // Half-scale cells fill bytes 257 to 320, and quarter-scale cells fill 321 to 336, the
        // last byte of the array.
        pourCompressedData(scaledColors[0], world, chunk, xPos * 16, zPos * 16, 1, colors, 257);
        pourCompressedData(scaledColors[1], world, chunk, xPos * 16, zPos * 16, 2, colors, 321);
        return colors;
    }

    private static void pourCompressedData(Int2ObjectMap<Int2IntLinkedOpenHashMap> map, ServerLevel world, ChunkAccess chunk, int xPos, int zPos, int scale, byte[] colors, int offset) {
        boolean roof = world.m_6042_().f_63856_();
        int mod = 16 >> scale;
        for (Int2ObjectMap.Entry<Int2IntLinkedOpenHashMap> entry : map.int2ObjectEntrySet()) {
            int index = entry.getIntKey();
            // Turns a cell index back into the block coordinates of the cell's corner. At scale 1
            // (mod 8), index 19 gives x offset (19 % 8) << 1 = 6 and z offset (19 / 8) << 1 = 4.
            int x = (index % mod << scale) + xPos;
            int z = (index / mod << scale) + zPos;
            Int2IntLinkedOpenHashMap value = entry.getValue();
            int count = 0;
            int colorState = 0;
            // Pick the most frequent color of the downscaled area
            for (ObjectBidirectionalIterator<Int2IntMap.Entry> it = value.int2IntEntrySet().iterator(); it.hasNext(); ) {
                Int2IntMap.Entry subEntry = it.next();
                int entryCount = subEntry.getIntValue();
                // The strict comparison means that on a tie, the color first seen in the cell
                // wins.
                if (entryCount > count) {
                    count = entryCount;
                    colorState = subEntry.getIntKey();
                }
            }
            // Neighbours are sampled 1 << scale blocks away, that is 2 or 4, matching the cell
            // spacing.
            int heightState = getHeightState(world, x, z, 1 << scale, roof ? findLowestFluid(chunk, x, z) : chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR, x, z) + 1, roof);
            colors[index + offset] = (byte) ((colorState << 2) | heightState);
        }
    }

    private static void appendColor(int x, int z, int colorState, Int2ObjectMap<Int2IntLinkedOpenHashMap>[] colors) {
        for (int i = 1; i < 3; i++) {
            // For i = 1 and 2, the column coordinates are shifted right by i to find the column's
            // cell in a grid 16 >> i wide, and that color's count in the cell is raised by one.
            colors[i - 1].computeIfAbsent((z >> i) * (16 >> i) + (x >> i), key -> new Int2IntLinkedOpenHashMap()).addTo(colorState, 1);
        }
    }

    private static int getHeightState(ServerLevel world, int x, int z, int offset, int base, boolean roof) {
        int left = getHeight(world, x + offset, z, roof, base);
        int bottom = getHeight(world, x, z + offset, roof, base);

        // The lower-neighbour test runs first, so base 70 with bottom 68 and left 72 gives 1. A
        // difference of 0, or of more than 3, counts for neither test.
        if (isEnoughSmaller(base, bottom) || isEnoughSmaller(base, left)) return 1;
        if (isEnoughBigger(base, bottom) || isEnoughBigger(base, left)) return 2;
        return 0;
    }

    private static int getHeight(LevelReader reader, int x, int z, boolean roof, int defaultValue) {
        // A neighbour column may lie in another chunk. If m_6522_ returns null, the base height is
        // used instead, so that neighbour adds no shading.
        ChunkAccess chunk = reader.m_6522_(x >> 4, z >> 4, ChunkStatus.f_62314_, false);
        return chunk == null ? defaultValue : roof ? findLowestFluid(chunk, x, z) : chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR, x, z) + 1;
    }


    protected static boolean isEnoughBigger(int base, int other) {
        // True only for a rise of 1 to 3 blocks: base 64 with other 67 is true, with 68 it is
        // false.
        return base < other && other - base <= 3;
    }

    protected static boolean isEnoughSmaller(int base, int other) {
        return base > other && base - other <= 3;
    }

    private static int findLowestBlock(BlockGetter chunk, int x, int z) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(x, 64, z);
        // Walks down one block at a time from y 64 while the state passes m_60795_ and the
        // position is above the chunk's m_141937_ bound.
        while (chunk.m_8055_(mutable).m_60795_() && mutable.m_123342_() > chunk.m_141937_()) {
            mutable.m_122173_(Direction.DOWN);
        }
        // Returns one above where the walk stopped, which is why toBytes reads the block at y - 1.
        return mutable.m_123342_() + 1;
    }

    private static int findLowestFluid(BlockGetter chunk, int x, int z) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(x, 64, z);
        // Unlike findLowestBlock, a state only ends the walk if it fails m_60795_ and its material
        // passes m_76334_; otherwise the walk continues down to the m_141937_ bound.
        while (mutable.m_123342_() > chunk.m_141937_()) {
            BlockState state = chunk.m_8055_(mutable);
            if (!state.m_60795_()) {
                if (state.m_60767_().m_76334_()) break;
            }

            mutable.m_122173_(Direction.DOWN);
        }
        // No +1 is added here; the stop position is used directly as a height for shading.
        return mutable.m_123342_();
    }
}
