/*
 * Holds a snapshot of one chunk, built either from a LevelChunk by fromChunk or from a buffer by
 * read, and then queried by index through getTypes.
 */
package velrifen.common.tracker;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * One loaded chunk: its position and its block entity, entity and biome counts, indexed 0, 1 and 2
 * as ChunkTypeRequest serves them. write and read must stay symmetric.
 */
public class ChunkEntry {
	long position;
	List<List<TypeEntry>> types;

	public ChunkEntry(long position, List<List<TypeEntry>> types) {
		this.position = position;
		this.types = types;
	}

	public long getPosition() {
		return position;
	}

	public List<TypeEntry> getTypes(int index) {
		return types.get(index);
	}

	public static ChunkEntry fromChunk(LevelChunk chunk) {
		// List.of gives an unmodifiable list whose fixed order of three is what read rebuilds.
		return new ChunkEntry(chunk.m_7697_().m_45588_(), List.of(TypeEntry.createChunkTileEntity(chunk), TypeEntry.createChunkEntities(chunk), TypeEntry.createChunkBiomes(chunk)));
	}

	public void write(FriendlyByteBuf buffer) {
		buffer.writeLong(position);
		// Each list goes out as a count followed by its entries. read loops exactly three times,
		// so types must hold three lists.
		for (List<TypeEntry> list : types) {
			buffer.m_130130_(list.size());
			list.forEach(entry -> entry.write(buffer));
		}
	}

	public static ChunkEntry read(FriendlyByteBuf buffer) {
		long position = buffer.readLong();
		List<List<TypeEntry>> types = new ObjectArrayList<>();
		for (int i = 0; i < 3; i++) {
			List<TypeEntry> list = new ObjectArrayList<>();
			// The loop counts down from the count read, so a count of 0 leaves an empty list.
			for (int j = buffer.m_130242_(); j > 0; j--) {
				list.add(TypeEntry.read(buffer));
			}
			types.add(list);
		}
		return new ChunkEntry(position, types);
	}
}
