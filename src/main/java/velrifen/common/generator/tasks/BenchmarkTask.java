/*
 * Benchmark task that always generates a square around chunk 0, 0 with FAST_CHECK_GEN, using
 * radius 100 when small and 250 otherwise. It saves the size flag alongside the base fields and
 * reports its timings to BenchmarkManager when it completes.
 */
package velrifen.common.generator.tasks;

import java.time.Duration;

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
import velrifen.common.manager.BenchmarkManager;
import velrifen.common.manager.IProcess;

public class BenchmarkTask extends BaseTask {

    /**
     * Chooses the small benchmark; saved under the "small" key.
     */
    boolean small;

    public BenchmarkTask(CompoundTag nbt) {
        super(nbt);
        this.small = nbt.m_128471_("small");
    }

    public BenchmarkTask(String name, ResourceKey<Level> type, boolean small) {
        super(name, type, GenerationType.FAST_CHECK_GEN.getIndex());
        this.small = small;
    }

    @Override
    public CompoundTag write() {
        CompoundTag nbt = super.write();
        nbt.m_128379_("small", this.small);
        return nbt;
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public String getShapeName() {
        return "Benchmark";
    }

    @Override
    public long getTaskSize() {
        // Chunk count of a square with side 2 × radius: 200² = 40000 when small, 500² = 250000
        // otherwise.
        return small ? 40000L : 250000L;
    }

    @Override
    public ChunkPos getCenter() {
        return new ChunkPos(0, 0);
    }

    @Override
    public int getMaxRadius() {
        return small ? 100 : 250;
    }

    @Override
    public void append(MutableComponent text) {
        ITask.convert("Type=Benchmark, ", text, ChatFormatting.DARK_PURPLE);
        ITask.convert("Radius=" + (small ? 100 : 250), text, ChatFormatting.BLUE);
    }

    @Override
    public ChunkProcess createTask(ServerLevel world, IProcess.PrepaireProgress progress) {
        // The progress maximum is the same chunk count that getTaskSize reports.
        progress.setMax(this.getTaskSize());
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[this.genType]);
        process.init(ChunkShapeBuilder.getSquareShape(0, 0, small ? 100 : 250, progress), new ChunkPos(0, 0), this.name, this.taskId, this.throwEvents, progress);
        return process;
    }

    @Override
    public void onCompletion(Duration terrainTime, Duration lightTime, long totalChunks) {
        // Passes the expected size with the actual chunk count, both durations, the size flag and
        // the dimension.
        BenchmarkManager.INSTANCE.addBenchmarkResult(this.getTaskSize(), totalChunks, lightTime, terrainTime, this.small, this.type);
    }
}
