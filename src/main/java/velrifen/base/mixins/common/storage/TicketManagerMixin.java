/*
 * Accessor mixin that reads the distance manager's handle that receives release messages for the
 * chunk task priority queue sorter.
 */
package velrifen.base.mixins.common.storage;

import net.minecraft.server.level.ChunkTaskPriorityQueueSorter;
import net.minecraft.server.level.DistanceManager;
import net.minecraft.util.thread.ProcessorHandle;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(DistanceManager.class)
public interface TicketManagerMixin {
    @Accessor("ticketThrottlerReleaser")
    ProcessorHandle<ChunkTaskPriorityQueueSorter.Release> getLightTasks();
}
