/*
 * Describes a chunk generation job over a square ring of chunks around a center, lying between an
 * inner and an outer radius. Its center and radii are saved to and restored from a CompoundTag
 * under the same three keys. It is listed to players as colored chat parts and turned into a
 * ChunkProcess that walks the ring shape built by ChunkShapeBuilder.
 */
package velrifen.common.generator.tasks;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import velrifen.common.generator.ChunkProcess;
import velrifen.common.generator.ChunkShapeBuilder;
import velrifen.common.generator.GenerationType;
import velrifen.common.manager.IProcess;

public class SquareExpansionTask extends BaseTask
{
	/**
	 * Center chunk kept in its packed long form and turned back into a ChunkPos on each read.
	 */
	long center;
	int minRadius, maxRadius;

	public SquareExpansionTask(CompoundTag nbt)
	{
		super(nbt);
		center = nbt.m_128454_("center");
		minRadius = nbt.m_128451_("min_radius");
		maxRadius = nbt.m_128451_("max_radius");
	}

	public SquareExpansionTask(String name, ResourceKey<Level> type, int genType, ChunkPos center, int minRadius, int maxRadius)
	{
		super(name, type, genType);
		this.center = center.m_45588_();
		this.minRadius = minRadius;
		this.maxRadius = maxRadius;
	}

	@Override
	public CompoundTag write()
	{
		CompoundTag nbt = super.write();
		nbt.m_128356_("center", center);
		nbt.m_128405_("min_radius", minRadius);
		nbt.m_128405_("max_radius", maxRadius);
		return nbt;
	}

	@Override
	public byte getId()
	{
		return 3;
	}

	@Override
	public int getMaxRadius()
	{
		return maxRadius;
	}

	@Override
	public ChunkPos getCenter()
	{
		return new ChunkPos(center);
	}

	@Override
	public String getShapeName()
	{
		return "Square_Expansion";
	}

	@Override
	public void append(MutableComponent builder)
	{
		ChunkPos center = new ChunkPos(this.center);
		ITask.convert("Type=Square Expansion, ", builder, ChatFormatting.DARK_PURPLE);
		ITask.convert("X=" + center.f_45578_ + ", ", builder, ChatFormatting.YELLOW);
		ITask.convert("Z=" + center.f_45579_ + ", ", builder, ChatFormatting.YELLOW);
		ITask.convert("MinRadius=" + minRadius + ", ", builder, ChatFormatting.BLUE);
		ITask.convert("MaxRadius=" + maxRadius, builder, ChatFormatting.BLUE);
	}

	@Override
	public long getTaskSize()
	{
		// Widening to long before squaring keeps large radii from overflowing int; for minRadius 2
		// and maxRadius 5 the size is 10*10 - 4*4 = 84 chunks.
		long minDiameter = minRadius * 2L;
		long maxDiameter = maxRadius * 2L;
		return maxDiameter * maxDiameter - minDiameter * minDiameter;
	}

	@Override
	public ChunkProcess createTask(ServerLevel world, IProcess.PrepaireProgress progress)
	{
		// The progress maximum counts the whole outer square, 100 for maxRadius 5, not the ring
		// size that getTaskSize returns.
		long diameter = maxRadius * 2L;
		progress.setMax(diameter * diameter);
		// genType is used as an index into the GenerationType constants, so a value outside their
		// range throws here.
		ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
		ChunkPos center = new ChunkPos(this.center);
		process.init(ChunkShapeBuilder.getSquareExspansionShape(center.f_45578_, center.f_45579_, minRadius, maxRadius, progress), center, name, taskId, throwEvents, progress);
		return process;
	}

}
