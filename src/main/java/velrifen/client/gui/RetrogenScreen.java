/*
 * Lists every key of a built-in registry, sorted by namespace and then path, nine rows per page,
 * each with Enable and Disable buttons. A click updates the local RetrogenManager state and sends
 * a matching RetrogenChangeRequest. Rendering reads RetrogenManager to colour each row and to make
 * only the opposite button active. A sync request is sent when the screen is constructed, and
 * paging, scrolling, rendering and the button handlers all share offset.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.data.BuiltinRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import velrifen.base.impl.BasePregenScreen;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.retrogen.RetrogenChangeRequest;
import velrifen.common.networking.retrogen.RetrogenSyncRequest;

public class RetrogenScreen extends BasePregenScreen
{
	/**
	 * The keys are copied once into a mutable list when the screen is built; the list is only
	 * sorted afterwards, never reloaded.
	 */
	List<ResourceLocation> features = new ObjectArrayList<>(BuiltinRegistries.f_123861_.m_6566_());
	int offset = 0;
	/**
	 * Slots 2*i and 2*i+1 hold the Enable and the Disable button for row i.
	 */
	Button[] buttonArray = new Button[18];
	public RetrogenScreen() {
		super(Component.m_237113_("Retogen Settings"));
		sendToServer(new RetrogenSyncRequest());
		features.sort(this::sort);
	}
	
	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		registerButton(-30, 82, 60, 14, "Back", b -> back());
		registerButton(116, -91, 14, 14, "-", b -> move(-1));
		registerButton(131, -91, 14, 14, "+", b -> move(1));
		int yOffset = -75;
		for(int i = 0;i<9;i++)
		{
			int index = i;
			buttonArray[i*2] = this.registerButton(105, yOffset, 40, 16, "Enable", b -> trigger(index, true));
			buttonArray[i*2+1] = this.registerButton(54, yOffset, 50, 16, "Disable", b -> trigger(index, false));
			yOffset += 17;
		}
	}
	
	private int sort(ResourceLocation a, ResourceLocation b) {
		int result = a.m_135827_().compareToIgnoreCase(b.m_135827_());
		if(result != 0) return result;
		// Path only breaks ties within a namespace, so a:z sorts before b:a.
		return a.m_135815_().compareToIgnoreCase(b.m_135815_());
	}
	
	private void move(int shift) {
		offset = Mth.m_14045_(offset+shift, 0, Math.max(0, features.size() - 9));
	}
	
	private void back()
	{
		getMinecraft().m_91152_(new WorldScreen());
	}
	
	private void trigger(int index, boolean value)
	{
		// When this static Screen check returns true, the action applies to every listed feature
		// and sends one request per feature; otherwise only the clicked row changes.
		if(Screen.m_96638_())
		{
			for(ResourceLocation loc : this.features)
			{
				if(value) RetrogenManager.INSTANCE.enableFeature(loc);
				else RetrogenManager.INSTANCE.disableFeature(loc);
				sendToServer(new RetrogenChangeRequest(loc, value));
			}
		}
		else if(offset + index < features.size()) 
		{
			// offset + index is the list position; the guard above skips rows past the end of the
			// list.
			if(value) RetrogenManager.INSTANCE.enableFeature(features.get(offset + index));
			else RetrogenManager.INSTANCE.disableFeature(features.get(offset + index));
			sendToServer(new RetrogenChangeRequest(features.get(offset + index), value));
		}
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partialTicks)
	{
		for(int i = 0;i<9;i++) {
			int index = offset + i;
			boolean valid = index < features.size();
			buttonArray[i*2].f_93624_ = valid;
			buttonArray[i*2+1].f_93624_ = valid;
			// Rows past the end skip the state lookup, since features.get would be out of range
			// there.
			if(!valid) continue;
			boolean active = RetrogenManager.INSTANCE.isActive(features.get(index));
			// Only the button that would change the state is active: an active feature enables
			// Disable alone.
			buttonArray[i*2].f_93623_ = !active;
			buttonArray[i*2+1].f_93623_ = active;
		}
		m_7333_(matrix);
		drawRectangle(matrix, 150, 100, 0, 0, 0xFFC6C6C6, false);
		drawRectangle(matrix, 145, 76, 0, 1, 0xFF8B8B8B, true);
		for(int i = 0;i<8;i++) {
			m_93154_(matrix, centerX - 145, centerX + 144, -59 + 17 * i + centerY, 0xFF373737);
		}
		super.m_6305_(matrix, mouseX, mouseY, partialTicks);
		drawCenterText(matrix, "Retrogen Generators", 4, -95, 0x404040);
		// Shows the current offset over the largest offset, e.g. 0/41 for 50 features.
		drawLeftText(matrix, offset + "/" + Math.max(0, features.size() - 9), 114, -85, 0x404040);
		int startY = -71;
		for(int i = 0;i + offset < features.size() && i<9;i++) {
			ResourceLocation key = features.get(i+offset);
			ChatFormatting color = RetrogenManager.INSTANCE.isActive(key) ? ChatFormatting.GREEN : ChatFormatting.DARK_RED;
			drawText(matrix, color + ChunkLogger.toPascalCase(key.m_135815_()) + ChatFormatting.RESET + " (" + ChatFormatting.BLUE  + ChunkLogger.toPascalCase(key.m_135827_()) + ChatFormatting.RESET + ")", -144, startY, 0x404040);
			startY += 17;
		}
	}

	@Override
	public boolean m_6050_(double x, double y, double scroll)
	{
		int dir = (int)scroll;
		if(dir != 0) {
			// Same bound as move, with the scroll subtracted so a positive scroll moves the offset
			// toward 0.
			offset = Mth.m_14045_(offset - dir, 0, Math.max(0, features.size() - 9));
			return true;
		}
		return false;
	}

}
