/*
 * Task that generates the ring of chunks between minRadius and maxRadius around a center chunk. It
 * saves the center and both radii alongside the base fields and reports them in its description.
 * It builds its ChunkProcess from ChunkShapeBuilder's circle-expansion shape, sharing one progress
 * object with that shape.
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

public class CircleExpansionTask extends BaseTask {

    /**
     * Center chunk packed into a long by m_45588_ and unpacked again with new ChunkPos(long).
     */
    long center;
    int minRadius;
    int maxRadius;

    public CircleExpansionTask(CompoundTag nbt) {
        super(nbt);
        // Reads back the keys that write stores: center, min_radius and max_radius.
        this.center = nbt.m_128454_("center");
        this.minRadius = nbt.m_128451_("min_radius");
        this.maxRadius = nbt.m_128451_("max_radius");
    }

    public CircleExpansionTask(String name, ResourceKey<Level> type, int genType, ChunkPos center, int minRadius, int maxRadius) {
        super(name, type, genType);
        this.center = center.m_45588_();
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
    }

    @Override
    public CompoundTag write() {
        CompoundTag nbt = super.write();
        nbt.m_128356_("center", this.center);
        nbt.m_128405_("min_radius", this.minRadius);
        nbt.m_128405_("max_radius", this.maxRadius);
        return nbt;
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public String getShapeName() {
        return "Circle_Expansion";
    }

    @Override
    public ChunkPos getCenter() {
        return new ChunkPos(this.center);
    }

    @Override
    public int getMaxRadius() {
        return this.maxRadius;
    }

    @Override
    public void append(MutableComponent text) {
        ChunkPos center = new ChunkPos(this.center);
        ITask.convert("Type=Circle Expansion, ", text, ChatFormatting.DARK_PURPLE);
        ITask.convert("X=" + center.f_45578_ + ", ", text, ChatFormatting.YELLOW);
        ITask.convert("Z=" + center.f_45579_ + ", ", text, ChatFormatting.YELLOW);
        ITask.convert("MinRadius=" + this.minRadius + ", ", text, ChatFormatting.BLUE);
        ITask.convert("MaxRadius=" + this.maxRadius, text, ChatFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // The chunks in the ring, each circle truncated separately. For min 10 and max 100:
        // (long)(100²π) = 31415 minus (long)(10²π) = 314 gives 31101.
        return (long)((this.maxRadius * (long) this.maxRadius) * Math.PI) - (long)((this.minRadius * (long) this.minRadius) * Math.PI);
    }

    @Override
    public ChunkProcess createTask(ServerLevel world, IProcess.PrepaireProgress progress) {
        // The progress maximum is the bounding square, not the ring: max 100 gives 200² = 40000,
        // while getTaskSize with min 10 gives 31101. The long multiply keeps large radii from
        // overflowing int.
        long diameter = this.maxRadius * 2L;
        progress.setMax(diameter * diameter);
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[this.genType]);
        ChunkPos center = new ChunkPos(this.center);
        // The shape builder and the process share this progress object and the unpacked center.
        process.init(ChunkShapeBuilder.getCircleExpansionShape(center.f_45578_, center.f_45579_, this.minRadius, this.maxRadius, progress), center, this.name, this.taskId, this.throwEvents, progress);
        return process;
    }
}
