package velrifen.client.preview.world;

/**
 * Slot layout of the preview's data files: one fixed-size record per chunk and file type.
 */
public interface IFileProvider {
	void setChunkProgress(int x, int z, boolean finished);
	
	/**
	 * The file position of the chunk's record, allocated if the chunk has none yet.
	 */
	long getOrCreate(int x, int z, FileType type);
	
	enum FileType {
		// Marker, x, z, flags, 256 colours of 3 bytes and 256 int biome ids.
		CHUNK_DATA(1802),
		// Marker and 256 short heights.
		HEIGHT_DATA(513);
		
		final long offset;
		
		FileType(long offset) {
			this.offset = offset;
		}
		
		public long getOffset() {
			return offset;
		}
	}
}
