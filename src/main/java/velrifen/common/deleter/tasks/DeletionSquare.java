/*
 * Describes and builds deletion of every chunk in a square around a center chunk. The center is
 * stored as a packed long and saved to NBT as "center", with the radius saved as "radius". Unlike
 * the circle shapes, the square uses its own task size as the progress maximum, because the shape
 * and its bounding square are the same area. createTask hands the square from ChunkShapeBuilder to
 * a new ChunkDeleter started at the center.
 */
package velrifen.common.deleter.tasks;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.generator.ChunkShapeBuilder;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;

public class DeletionSquare extends BaseDeletionTask {

    /**
     * Packed chunk position, saved and loaded under "center" and turned back into x and z through
     * ChunkPos.
     */
    long center;
    int radius;

    public DeletionSquare(CompoundTag nbt) {
        super(nbt);
        center = nbt.m_128454_("center");
        // Keys must match those used by write, or a reloaded task loses its center or radius.
        radius = nbt.m_128451_("radius");
    }

    public DeletionSquare(String name, ResourceKey<Level> type, ChunkPos center, int radius) {
        super(name, type);
        this.center = center.m_45588_();
        this.radius = radius;
    }

    @Override
    public CompoundTag write() {
        CompoundTag nbt = super.write();
        nbt.m_128356_("center", center);
        nbt.m_128405_("radius", radius);

        return nbt;
    }

    @Override
    public byte getId() {
        // Type id for this shape, distinct from the ids of the other deletion shapes.
        return 1;
    }

    @Override
    public String getShapeName() {
        return "Square";
    }

    @Override
    public void append(MutableComponent builder) {
        ChunkPos center = new ChunkPos(this.center);
        ITask.convert("Type=Square, ", builder, ChatFormatting.DARK_PURPLE);
        ITask.convert("X=" + center.f_45578_ + ", ", builder, ChatFormatting.YELLOW);
        ITask.convert("Z=" + center.f_45579_ + ", ", builder, ChatFormatting.YELLOW);
        ITask.convert("Radius=" + radius, builder, ChatFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // Computed in long so large radii cannot overflow; for example radius 10 gives a diameter
        // of 20 and a size of 400.
        long diameter = radius * 2L;
        return diameter * diameter;
    }

    @Override
    public ChunkDeleter createTask(ServerLevel world, IProcess.PrepaireProgress progress) {
        // The maximum is set before the shape builder runs, so the builder can report progress
        // against it.
        progress.setMax(getTaskSize());
        ChunkDeleter deleter = new ChunkDeleter(type, getSaveFile(), world);
        ChunkPos center = new ChunkPos(this.center);
        return deleter.init(ChunkShapeBuilder.getSquareShape(center.f_45578_, center.f_45579_, radius, progress), center, progress);
    }

}
