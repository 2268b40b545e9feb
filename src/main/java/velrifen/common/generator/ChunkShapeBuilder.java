package velrifen.common.generator;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.BitSet;

import net.minecraft.world.level.ChunkPos;

import velrifen.common.manager.IProcess;

/**
 * Builds the chunks of a shape as one BitSet per region: the key is the region's ChunkPos.m_45589_
 * and bit (z & 31) * 32 + (x & 31) marks a chunk. Every shape covers x and z in [c - r, c + r).
 */
public class ChunkShapeBuilder {

	interface Shape {
		boolean contains(int dx, int dz);
	}

	public static Long2ObjectMap<BitSet> getSquareShape(int x, int z, int radius, IProcess.PrepaireProgress progress) {
		return build(x, z, radius, (dx, dz) -> true, progress);
	}

	public static Long2ObjectMap<BitSet> getCircleShape(int x, int z, int radius, IProcess.PrepaireProgress progress) {
		return build(x, z, radius, (dx, dz) -> distance(dx, dz) <= 4L * radius * radius, progress);
	}

	public static Long2ObjectMap<BitSet> getSquareExspansionShape(int x, int z, int minRadius, int maxRadius, IProcess.PrepaireProgress progress) {
		return build(x, z, maxRadius, (dx, dz) -> dx < -minRadius || dx >= minRadius || dz < -minRadius || dz >= minRadius, progress);
	}

	public static Long2ObjectMap<BitSet> getCircleExpansionShape(int x, int z, int minRadius, int maxRadius, IProcess.PrepaireProgress progress) {
		return build(x, z, maxRadius, (dx, dz) -> distance(dx, dz) > 4L * minRadius * minRadius && distance(dx, dz) <= 4L * maxRadius * maxRadius, progress);
	}

	/**
	 * Four times the squared distance of the chunk's middle from the center, so circles stay
	 * symmetric around it.
	 */
	static long distance(int dx, int dz) {
		long x = dx * 2L + 1, z = dz * 2L + 1;
		return x * x + z * z;
	}

	static Long2ObjectMap<BitSet> build(int centerX, int centerZ, int radius, Shape shape, IProcess.PrepaireProgress progress) {
		Long2ObjectMap<BitSet> regions = new Long2ObjectOpenHashMap<>();
		for (int dx = -radius; dx < radius && progress.isAlive(); dx++) {
			for (int dz = -radius; dz < radius; dz++) {
				if (!shape.contains(dx, dz))
					continue;
				int x = centerX + dx, z = centerZ + dz;
				regions.computeIfAbsent(ChunkPos.m_45589_(x >> 5, z >> 5), key -> new BitSet(1024)).set((z & 31) * 32 + (x & 31));
			}
			// One per cell of the bounding square, a row at a time
			progress.growValue(radius * 2);
		}
		return regions;
	}
}
