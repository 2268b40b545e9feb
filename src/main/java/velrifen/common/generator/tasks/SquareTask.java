/*
 * Describes a chunk generation job over a filled square of chunks centered on one position with
 * one radius. Its state round-trips through a CompoundTag and is listed as colored chat parts. It
 * becomes a ChunkProcess fed by the square shape from ChunkShapeBuilder, and its progress total
 * equals the task size.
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

public class SquareTask extends BaseTask
{
	/**
	 * Packed long form of the center chunk; getCenter, append and createTask each rebuild a
	 * ChunkPos from it.
	 */
	long center;
	int radius;

	public SquareTask(CompoundTag nbt)
	{
		super(nbt);
		center = nbt.m_128454_("center");
		radius = nbt.m_128451_("radius");
	}

	public SquareTask(String name, ResourceKey<Level> type, int genType, ChunkPos center, int radius)
	{
		super(name, type, genType);
		this.center = center.m_45588_();
		this.radius = radius;
	}

	@Override
	public CompoundTag write()
	{
		CompoundTag nbt = super.write();
		nbt.m_128356_("center", center);
		nbt.m_128405_("radius", radius);
		return nbt;
	}

	@Override
	public byte getId()
	{
		// Task kind identifier, distinct from the expansion task's 3.
		return 1;
	}
	
	@Override
	public int getMaxRadius()
	{
		return radius;
	}

	@Override
	public ChunkPos getCenter()
	{
		return new ChunkPos(center);
	}

	@Override
	public String getShapeName()
	{
		return "Square";
	}

	@Override
	public void append(MutableComponent builder)
	{
		ChunkPos center = new ChunkPos(this.center);
		ITask.convert("Type=Square, ", builder, ChatFormatting.DARK_PURPLE);
		ITask.convert("X=" + center.f_45578_ + ", ", builder, ChatFormatting.YELLOW);
		ITask.convert("Z=" + center.f_45579_ + ", ", builder, ChatFormatting.YELLOW);
		ITask.convert("Radius=" + radius, builder, ChatFormatting.BLUE);
	}

	@Override
	public long getTaskSize()
	{
		// The radius reaches out on both sides, so radius 3 gives a 6 by 6 square of 36 chunks;
		// the long multiply avoids int overflow.
		long diameter = radius * 2L;
		return diameter * diameter;
	}

	@Override
	public ChunkProcess createTask(ServerLevel world, IProcess.PrepaireProgress progress)
	{
		progress.setMax(getTaskSize());
		ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
		ChunkPos center = new ChunkPos(this.center);
		process.init(ChunkShapeBuilder.getSquareShape(center.f_45578_, center.f_45579_, radius, progress), center, name, taskId, throwEvents, progress);
		return process;
	}

}
