/*
 * Shows the server's tracker overlay on the client HUD. update() requests tracker info for the
 * configured dimension, and onTrackerInfoReceived decodes the reply into TrackerInfo or clears it
 * when the reply is empty. onUIRenderer draws the panel only while the overlay is enabled and data
 * has arrived. It applies the configured zoom and places the panel by the configured horizontal
 * and vertical alignment. Overlay visibility lives in the config and is saved on every change.
 */
package velrifen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.base.impl.RenderHelper;
import velrifen.client.info.IProcessorInfo;
import velrifen.client.info.TrackerInfo;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.tracking.TrackerInfoRequest;

public class TrackerRenderer {
    TrackerInfo tracker = new TrackerInfo();

    /**
     * Gates drawing and drives shouldWarn; it is reset whenever an empty payload arrives.
     */
    boolean dataReceived = false;

    public void onTrackerInfoReceived(byte[] data) {
        if(data.length <= 0){
            this.tracker.clear();
            this.dataReceived = false;
            return;
        }
        this.tracker.read(new FriendlyByteBuf(Unpooled.wrappedBuffer(data)));
        this.dataReceived = true;
    }

    @OnlyIn(Dist.CLIENT)
    public void onUIRenderer(PoseStack stack) {
        PregenConfig config = PregenConfig.INSTANCE;
        if(!this.shouldTrack() || !this.dataReceived)
            return;
        IRenderHelper helper = new RenderHelper();
        helper.init(stack);
        // Placement is worked out in screen pixels and then divided by the zoom, because drawing
        // happens inside the scaled pose. At width 800 and zoom 0.5 the panel is placed within
        // 1600 scaled units.
        float zoom = (float) config.trackerZoom.get();
        float invZoom = 1.0f / zoom;
        int yLevel = this.tracker.getHeight();
        // On screen the panel covers its height times the zoom. For example, 40 at zoom 0.5 gives 20.
        yLevel = (int)(yLevel * zoom);
        stack.m_85836_();
        if(zoom != 1.0F)
            stack.m_85841_(zoom, zoom, 1.0F);
        Align vertical = config.trackerVAlign.get();
        Align horizontal = config.trackerHAlign.get();
        this.tracker.render(helper, this.calculateXOffset(horizontal, (int) (this.getScreenWidth() * invZoom), this.tracker), (int) (calculateHeight(vertical, this.getScreenHeight(), yLevel) * invZoom));
        // Restores the pose saved before scaling, so the zoom does not carry into later HUD
        // drawing.
        stack.m_85849_();
    }

    @OnlyIn(Dist.CLIENT)
    public void update() {
        if(this.shouldTrack()) {
            PregenConfig config = PregenConfig.INSTANCE;
            ResourceLocation location = ResourceLocation.m_135820_(config.detailDimension.get());
            // When the configured dimension gives no location, the request falls back to a default
            // level key.
            NetworkManager.INSTANCE.sendToServer(new TrackerInfoRequest(location == null ? Level.f_46428_.m_135782_() : location));
        }
    }

    @OnlyIn(Dist.CLIENT)
    private int getScreenHeight(){
        return Minecraft.m_91087_().m_91268_().m_85446_();
    }

    @OnlyIn(Dist.CLIENT)
    private int getScreenWidth(){
        return Minecraft.m_91087_().m_91268_().m_85445_();
    }

    /**
     * START, or any other value, leaves a 1-pixel margin. CENTER at width 1600 with a 200-wide
     * panel gives 700.
     */
    @OnlyIn(Dist.CLIENT)
    private int calculateXOffset(Align align, int screenWidth, IProcessorInfo info){
        switch(align){
            case CENTER:
                return screenWidth / 2 - info.getWidth() / 2;
            case END:
                return screenWidth - info.getWidth();
            default:
                return 1;
        }
    }

    /**
     * yLevel arrives already zoomed. END on a 600-high screen with a 20-pixel panel gives 580,
     * which the caller then turns into scaled units.
     */
    @OnlyIn(Dist.CLIENT)
    private int calculateHeight(Align align, int screenHeight, int yLevel){
        if(align == Align.END){
            return screenHeight - yLevel;
        }else if(align == Align.CENTER){
            return screenHeight / 2 - yLevel / 2;
        }
        return 1;
    }

    /**
     * True while the overlay is on but no tracker data has arrived yet.
     */
    public boolean shouldWarn() {
        return !this.dataReceived && this.shouldTrack();
    }

    public boolean shouldTrack(){
        return PregenConfig.INSTANCE.trackerOverlay.get();
    }

    /**
     * Saves the config at once, so the choice persists.
     */
    public void setVisible(boolean value) {
        PregenConfig config = PregenConfig.INSTANCE;
        config.trackerOverlay.set(value);
        config.save();
    }
}
