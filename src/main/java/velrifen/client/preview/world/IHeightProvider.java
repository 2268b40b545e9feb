package velrifen.client.preview.world;

/**
 * Block heights by block x/z, with a default for columns that have none.
 */
public interface IHeightProvider {
	int get(int x, int z, int defaultValue);
}
