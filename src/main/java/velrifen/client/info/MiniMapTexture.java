/*
 * Splits a map image too large for one GL texture into a grid of 4096x4096 tiles, stored column by
 * column so tile (x, y) sits at index ySize*x+y. addPixels fills a reused helper image and uploads
 * it into the tile that covers the target point. render passes each tile's screen size and filled
 * share to an ITextureRenderer. After removeTexture frees the tiles and helpers, addPixels returns
 * without uploading.
 */
package velrifen.client.info;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MiniMapTexture {

	int width;
	int height;
	
	int xSize;
	int ySize;
	
	int[] textures;
	float xRange;
	float yRange;
	
	float xLastRange;
	float yLastRange;
	
	NativeImage[] helpers = new NativeImage[] {new NativeImage(16, 16, true), new NativeImage(8, 8, true), new NativeImage(4, 4, true)};
	
	public MiniMapTexture(int width, int height) {
		this.width=width;
		this.height=height;
		this.generateTexture(width,height);
		// These are the per-tile shares of the drawn size, and the last tile may be only partly
		// filled. For example, width 10000 gives xSize 3 and xRange 1/3, then xLastRange 0.147,
		// and xRange finally becomes 0.395.
		xRange = 1f/xSize;
		xLastRange = xRange*Math.min(1f, (width-(xSize-1)*4096f)/4096f);
		xRange+=(xRange-xLastRange)/xSize;
		yRange = 1f/ySize;
		yLastRange = yRange*Math.min(1f, (height-(ySize-1)*4096f)/4096f);
		yRange+=(yRange-yLastRange)/ySize;
	}
	
	private void generateTexture(int width, int height) {
		xSize = Mth.m_14165_(width/4096D);
		ySize = Mth.m_14165_(height/4096D);
		textures = new int[xSize*ySize];
		for(int x = 0; x < xSize;x++) {
			for(int y = 0; y < ySize; y++) {
				int index = ySize*x+y;
				textures[index] = TextureUtil.m_85280_();
				TextureUtil.m_85287_(textures[index], 0, 4096, 4096);
			}
		}
	}
	
	public void addPixels(int x, int y, int[] data, int scale) {
		NativeImage image = helpers[scale];
		if(image==null) return;
		// A scale of 0, 1 or 2 gives a 16, 8 or 4 pixel square, and data is read row by row as
		// width*width entries.
		int width = 16>>scale;
		int height = width;
		for(int yPos = 0; yPos < height; yPos++) {
			for(int xPos = 0; xPos< width; xPos++) {
				int pixel = data[yPos*width+xPos];
				image.m_84988_(xPos, yPos, pixel);
			}
		}
		int textureId = this.getTexture(x, y);
		if(textureId==-1)return;
		GlStateManager.m_84544_(textureId);
		// The helper image is left open after the upload so the next call can reuse it.
		image.m_85040_(0, x%4096, y%4096, false);
	}
	
	public void render(int xPos, int yPos, int width, int height, ITextureRenderer renderer) {
		float xFull = xRange*width*(xSize-1);
		// With a single tile xSize-1 is 0, so the max avoids a division by zero and xEnd then
		// covers the whole width.
		float xFullPer = xFull/Math.max(xSize-1, 1);
		float xEnd = width-xFull;
		float yFull = yRange*height*(ySize-1);
		float yFullPer = yFull/Math.max(ySize-1, 1);
		float yEnd = height-yFull;
		for(int x = 0; x < xSize;x++) {
			for(int y = 0; y < ySize; y++) {
				// This is the fraction of the tile that holds data, e.g. 0.441 for the third tile
				// of a 10000-wide map.
				float maxU = Math.min(1f, (this.width-x*4096f)/4096f);
				float maxV = Math.min(1f, (this.height-y*4096f)/4096f);
				if(maxU <= 0 || maxV <= 0) continue;
				RenderSystem.m_157453_(0, textures[ySize*x+y]);
				renderer.render(xPos+xFullPer*x, yPos+yFullPer*y, x+1==xSize ?  xEnd : xFullPer, y+1==ySize ? yEnd : yFullPer, maxU, maxV);
			}
		}
	}
	
	public int getTexture(int x, int y) {
		// Coordinates are clamped into the map and divided by 4096; for example, x 5000 and y 100
		// with ySize 2 give index 2.
		return textures[(Mth.m_14045_(x, 0, width)/4096)*ySize+(Mth.m_14045_(y, 0, height)/4096)];
	}
	
	public void removeTexture() {
		for(int i = 0; i < textures.length; i++) {
			if(textures[i]==-1) continue;
			TextureUtil.m_85281_(textures[i]);
			textures[i]=-1;
		}
		for(int i = 0; i < helpers.length; i++) {
			if(helpers[i]==null) continue;
			helpers[i].close();
			helpers[i]=null;
		}
	}
	
	public interface ITextureRenderer {
		public void render(float x, float y, float width, float height, float maxU, float maxV);
	}
}
