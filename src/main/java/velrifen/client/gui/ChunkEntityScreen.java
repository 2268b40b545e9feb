/*
 * Shows a paged list of type entries with their counts for one position and dimension, nine rows
 * at a time, sorted by path name or by count. The list is filled from the constructor and replaced
 * whenever onTypesSynced gets a list for the same index, and requestData asks the server again
 * every 40 ticks. Remove buttons send a removal request for the entry at their row plus the
 * current offset, but only while index is below 2. The paging buttons, scrolling, rendering and
 * removal all share offset, which is kept between 0 and the list size minus 9.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import velrifen.base.impl.BasePregenScreen;
import velrifen.client.helpers.ITypeAcceptor;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.networking.chunk.ChunkTypeRemovalRequest;
import velrifen.common.networking.chunk.ChunkTypeRequest;
import velrifen.common.tracker.TypeEntry;

public class ChunkEntityScreen extends BasePregenScreen implements ITypeAcceptor
{
	long position;
	ResourceLocation dimension;
	Screen parent;
	List<TypeEntry> entities = new ObjectArrayList<>();
	int offset = 0;
	int index;
	boolean byName = true;
	Button[] buttonArray = new Button[9];
	String name;
	
	public ChunkEntityScreen(int index, String name, Screen parent, long position, ResourceLocation dimension, List<TypeEntry> entries) {
		super(Component.m_237113_("Entity Screen"));
		this.index = index;
		this.name = name;
		this.parent = parent;
		this.position = position;
		this.dimension = dimension;
		entities.addAll(entries);
		// Sorting here makes the first render already follow the default name order.
		sortList();
	}
	
	@Override
	protected void m_7856_() {
		super.m_7856_();
		registerButton(-30, 82, 60, 14, "Back", b -> back());
		registerButton(116, -91, 14, 14, "-", b -> move(-1));
		registerButton(131, -91, 14, 14, "+", b -> move(1));
		registerButton(-146, 82, 70, 14, "Sort: Name", this::sort);
		int yOffset = -75;
		for(int i = 0;i<9;i++) {
			int index = i;
			// The loop counter is copied into a local so each lambda keeps its own row number (0
			// to 8); it becomes a list position only when clicked.
			buttonArray[i] = registerButton(95, yOffset, 50, 16, "Remove", b -> trigger(index));
			yOffset += 17;
		}
	}

	private void sort(Button button)
	{
		byName = !byName;
		button.m_93666_(Component.m_237113_(byName ? "Sort: Name" : "Sort: Count"));
		sortList();
	}
	
	private void trigger(int index) {
		// Turns the row into a list position: row 2 with offset 5 picks entry 7. The bounds check
		// covers a list that shrank after a sync.
		index += offset;
		if(index >= 0 && index < entities.size() && this.index < 2) sendToServer(new ChunkTypeRemovalRequest(this.index, dimension, position, entities.get(index).getLocation()));
	}
	
	public void sortList() {
		// Count order compares b to a, so larger counts come first; compareUnsigned treats counts
		// as unsigned, so a negative count would sort above every positive one.
		entities.sort((a,b) -> byName ? String.CASE_INSENSITIVE_ORDER.compare(a.getLocation().m_135815_(), b.getLocation().m_135815_()) : Integer.compareUnsigned(b.getCount(), a.getCount()));
	}
	
	private void move(int shift) {
		// The upper bound is size minus 9, so the last page stays full: with 20 entries offset
		// stops at 11, and with 9 or fewer it stays 0.
		offset = Mth.m_14045_(offset+shift, 0, Math.max(0, entities.size() - 9));
	}

	private void back()
	{
		getMinecraft().m_91152_(parent);
	}
	
	@Override
	public void m_86600_() {
		super.m_86600_();
		// tick comes from the base screen, so data is requested again on every 40th tick.
		if(tick % 40 == 0)requestData();
	}

	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partialTicks)
	{
		for(int i = 0;i<9;i++) {
			buttonArray[i].f_93624_ = offset + i < entities.size() && index < 2;
		}
		m_7333_(matrix);
		drawRectangle(matrix, 150, 100, 0, 0, 0xFFC6C6C6, false);
		drawRectangle(matrix, 145, 76, 0, 1, 0xFF8B8B8B, true);
		for(int i = 0;i<8;i++) {
			m_93154_(matrix, centerX - 145, centerX + 144, -59 + 17 * i + centerY, 0xFF373737);
		}
		super.m_6305_(matrix, mouseX, mouseY, partialTicks);
		drawCenterText(matrix, name, 4, -95, 0x404040);
		drawLeftText(matrix, offset + "/" + Math.max(0, entities.size() - 9), 114, -85, 0x404040);
		int startY = -71;
		for(int i = 0;i + offset < entities.size() && i<9;i++) {
			TypeEntry entry = entities.get(offset+i);
			drawText(matrix, ChatFormatting.GOLD + ChunkLogger.toPascalCase(entry.getLocation().m_135815_()) + ChatFormatting.RESET + " (" + ChatFormatting.BLUE  + ChunkLogger.toPascalCase(entry.getLocation().m_135827_()) + ChatFormatting.RESET + "): " + entry.getCount(), -144, startY, 0x404040);
			startY += 17;
		}
	}
	

	@Override
	public boolean m_6050_(double x, double y, double scroll)
	{
		int dir = (int)scroll;
		if(dir != 0) {
			// Subtracting dir moves the offset back toward 0 on a positive scroll; the int cast
			// drops fractions, so a scroll smaller than 1 is ignored and returns false.
			offset = Mth.m_14045_(offset - dir, 0, Math.max(0, entities.size() - 9));
			return true;
		}
		return false;
	}

	@Override
	public void onTypesSynced(int index, List<TypeEntry> types)
	{
		// Replies for another index are ignored, so a list meant for a different screen kind never
		// replaces this one.
		if(index != this.index) return;
		entities.clear();
		entities.addAll(types);
		sortList();
	}

	public void requestData()
	{
		sendToServer(new ChunkTypeRequest(index, dimension, position));
	}
}
