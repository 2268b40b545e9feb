/*
 * Shared base for chunk-generation tasks: stores a name, dimension key, generation type index,
 * task id, optional owner and events flag, and round-trips them through NBT. Subclasses extend
 * write and the NBT constructor with their own fields and fill in the description through append.
 * They build the ChunkProcess in the abstract createTask, which the Executor overload runs
 * asynchronously.
 */
package velrifen.common.generator.tasks;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import velrifen.common.generator.ChunkProcess;
import velrifen.common.generator.GenerationType;
import velrifen.common.manager.IProcess;

public abstract class BaseTask implements ITask {

    String name;
    ResourceKey<Level> type;
    int genType;
    /**
     * Random per instance; the NBT constructor replaces it with the stored id when one exists, so
     * a reloaded task keeps its id.
     */
    UUID taskId = UUID.randomUUID();
    UUID owner;
    boolean throwEvents = true;

    public BaseTask(CompoundTag nbt) {
        // Chains to the plain constructor with the stored name, dimension key and genType before
        // reading the optional fields.
        this(nbt.m_128461_("name"), ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation(nbt.m_128461_("dim"))), nbt.m_128451_("genType"));
        // A missing events key reads as false, and write stores the key only when true, so false
        // survives a round trip.
        this.throwEvents = nbt.m_128471_("events");
        if (nbt.m_128403_("taskId"))
            this.taskId = nbt.m_128342_("taskId");
        if (nbt.m_128403_("owner"))
            this.owner = nbt.m_128342_("owner");
    }

    public BaseTask(String name, ResourceKey<Level> type, int genType) {
        this.name = name;
        this.type = type;
        this.genType = genType;
    }

    public void setOwner(UUID id) {
        this.owner = id;
    }

    /**
     * Only ever sets the flag to true; returns this for chaining.
     */
    public BaseTask setThrowEvents() {
        this.throwEvents = true;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public ResourceKey<Level> getDimension() {
        return this.type;
    }

    public int getGenType() {
        return this.genType;
    }

    public UUID getTaskId() {
        return this.taskId;
    }

    public UUID getOwner() {
        return this.owner;
    }

    public MutableComponent getTaskDescription() {
        MutableComponent text = Component.m_237113_("[");
        ITask.convert("Name=" + this.getName() + ", ", text, ChatFormatting.AQUA);
        ITask.convert("Dim=" + this.getDimension().m_135782_().m_135815_() + ", ", text, ChatFormatting.GREEN);
        // genType must be a valid index into GenerationType.values(), or this throws.
        ITask.convert("GenType=" + GenerationType.values()[this.genType].name() + ", ", text);
        this.append(text);
        return text.m_130946_("]");
    }

    public abstract void append(MutableComponent text);

    /**
     * A task is only usable with a dimension key; ITask.loadTask discards tasks that fail this
     * check.
     */
    public boolean isValid() {
        return this.type != null;
    }

    public CompoundTag write() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("name", this.name);
        nbt.m_128359_("dim", this.type.m_135782_().toString());
        // genType is narrowed to a byte when stored.
        nbt.m_128344_("genType", (byte) this.genType);
        nbt.m_128362_("taskId", this.taskId);
        if (this.throwEvents) {
            nbt.m_128379_("events", this.throwEvents);
        }
        if (this.owner != null) {
            nbt.m_128362_("owner", this.owner);
        }
        return nbt;
    }

    public void onCompletion(Duration terrainTime, Duration lightTime, long totalChunks) {

    }

    public CompletableFuture<ChunkProcess> createTask(ServerLevel world, Executor exe, IProcess.PrepaireProgress progress) {
        // Runs the subclass's createTask on exe and completes the future with its ChunkProcess.
        return CompletableFuture.<ChunkProcess>supplyAsync(() -> this.createTask(world, progress), exe);
    }

    public abstract ChunkProcess createTask(ServerLevel level, IProcess.PrepaireProgress progress);

}
