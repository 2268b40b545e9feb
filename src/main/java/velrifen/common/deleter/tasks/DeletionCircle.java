/*
 * Describes and builds deletion of every chunk within a circle around a center chunk. The center
 * is kept as a packed long so NBT can store it directly, and it is unpacked to a ChunkPos for
 * display and building. createTask asks ChunkShapeBuilder for the circle's chunks and gives them
 * to a new ChunkDeleter for this dimension, started from the center.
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

public class DeletionCircle extends BaseDeletionTask {

    /**
     * Packed chunk position, saved and loaded under "center" and turned back into x and z through
     * ChunkPos.
     */
    long center;
    int radius;

    public DeletionCircle(CompoundTag nbt) {
        super(nbt);
        center = nbt.m_128454_("center");
        // Keys must match those used by write, or a reloaded task loses its center or radius.
        radius = nbt.m_128451_("radius");
    }

    public DeletionCircle(String name, ResourceKey<Level> type, ChunkPos center, int radius) {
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
        // Type id for this shape; among the shapes here the ids are 1, 2, 4 and 5.
        return 2;
    }

    @Override
    public String getShapeName() {
        return "Circle";
    }

    @Override
    public void append(MutableComponent builder) {
        ChunkPos center = new ChunkPos(this.center);
        ITask.convert("Type=Circle, ", builder, ChatFormatting.DARK_PURPLE);
        ITask.convert("X=" + center.f_45578_ + ", ", builder, ChatFormatting.YELLOW);
        ITask.convert("Z=" + center.f_45579_ + ", ", builder, ChatFormatting.YELLOW);
        ITask.convert("Radius=" + radius, builder, ChatFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // The chunks in the circle, e.g. radius 10 gives (long)(10²π) = 314.
        return (long) (radius * (long) radius * Math.PI);
    }

    @Override
    public ChunkDeleter createTask(ServerLevel world, IProcess.PrepaireProgress progress) {
        // The progress maximum is set before the shape is built so the shape builder can report
        // against it: the bounding square it walks, e.g. radius 10 gives 20² = 400.
        progress.setMax(radius * 2L * radius * 2L);
        // The deleter works on this dimension's save folder and the given level, and is filled by
        // init below.
        ChunkDeleter deleter = new ChunkDeleter(type, getSaveFile(), world);

        ChunkPos center = new ChunkPos(this.center);
        return deleter.init(ChunkShapeBuilder.getCircleShape(center.f_45578_, center.f_45579_, radius, progress), center, progress);
    }

}
