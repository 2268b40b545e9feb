/*
 * Keeps a list of dimension ids and a list of chunk entries, which the server fills through
 * onDimensionSync and onChunkSynced, while dimensionIndex and offset select the dimension and the
 * first shown row. Ticks ask for dimensions again every 1000 ticks and for chunk data every 40.
 * Rendering turns on only the row buttons that have an entry and draws the names for the current
 * page. Picking another dimension drops the chunk list and requests fresh data.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import velrifen.base.impl.BasePregenScreen;
import velrifen.client.helpers.IDimensionAcceptor;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.networking.chunk.ChunkInfoRequest;
import velrifen.common.networking.chunk.ChunkTPAction;
import velrifen.common.networking.dimrequests.DimensionInfoRequest;
import velrifen.common.tracker.ChunkEntry;

/**
 * Lists the loaded chunks of one dimension, nine rows per page. Each row opens the chunk's block
 * entities, entities or biomes in a ChunkEntityScreen, or teleports the player to it.
 */
public class ChunkScreen extends BasePregenScreen implements IDimensionAcceptor
{
	static final String[] TYPES = {"Tiles", "Entities", "Biomes"};
	List<ResourceLocation> dimensions = new ObjectArrayList<>();
	/**
	 * -1 means nothing is selected yet, and getDimensionName shows "Loading" until then.
	 */
	int dimensionIndex = -1;
	List<ChunkEntry> chunks = new ObjectArrayList<>();
	/**
	 * Index of the first shown chunk, kept between 0 and size - 9 by move.
	 */
	int offset = 0;
	/**
	 * Nine rows, each with three type buttons and a TP button in the last slot.
	 */
	Button[][] rows = new Button[9][4];
	Button dimension;
	
