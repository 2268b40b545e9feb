/*
 * Keeps a client copy of per-dimension processor infos built from server packets and draws them as
 * one stacked overlay. onInfoPacketReceived fills byType, keyed by level, while infos holds the
 * same keys in first-seen order, which is also the drawing order. update requests a fresh packet,
 * and onUIRenderer lays the entries out with the scale and alignment taken from PregenConfig.
 */
package velrifen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.base.impl.RenderHelper;
import velrifen.client.info.IProcessorInfo;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.processing.ProcessorInfoRequest;

public class ProcessorRenderer
{
	/**
	 * After each packet this map and infos hold the same keys.
	 */
	Map<ResourceKey<Level>, IProcessorInfo> byType = new Object2ObjectOpenHashMap<>();
	List<ResourceKey<Level>> infos = new ObjectArrayList<>();
	
	public void onInfoPacketReceived(byte[] data) {
		// An empty array clears both collections, so nothing is drawn until a non-empty packet
		// arrives.
		if(data.length <= 0) {
			byType.clear();
			infos.clear();
			return;
		}
		FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
		Set<ResourceKey<Level>> found = new ObjectOpenHashSet<>();
		// Layout: an int count, then for each entry a level key, an id byte and the data that
		// info.read consumes.
		int size = buffer.readInt();
		for (int i = 0; i < size; i++) {
			ResourceKey<Level> type = ResourceKey.m_135785_(Registry.f_122819_, buffer.m_130281_());
			found.add(type);
			IProcessorInfo info = byType.get(type);
			if (info != null) {
				// An entry whose type changed (a deletion after a generation) gets a new info of that
				// type in the same place on screen.
				int id = buffer.readByte();
				if (info.getID() != id) byType.put(type, info = IProcessorInfo.create(id));
				info.read(buffer);
			}
			else {
				info = IProcessorInfo.create(buffer.readByte());
				info.read(buffer);
				byType.put(type, info);
				infos.add(type);
			}
		}
		// Keys missing from this packet are dropped from both collections; remaining entries keep
		// their position, so the list does not reorder.
		infos.retainAll(found);
		byType.keySet().retainAll(found);
	}
	
	@OnlyIn(Dist.CLIENT)
	public void onUIRenderer(PoseStack stack) {
		if (!shouldRender()) return;
		// This first pass only totals the heights, which calculateHeight needs to place the whole
		// block.
		int yLevel = 0;
		int size = infos.size();
		for (int i = 0; i < size; i++) {
			IProcessorInfo info = byType.get(infos.get(i));
			yLevel += (info != null ? info.getHeight() : 0);
		}
		
		IRenderHelper helper = new RenderHelper();
		helper.init(stack);
		PregenConfig config = PregenConfig.INSTANCE;
		
		// Drawing happens in scaled space, so screen sizes are divided by zoom: scale 2 on a 400
		// by 300 screen lays out in 200 by 150.
		float zoom = (float) config.pregenOverlay.scale.get();
		float invZoom = 1F / zoom;
		
		stack.m_85836_();
		if (zoom != 1.0F) stack.m_85841_(zoom, zoom, 1.0F);
		Align vertical = config.pregenOverlay.VAlign.get();
        Align horizontal = config.pregenOverlay.HAlign.get();
        yLevel = calculateHeight(vertical, (int) (getScreenHeight() * invZoom), yLevel);
        int screenX = (int) (getScreenWidth() * invZoom);
       
        int count = infos.size();
		for(int i = 0;i<count;i++)
		{
			IProcessorInfo info = byType.get(infos.get(i));
			if(info == null) continue;
			info.render(helper, calculateXOffset(horizontal, screenX, info), yLevel);
			yLevel+=info.getHeight();
		}
		stack.m_85849_();
	}
	
	@OnlyIn(Dist.CLIENT)
	public void update() {
		NetworkManager.INSTANCE.sendToServer(new ProcessorInfoRequest());
	}
	
	public boolean shouldRender() {
		return PregenConfig.INSTANCE.pregenOverlay.enabled.get();
	}
	
	/**
	 * Saves the config right away, so the choice is kept in the stored settings.
	 */
	public void setVisible(boolean value) {
		PregenConfig.INSTANCE.pregenOverlay.enabled.set(value);
		PregenConfig.INSTANCE.save();
	}
	
	@OnlyIn(Dist.CLIENT)
    private int getScreenHeight() {
        return Minecraft.m_91087_().m_91268_().m_85446_();
    }
	
	@OnlyIn(Dist.CLIENT)
    private int getScreenWidth() {
        return Minecraft.m_91087_().m_91268_().m_85445_();
    }
	
	@OnlyIn(Dist.CLIENT)
    private int calculateXOffset(Align align, int screenWidth, IProcessorInfo info) {
        // END right-aligns the entry: a width of 200 and an entry 60 wide give x 140; START and
        // any other value give x 1.
        switch (align) {
        case CENTER: return screenWidth / 2 - info.getWidth() / 2;
        case END:    return screenWidth     - info.getWidth();
        default:     return 1;
        }
    }
	
	@OnlyIn(Dist.CLIENT)
    private int calculateHeight(Align align, int screenHeight, int yLevel) {
		// END puts the block's bottom at the screen bottom: height 150 and a total of 40 give y
		// 110; CENTER gives 75 - 20 = 55; any other value gives 1.
		if(align == Align.END) return screenHeight - yLevel;
		if(align == Align.CENTER) return screenHeight / 2 - yLevel / 2;
		return 1;
	}
}
