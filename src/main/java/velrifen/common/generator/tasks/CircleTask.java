/*
 * Task that generates a filled circle of chunks around a center chunk, stored as a packed position
 * with a single radius. It saves both values alongside the base fields, shows them in its
 * description and builds its ChunkProcess from ChunkShapeBuilder's circle shape.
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

public class CircleTask extends BaseTask {

    /**
     * Center chunk packed into a long by m_45588_ and unpacked with new ChunkPos(long).
     */
    long center;
    int radius;

    public CircleTask(CompoundTag nbt) {
        super(nbt);
        // Reads back the center and radius keys that write stores.
        this.center = nbt.m_128454_("center");
        this.radius = nbt.m_128451_("radius");
    }

    public CircleTask(String name, ResourceKey<Level> type, int genType, ChunkPos center, int radius) {
        super(name, type, genType);
        this.center = center.m_45588_();
        this.radius = radius;
    }

    @Override
    public CompoundTag write() {
        CompoundTag nbt = super.write();
        nbt.m_128356_("center", this.center);
        nbt.m_128405_("radius", this.radius);
        return nbt;
    }

    @Override
    public byte getId() {
        return 2;
    }

    @Override
    public String getShapeName() {
        return "Circle";
    }

    @Override
    public ChunkPos getCenter() {
        return new ChunkPos(this.center);
    }

    @Override
    public int getMaxRadius() {
        return this.radius;
    }

    @Override
    public void append(MutableComponent text) {
        ChunkPos center = new ChunkPos(this.center);
        ITask.convert("Type=Circle, ", text, ChatFormatting.DARK_PURPLE);
        ITask.convert("X=" + center.f_45578_ + ", ", text, ChatFormatting.YELLOW);
        ITask.convert("Z=" + center.f_45579_ + ", ", text, ChatFormatting.YELLOW);
        ITask.convert("Radius=" + this.radius, text, ChatFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // The chunks in the circle: for radius 100, (long)(100²π) gives 31415.
        return (long) ((this.radius * (long) this.radius) * Math.PI);
    }

    @Override
    public ChunkProcess createTask(ServerLevel world, IProcess.PrepaireProgress progress) {
        // The progress maximum is the bounding square: radius 100 gives 200² = 40000, above the
        // 31415 that getTaskSize reports; the long multiply avoids int overflow.
        long diameter = this.radius * 2L;
        progress.setMax(diameter * diameter);
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[this.genType]);
        ChunkPos center = new ChunkPos(this.center);
        // The shape builder and the process share this progress object and the unpacked center.
        process.init(ChunkShapeBuilder.getCircleShape(center.f_45578_, center.f_45579_, this.radius, progress), center, this.name, this.taskId, this.throwEvents, progress);
        return process;
    }
}
