package velrifen.client.preview.data.tasks;

import java.io.IOException;
import java.nio.channels.FileChannel;

import velrifen.client.preview.world.IFileProvider;

/**
 * A write job for the preview's two data files of a dimension.
 */
public interface ITask {
	void handleTask(FileChannel chunkData, FileChannel heightData, IFileProvider map) throws IOException;
}
