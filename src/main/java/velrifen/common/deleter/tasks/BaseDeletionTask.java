/*
 * Shared base for deletion shapes. It holds a task name and dimension key, saves them to NBT as
 * "name" and "dim" and reads them back, and builds the bracketed description that subclasses
 * extend through append. The synchronous createTask that each subclass provides is wrapped in a
 * future run on a given executor. It also has helpers that find the save folder and list the
 * dimension's region files, which DeletionExcess scans.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.objects.ObjectIterators;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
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
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;

public abstract class BaseDeletionTask implements IDeletionTask {

    String name;
    ResourceKey<Level> type;

    public BaseDeletionTask(CompoundTag nbt) {
        // Mirrors write: the "dim" string is parsed back into a location and wrapped as a Level
        // registry key.
        this(nbt.m_128461_("name"), ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation(nbt.m_128461_("dim"))));
    }

    public BaseDeletionTask(String name, ResourceKey<Level> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean isValid() {
        // Only the dimension is checked; the name may be anything.
        return type != null;
    }

    public abstract void append(MutableComponent builder);

    public abstract ChunkDeleter createTask(ServerLevel world, IProcess.PrepaireProgress progress);

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ResourceKey<Level> getDimension() {
        return type;
    }

    @Override
    public MutableComponent getTaskDescription() {
        // The result reads "[Name=..., Dim=..., <shape fields>]", with the subclass fields placed
        // by append before the closing bracket.
        MutableComponent component = Component.m_237113_("[");

        ITask.convert("Name=" + getName() + ",", component, ChatFormatting.AQUA);
        ITask.convert("Dim=" + getDimension().m_135782_().m_135815_() + ", ", component, ChatFormatting.GREEN);
        append(component);
        return component.m_130946_("]");
    }

    @Override
    public CompoundTag write() {
        CompoundTag nbt = new CompoundTag();

        nbt.m_128359_("name", name);
        nbt.m_128359_("dim", type.m_135782_().toString());

        return nbt;
    }

    @Override
    public CompletableFuture<ChunkDeleter> createTask(ServerLevel world, Executor executor, IProcess.PrepaireProgress progress) {
        // The subclass builds the deleter on the executor's thread, and an exception thrown there
        // completes the future exceptionally.
        return CompletableFuture.supplyAsync(() -> createTask(world, progress), executor);
    }

    protected Path getSaveFile() {
        // The parent of the server's path for this LevelResource, against which DimensionType
        // resolves each dimension's folder.
        return ServerLifecycleHooks.getCurrentServer().m_129843_(LevelResource.f_78182_).getParent();
    }

    protected boolean isRegionFile(Path path) {
        // Matches by file suffix only; names are not otherwise checked here.
        return path.getFileName().toString().endsWith(".mca");
    }

    protected List<Path> getRegionFiles() {
        // Lists the dimension's "region" folder and closes the listing; a missing or unreadable
        // folder yields an empty list instead of an exception.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(DimensionType.m_196975_(getDimension(), getSaveFile()).resolve("region"), this::isRegionFile)) {
            return ObjectIterators.pour(files.iterator());
        } catch (IOException ex) {
            return ObjectLists.emptyList();
        }
    }
}
