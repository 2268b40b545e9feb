package velrifen.common.generator.tasks;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.server.ServerWorld;

import velrifen.common.generator.ChunkProcess;
import velrifen.common.generator.ChunkShapeBuilder;
import velrifen.common.generator.GenerationType;
import velrifen.common.manager.IProcess;

/**
 * Filled square reaching radius chunks out from the center on each side.
 */
public class SquareTask extends BaseTask
{
	long center;
	int radius;

	public SquareTask(CompoundNBT nbt)
	{
		super(nbt);
		center = nbt.func_74763_f("center");
		radius = nbt.func_74762_e("radius");
	}

	public SquareTask(String name, DimensionType type, int genType, ChunkPos center, int radius)
	{
		super(name, type, genType);
		this.center = center.func_201841_a();
		this.radius = radius;
	}

	@Override
	public CompoundNBT write()
	{
		CompoundNBT nbt = super.write();
		nbt.func_74772_a("center", center);
		nbt.func_74768_a("radius", radius);
		return nbt;
	}

	@Override
	public byte getId()
	{
		// Must equal the key this class is registered under in ITask.init.
		return 1;
	}
	
	@Override
	public int getMaxRadius()
	{
		return radius;
	}

	@Override
	public String getShapeName()
	{
		return "Square";
	}

	@Override
	public void append(ITextComponent builder)
	{
		ChunkPos center = new ChunkPos(this.center);
		ITask.convert("Type=Square, ", builder, TextFormatting.DARK_PURPLE);
		ITask.convert("X=" + center.field_77276_a + ", ", builder, TextFormatting.YELLOW);
		ITask.convert("Z=" + center.field_77275_b + ", ", builder, TextFormatting.YELLOW);
		ITask.convert("Radius=" + radius, builder, TextFormatting.BLUE);
	}

	@Override
	public long getTaskSize()
	{
		// radius 3 gives 6*6 = 36 chunks. The 2L promotes the value to long so the square does not
		// overflow int.
		long diameter = radius * 2L;
		return diameter * diameter;
	}

	@Override
	public ChunkProcess createTask(ServerWorld world, IProcess.PrepaireProgress progress)
	{
		// Here the progress max and the task size are the same value.
		progress.setMax(getTaskSize());
		ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
		ChunkPos center = new ChunkPos(this.center);
		process.init(ChunkShapeBuilder.getSquareShape(center.field_77276_a, center.field_77275_b, radius, progress), center, name, throwEvents, progress);
		return process;
	}

}
