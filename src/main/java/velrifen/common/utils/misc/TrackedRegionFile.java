package velrifen.common.utils.misc;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.world.level.chunk.storage.RegionFile;

/**
 * A region file that knows whether it was closed, so a cache can tell a stale entry.
 */
public class TrackedRegionFile extends RegionFile {

	boolean closed = false;

	public TrackedRegionFile(Path file, Path dir) throws IOException {
		super(file, dir, false);
	}

	public boolean isValid() {
		return !closed;
	}

	@Override
	public void close() throws IOException {
		closed = true;
		super.close();
	}
}
