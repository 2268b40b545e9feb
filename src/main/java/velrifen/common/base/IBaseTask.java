/*
 * A stored task: its name, dimension, id, shape name, size and description describe it, write
 * turns it into NBT, and createTask returns a future of the interruptible job K, given a server
 * level, an executor and a preparation progress callback.
 */
package velrifen.common.base;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import velrifen.common.manager.IProcess;

public interface IBaseTask<K extends IInteruptable> {

    String getName();

    ResourceKey<Level> getDimension();

    boolean isValid();

    CompoundTag write();

    byte getId();

    String getShapeName();

    long getTaskSize();

    MutableComponent getTaskDescription();

    CompletableFuture<K> createTask(ServerLevel world, Executor exe, IProcess.PrepaireProgress progress);
}
