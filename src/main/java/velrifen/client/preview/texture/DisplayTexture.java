package velrifen.client.preview.texture;

/**
 * Colours of the preview map. Its pixels are ABGR, as MaterialColor gives them.
 */
public class DisplayTexture {
	public static final int BACKGROUND_COLOR = 0xFF000000;
	
	/**
	 * ARGB to ABGR: swaps the red and blue channels.
	 */
	public static int sortColors(int color) {
		return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
	}
}
