/*
 * Defines, for the client side only, the calls a render helper must offer: taking a PoseStack in
 * init, then drawing aligned text, areas, progress bars and scaled textures.
 */
package velrifen.base.api;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public interface IRenderHelper {
    void init(PoseStack matrix);

    void drawText(float x, float y, Align align, String text);

    void drawArea(int x, int y, int width, int height);

    void drawProgressBar(int x, int y, int xSize, int ySize, float amount, String name);

    void drawTexture(float x, float y, float size, float length, float scaleX, float scaleY);
}
