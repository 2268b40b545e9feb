/*
 * Registers a constructor for each deletion task id and uses it to rebuild tasks from saved tags,
 * while saveTask writes the matching id. init must run before loadTask, because the registry
 * starts empty and an unregistered id loads as null.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

import velrifen.common.base.IBaseTask;
import velrifen.common.deleter.ChunkDeleter;

public interface IDeletionTask extends IBaseTask<ChunkDeleter>
{
        /**
         * Keys must equal each task's getId, since saveTask writes getId and loadTask looks it up
         * here.
         */
        Int2ObjectMap<Function<CompoundTag, IDeletionTask>> TASK_REGISTRY = new Int2ObjectOpenHashMap<>();
        
        static void init() {
                TASK_REGISTRY.put(1, DeletionSquare::new);
                TASK_REGISTRY.put(2, DeletionCircle::new);
                TASK_REGISTRY.put(3, DeletionSquareExpansion::new);
                TASK_REGISTRY.put(4, DeletionCircleExpansion::new);
                TASK_REGISTRY.put(5, DeletionExcess::new);
                TASK_REGISTRY.put(6, DeletionTimeOut::new);
        }
        
        static IDeletionTask loadTask(CompoundTag nbt) {
                Function<CompoundTag,IDeletionTask> creator = TASK_REGISTRY.get(nbt.m_128451_("id"));
                if(creator == null) return null;
                
                IDeletionTask task = creator.apply(nbt);
                // A task whose constructor returned null, or that reports itself invalid, is
                // dropped just like an unknown id, so callers only need a null check.
                return task == null || !task.isValid() ? null : task;
        }
        
        /**
         * Writes the task and adds its "id" field so {@link IDeletionTask#loadTask(CompoundTag)} can read it back.
         */
        static CompoundTag saveTask(IDeletionTask task) {
                if(task == null) return null;
                
                CompoundTag nbt = task.write();
                nbt.m_128344_("id", task.getId());
                return nbt;
        }
}
