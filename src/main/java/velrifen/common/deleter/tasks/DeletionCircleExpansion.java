/*
 * Describes and builds deletion of the chunks in a ring between an inner and an outer radius
 * around a center chunk. It has the same structure as DeletionCircle, but it stores and saves both
 * radii and asks ChunkShapeBuilder for the ring shape. The progress maximum and the task size are
 * both computed from the outer radius, while the task size also subtracts the inner circle.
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

public class DeletionCircleExpansion extends BaseDeletionTask {

    long center;
    /**
     * Inner and outer radius in chunks; the shape builder receives both, with the inner radius
     * first.
     */
    int minRadius, maxRadius;

    public DeletionCircleExpansion(CompoundTag nbt) {
        super(nbt);
        center = nbt.m_128454_("center");
        minRadius = nbt.m_128451_("minRadius");
        // Keys must match those used by write, or a reloaded task loses its radii.
        maxRadius = nbt.m_128451_("maxRadius");
    }

    public DeletionCircleExpansion(String name, ResourceKey<Level> type, ChunkPos center, int minRadius, int maxRadius) {
        super(name, type);
        this.center = center.m_45588_();
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
    }

    @Override
    public CompoundTag write() {
        CompoundTag nbt = super.write();
        nbt.m_128356_("center", center);
        nbt.m_128405_("minRadius", minRadius);
        nbt.m_128405_("maxRadius", maxRadius);


        return nbt;
    }

    @Override
    public byte getId() {
        // Type id for this shape, distinct from the circle (2), square (1) and excess (5) ids.
        return 4;
    }

    @Override
    public String getShapeName() {
        return "Circle Expansion";
    }

    @Override
    public void append(MutableComponent builder) {
        ChunkPos center = new ChunkPos(this.center);
        // Lists both radii after the center; the outer radius is last, so it has no trailing
        // separator.
        ITask.convert("Type=Circle Expansion, ", builder, ChatFormatting.DARK_PURPLE);
        ITask.convert("X=" + center.f_45578_ + ", ", builder, ChatFormatting.YELLOW);
        ITask.convert("Z=" + center.f_45579_ + ", ", builder, ChatFormatting.YELLOW);
        ITask.convert("MinRadius=" + minRadius + ", ", builder, ChatFormatting.BLUE);
        ITask.convert("MaxRadius=" + maxRadius, builder, ChatFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // The chunks in the ring, each circle truncated separately before subtracting, e.g. radii
        // 10 and 20 give 1256 - 314 = 942.
        return (long) (maxRadius * (long) maxRadius * Math.PI) - (long) (minRadius * (long) minRadius * Math.PI);
    }

    @Override
    public ChunkDeleter createTask(ServerLevel world, IProcess.PrepaireProgress progress) {
        // The progress maximum is set before the shape builder runs so it can report progress
        // against it: the bounding square of the outer circle, e.g. max radius 20 gives 40² = 1600.
        progress.setMax(maxRadius * 2L * maxRadius * 2L);
        // The deleter works on this dimension's save folder and the given level, and is filled by
        // init below.
        ChunkDeleter deleter = new ChunkDeleter(type, getSaveFile(), world);
        ChunkPos center = new ChunkPos(this.center);
        // The ring shape is centered on the same chunk that is passed to init.
        return deleter.init(ChunkShapeBuilder.getCircleExpansionShape(center.f_45578_, center.f_45579_, minRadius, maxRadius, progress), center, progress);
    }

}
