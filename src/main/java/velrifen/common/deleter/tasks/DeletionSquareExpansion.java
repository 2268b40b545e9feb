/*
 * Describes a deletion job over a square ring of chunks around a center, between an inner and an
 * outer radius, and turns it into a ChunkDeleter. The task round-trips through a CompoundTag:
 * write stores center, minRadius and maxRadius after the base class fields, and the tag
 * constructor reads the same keys back. createTask sets the progress maximum from getTaskSize,
 * asks ChunkShapeBuilder for the ring shape, and hands that shape and the center to the deleter's
 * init.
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

public class DeletionSquareExpansion extends BaseDeletionTask
{
        /**
         * Center chunk is held as a long so write can store it directly; append and createTask
         * rebuild a ChunkPos from it.
         */
        long center;
        int minRadius;
        int maxRadius;
        
        public DeletionSquareExpansion(CompoundTag nbt) {
                super(nbt);
                this.center = nbt.m_128454_("center");
                this.minRadius = nbt.m_128451_("minRadius");
                this.maxRadius = nbt.m_128451_("maxRadius");                
        }

        public DeletionSquareExpansion(String name,ResourceKey<Level> type,ChunkPos center,int minRadius,int maxRadius) {
                super(name,type);
                this.center = center.m_45588_();
                this.minRadius = minRadius;
                this.maxRadius = maxRadius;
        }
        
        @Override
        public CompoundTag write() {
                CompoundTag nbt = super.write();
                nbt.m_128356_("center", this.center);
                
                nbt.m_128405_("minRadius", this.minRadius);
                nbt.m_128405_("maxRadius", this.maxRadius);
                return nbt;
        }

        @Override
        public byte getId() {
                // Must equal the key 3 this class is registered under in
                // IDeletionTask.TASK_REGISTRY, or a saved task reloads as a different type.
                return 3;
        }

        @Override
        public String getShapeName() {
                return "Square Expansion";
        }
        
        @Override
        public void append(MutableComponent builder) {
                ChunkPos center = new ChunkPos(this.center);
                ITask.convert("Type=Square Expansion, ", builder, ChatFormatting.DARK_PURPLE);
                ITask.convert("X=" + center.f_45578_ + ", ", builder, ChatFormatting.YELLOW);
                ITask.convert("Z=" + center.f_45579_ + ", ", builder, ChatFormatting.YELLOW);
                
                ITask.convert("MinRadius=" + this.minRadius + ", ", builder, ChatFormatting.BLUE);
                ITask.convert("MaxRadius=" + this.maxRadius, builder, ChatFormatting.BLUE);
        }
        
        @Override
        public long getTaskSize() {
                // Size is the area of the outer square minus that of the inner square, each with a
                // side of twice its radius. Widening to long before multiplying keeps large radii
                // from overflowing int. Example: minRadius 2 and maxRadius 5 give 10*10 - 4*4 =
                // 84.
                long min = this.minRadius * 2L;
                long max = this.maxRadius * 2L;

                return max * max - min * min;
        }
        
        @Override
        public ChunkDeleter createTask(ServerLevel world, IProcess.PrepaireProgress progress)
        {
                // The maximum is set before the shape is built, because the builder is given the
                // same progress object.
                progress.setMax(this.getTaskSize());
                ChunkDeleter deleter = new ChunkDeleter(type,this.getSaveFile(), world);
                ChunkPos center = new ChunkPos(this.center);
                return deleter.init(ChunkShapeBuilder.getSquareExspansionShape(center.f_45578_, center.f_45579_, this.minRadius, this.maxRadius, progress), center, progress);
        }
}