	public ChunkScreen()
	{
		super(Component.m_237113_("Chunk Screen"));
	}
	
	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		sendToServer(new DimensionInfoRequest());
		registerButton(-30, 82, 60, 14, "Back", b -> getMinecraft().m_91152_(new WorldScreen()));
		registerButton(116, -91, 14, 14, "-", b -> move(-1));
		registerButton(131, -91, 14, 14, "+", b -> move(1));
		// Cycles with wraparound: with three dimensions, index 2 goes to 0; an empty list gives
		// -1.
		dimension = registerButton(-146, -91, 120, 14, "Dim: " + getDimensionName(), b -> setDimension(dimensions.isEmpty() ? -1 : (dimensionIndex + 1) % dimensions.size()));
		int yOffset = -75;
		for(int i = 0;i<9;i++)
		{
			// Copied into effectively final locals so that the lambdas can capture them.
			int row = i;
			int x = -30;
			for(int j = 0;j<3;j++)
			{
				int type = j;
				// Type buttons are 44 px wide on a 45 px step from x = -30, so the TP button lands
				// at x = 105.
				rows[i][j] = registerButton(x, yOffset, 44, 16, TYPES[j], b -> openTypes(row, type));
				x += 45;
			}
			rows[i][3] = registerButton(x, yOffset, 20, 16, "TP", b -> teleport(row));
			yOffset += 17;
		}
	}
	
	private void openTypes(int row, int type)
	{
		// The row is relative to the page: row 2 at offset 5 opens chunk 7.
		ChunkEntry entry = chunks.get(offset + row);
		getMinecraft().m_91152_(new ChunkEntityScreen(type, TYPES[type] + " of " + getChunkName(entry), this, entry.getPosition(), dimensions.get(dimensionIndex), entry.getTypes(type)));
	}
	
	private void teleport(int row)
	{
		sendToServer(new ChunkTPAction(dimensions.get(dimensionIndex), chunks.get(offset + row).getPosition()));
	}
	
	private void move(int shift)
	{
		// With 15 chunks the largest offset is 6; with nine or fewer it stays 0.
		offset = Mth.m_14045_(offset + shift, 0, Math.max(0, chunks.size() - 9));
	}
	
	@Override
	public void m_86600_()
	{
		super.m_86600_();
		// tick is counted by the base screen; the dimension list is refreshed far less often than
		// the chunk data.
		if(tick % 1000 == 0) sendToServer(new DimensionInfoRequest());
		if(tick % 40 == 0) requestData();
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partialTicks)
	{
		for(int i = 0;i<9;i++)
		{
			// All four buttons of row i are switched by the same test: the row has a chunk when
			// offset + i is below the list size.
			for(Button button : rows[i]) button.f_93624_ = offset + i < chunks.size();
		}
		// The dimension button only works once at least one dimension is known.
		dimension.f_93623_ = dimensions.size() > 0;
		m_7333_(matrix);
		drawRectangle(matrix, 150, 100, 0, 0, 0xFFC6C6C6, false);
		drawRectangle(matrix, 145, 76, 0, 1, 0xFF8B8B8B, true);
		// Eight separator lines, 17 px apart, divide the nine rows.
		for(int i = 0;i<8;i++)
		{
			m_93154_(matrix, centerX - 145, centerX + 144, -59 + 17 * i + centerY, 0xFF373737);
		}
		super.m_6305_(matrix, mouseX, mouseY, partialTicks);
		drawCenterText(matrix, "Loaded Chunks", 4, -99, 0x404040);
		// Shows the current offset out of the largest possible one.
		drawLeftText(matrix, offset + "/" + Math.max(0, chunks.size() - 9), 114, -85, 0x404040);
		int startY = -71;
		// Stops at the end of the list or after nine rows, whichever comes first.
		for(int i = 0;i + offset < chunks.size() && i < 9;i++)
		{
			drawText(matrix, ChatFormatting.GOLD + getChunkName(chunks.get(offset + i)), -144, startY, 0x404040);
			startY += 17;
		}
	}
	
	@Override
	public boolean m_6050_(double x, double y, double scroll)
	{
		// The scroll amount is truncated, so values below 1 in size do nothing; a positive amount
		// moves the offset toward 0.
		int dir = (int) scroll;
		if(dir != 0)
		{
			move(-dir);
			return true;
		}
		return false;
	}
	
	private String getChunkName(ChunkEntry entry)
	{
		// x and z are unpacked from the entry's long position.
		return "Chunk " + ChunkPos.m_45592_(entry.getPosition()) + ", " + ChunkPos.m_45602_(entry.getPosition());
	}
	
	public String getDimensionName()
	{
		// The path part of the id in PascalCase, or "Loading" while the index is out of range.
		return dimensionIndex >= 0 && dimensionIndex < dimensions.size() ? ChunkLogger.toPascalCase(dimensions.get(dimensionIndex).m_135815_()) : "Loading";
	}
	
	@Override
	public void onDimensionSync(List<ResourceLocation> location)
	{
		// The selection is kept by key, else the overworld or the first entry is picked.
		ResourceLocation oldDim = dimensionIndex >= 0 && dimensionIndex < dimensions.size() ? dimensions.get(dimensionIndex) : Level.f_46428_.m_135782_();
		dimensions.clear();
		dimensions.addAll(location);
		int index = dimensions.indexOf(oldDim);
		// A missing key with a non-empty list falls back to 0; an empty list gives -1.
		setDimension(index < 0 && !dimensions.isEmpty() ? 0 : index);
	}
	
	/**
	 * No readable bytes means the player lacks the permission or the dimension is not loaded.
	 */
	public void onChunkSynced(FriendlyByteBuf buffer)
	{
		// Cleared even for an empty reply, so chunks of an earlier answer don't remain.
		chunks.clear();
		if(buffer.readableBytes() > 0)
		{
			// A count comes first, then that many entries.
			for(int i = buffer.m_130242_();i > 0;i--) chunks.add(ChunkEntry.read(buffer));
		}
		// move(0) clamps the offset again after the list has shrunk.
		move(0);
	}
	
	public void setDimension(int index)
	{
		// Only a real change of index drops the list; a resync that keeps the same index keeps the
		// shown rows until new data arrives.
		if(index != dimensionIndex) chunks.clear();
		dimensionIndex = index;
		dimension.m_93666_(Component.m_237113_("Dim: " + getDimensionName()));
		requestData();
	}
	
	public void requestData()
	{
		// An out-of-range index clears the list instead of sending a request.
		if(dimensionIndex < 0 || dimensionIndex >= dimensions.size())
		{
			chunks.clear();
			return;
		}
		sendToServer(new ChunkInfoRequest(dimensions.get(dimensionIndex)));
	}
}
