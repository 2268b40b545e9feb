/*
 * Shows type entries with counts for one dimension at a time, with sorting, paging and per-row
 * removal. Dimensions arrive through onDimensionSync, after a DimensionInfoRequest sent at setup
 * and every 1000 ticks. Type lists arrive through onTypesSynced for this screen's index; they are
 * requested every 40 ticks and whenever the selected dimension changes. dimensionIndex is -1 until
 * a dimension is chosen, and while it is out of range requestData clears the list instead of
 * sending. The Dim button cycles through the known dimensions.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import velrifen.base.impl.BasePregenScreen;
import velrifen.client.helpers.IDimensionAcceptor;
import velrifen.client.helpers.ITypeAcceptor;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.networking.dimrequests.DimensionInfoRequest;
import velrifen.common.networking.typeRequest.TypeInfoRequest;
import velrifen.common.networking.typeRequest.TypeRemovalRequest;
import velrifen.common.tracker.TypeEntry;

public class WorldEntityScreen extends BasePregenScreen implements IDimensionAcceptor, ITypeAcceptor
{
	List<ResourceLocation> dimensions = new ObjectArrayList<>();
	/**
	 * -1 means no dimension is selected, and getDimensionName then returns Loading.
	 */
	int dimensionIndex = -1;
	List<TypeEntry> entities = new ObjectArrayList<>();
	int offset = 0;
	int index;
	boolean byName = true;
	/**
	 * Slots 0 to 8 are the row Remove buttons; slot 9 is the dimension toggle, which setDimension
	 * relabels.
	 */
	Button[] buttonArray = new Button[10];
	String name;
	
	public WorldEntityScreen(int index, String name)
	{
		super(Component.m_237113_("Entity Screen"));
		this.index = index;
		this.name = name;
	}
	
	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		sendToServer(new DimensionInfoRequest());
		registerButton(-30, 82, 60, 14, "Back", b -> back());
		registerButton(116, -91, 14, 14, "-", b -> move(-1));
		registerButton(131, -91, 14, 14, "+", b -> move(1));
		registerButton(-146, 82, 70, 14, "Sort: Name", this::sort);
		// The label is built from the current state, so after a re-setup it keeps the chosen name;
		// on a fresh screen it reads Loading.
		buttonArray[9] = registerButton(-146, -91, 120, 14, "Dim: " + this.getDimensionName(), b -> toggleDimension());
		int yOffset = -75;
		for(int i = 0;i<9;i++)
		{
			int index = i;
			buttonArray[i] = this.registerButton(95, yOffset, 50, 16, "Remove", b -> trigger(index));
			yOffset += 17;
		}
	}
	
	private void sort(Button button)
	{
		byName = !byName;
		button.m_93666_(Component.m_237113_(byName ? "Sort: Name" : "Sort: Count"));
		sortList();
	}
	
	private void trigger(int index)
	{
		index += offset;
		// Row plus offset gives the list position, checked against the current list size; the
		// request names the selected dimension.
		if(index >= 0 && index < entities.size()) sendToServer(new TypeRemovalRequest(this.index, dimensions.get(dimensionIndex), entities.get(index).getLocation()));
	}
	
	public void sortList()
	{
		entities.sort((a,b) -> byName ? String.CASE_INSENSITIVE_ORDER.compare(a.getLocation().m_135815_(), b.getLocation().m_135815_()) : Integer.compareUnsigned(b.getCount(), a.getCount()));
	}
	
	private void toggleDimension()
	{
		if(dimensions.isEmpty()) return;
		// Wraps past the end: with 3 dimensions, index 2 goes to 0, and -1 also goes to 0.
		setDimension((dimensionIndex + 1) % dimensions.size());
	}
	
	private void move(int shift)
	{
		offset = Mth.m_14045_(offset + shift, 0, Math.max(0, entities.size() - 9));
	}
	
	private void back()
	{
		getMinecraft().m_91152_(new WorldScreen());
	}
	
	@Override
	public void m_86600_()
	{
		super.m_86600_();
		// Dimensions are refreshed far less often than the type list.
		if(tick % 1000 == 0) sendToServer(new DimensionInfoRequest());
		if(tick % 40 == 0) requestData();
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partialTicks)
	{
		for(int i = 0;i<9;i++)
		{
			buttonArray[i].f_93624_ = offset + i < entities.size();
		}
		// The toggle's flag is set only while at least one dimension is known.
		buttonArray[9].f_93623_ = dimensions.size() > 0;
		m_7333_(matrix);
		drawRectangle(matrix, 150, 100, 0, 0, 0xFFC6C6C6, false);
		drawRectangle(matrix, 145, 76, 0, 1, 0xFF8B8B8B, true);
		for(int i = 0;i<8;i++)
		{
			m_93154_(matrix, centerX - 145, centerX + 144, -59 + 17 * i + centerY, 0xFF373737);
		}
		super.m_6305_(matrix, mouseX, mouseY, partialTicks);
		drawCenterText(matrix, name, 4, -99, 0x404040);
		drawLeftText(matrix, offset + "/" + Math.max(0, entities.size() - 9), 114, -85, 0x404040);
		int startY = -71;
		for(int i = 0;i + offset < entities.size() && i < 9;i++)
		{
			TypeEntry entry = entities.get(offset + i);
			drawText(matrix, ChatFormatting.GOLD + ChunkLogger.toPascalCase(entry.getLocation().m_135815_()) + ChatFormatting.RESET + " (" + ChatFormatting.BLUE + ChunkLogger.toPascalCase(entry.getLocation().m_135827_()) + ChatFormatting.RESET + "): " + entry.getCount(), -144, startY, 0x404040);
			startY += 17;
		}
	}
	
	@Override
	public boolean m_6050_(double x, double y, double scroll)
	{
		int dir = (int) scroll;
		if(dir != 0)
		{
			offset = Mth.m_14045_(offset - dir, 0, Math.max(0, entities.size() - 9));
			return true;
		}
		return false;
	}
	
	public String getDimensionName()
	{
		return dimensionIndex >= 0 && dimensionIndex < dimensions.size() ? ChunkLogger.toPascalCase(dimensions.get(dimensionIndex).m_135815_()) : "Loading";
	}
	
	//Request Handling Methods
	
	@Override
	public void onDimensionSync(List<ResourceLocation> location)
	{
		// Remembers the selected key rather than its position, so a reordered dimension list keeps
		// the same selection.
		ResourceLocation oldDim = dimensionIndex >= 0 && dimensionIndex < dimensions.size() ? dimensions.get(dimensionIndex) : null;
		dimensions.clear();
		dimensions.addAll(location);
		// indexOf gives -1 when the old key is gone or there was none.
		int newIndex = dimensions.indexOf(oldDim);
		// A changed position, including -1 when the key vanished, is adopted at once and data is
		// requested; requestData clears the list for -1.
		if(newIndex != dimensionIndex)
		{
			dimensionIndex = newIndex;
			requestData();
		}
		else if(dimensionIndex == -1)
		{
			// When nothing was selected before or after, this picks the Level constant's key if it
			// is listed, else the first entry, since Math.max turns -1 into 0. For an empty list
			// setDimension rejects 0 and nothing changes.
			setDimension(Math.max(0, dimensions.indexOf(Level.f_46428_.m_135782_())));
		}
	}
	
	@Override
	public void onTypesSynced(int index, List<TypeEntry> types)
	{
		if(index != this.index) return;
		entities.clear();
		entities.addAll(types);
		sortList();
	}
	
	public void setDimension(int index)
	{
		// Picking the current dimension again only refreshes the data and keeps the list and
		// label.
		if(this.dimensionIndex == index)
		{
			requestData();
			return;
		}
		if(index < 0 || index >= dimensions.size()) return;
		dimensionIndex = index;
		buttonArray[9].m_93666_(Component.m_237113_("Dim: " + this.getDimensionName()));
		// Clearing first keeps the old dimension's rows from showing until the new reply arrives.
		entities.clear();
		requestData();
	}
	
	public void requestData()
	{
		// Out of range covers -1 and a dimension list that shrank; the list is emptied and no
		// request is sent.
		if(dimensionIndex < 0 || dimensionIndex >= dimensions.size())
		{
			entities.clear();
			return;
		}
		sendToServer(new TypeInfoRequest(this.index, this.dimensions.get(this.dimensionIndex)));
	}
}
