/*
 * Holds a client-side snapshot of a chunk deletion task's status decoded from a network buffer,
 * and draws it as a status panel. read fills the fields, and then render and getHeight pick one of
 * three layouts from the prepairing and running flags: preparation progress, paused, or running
 * with chunk progress. The memory readings are shown in all three layouts.
 */
package velrifen.client.info;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.ChunkLogger;

public class DeletionProcessorInfo implements IProcessorInfo {
	
	/**
	 * Only refreshed when prepairing is false. Together with prepairing it decides the layout in
	 * render and in getHeight.
	 */
	boolean running;
	boolean prepairing;
	long duration;
	long totalChunks;
	long chunksDone;
	long chunksFailed;
	IDeletionTask task;
	String taskName;
	
	/**
	 * Only refreshed while preparing. Otherwise they keep the values from the last preparing
	 * snapshot.
	 */
	long prepaireValue;
	long prepaireMax;
	
	long totalMemory;
	long maxMemory;
	long freeMemory;
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		this.prepairing = buffer.readBoolean();
		this.taskName = buffer.m_130277_();
		this.totalMemory = buffer.readLong();
		this.maxMemory = buffer.readLong();
		this.freeMemory = buffer.readLong();
		if(this.prepairing) {
			this.prepaireValue = buffer.readLong();
			this.prepaireMax = buffer.readLong();
		}else {
			this.running = buffer.readBoolean();
			this.duration = buffer.readLong();
			this.totalChunks = buffer.readLong();
			this.chunksDone = buffer.readLong();
			this.chunksFailed = buffer.readLong();
			this.task = IDeletionTask.loadTask(buffer.m_130260_());
		}
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void render(IRenderHelper helper, int left, int top) {
		// Falls back to a fixed Level key when no task has been decoded yet, so the dimension line
		// always has a name.
		ResourceKey<Level> type = this.task == null ? Level.f_46428_ : this.task.getDimension();
		// The area is 27 tall for the preparing and paused layouts and 40 when running, which
		// leaves room for the deletion bar and the failed count.
		helper.drawArea(left, top, 100, this.prepairing || !this.running ? 27 : 40);
		helper.drawText(left + 54, top+3, Align.CENTER, "Deletion Task");
		helper.drawText(left + 4, top+8, Align.START, "Task Name: " + this.taskName);
		helper.drawText(left + 4, top+13, Align.START, "Dimension: " + ChunkLogger.toPascalCase(type.m_135782_().m_135815_()));
		
		if(this.prepairing) {
			helper.drawText(left + 4, top+18, Align.START, "Prepairing Task");
			// Used RAM is total minus free, shown against max. A max of zero or less gives an
			// empty bar instead of a division by zero. Example: total 4 GiB, free 1 GiB and max 8
			// GiB give 0.375 and the label 3,072 MB / 8,192 MB.
			helper.drawProgressBar(left + 4, top+23, 100, 5, this.maxMemory <= 0 ? 0 : (float)(this.totalMemory - this.freeMemory) / (float)this.maxMemory, "Ram: (" + FORMAT.format(IProcessorInfo.toMB(this.totalMemory - this.freeMemory)) + " MB / " + FORMAT.format(IProcessorInfo.toMB(this.maxMemory)) + " MB)");
			helper.drawProgressBar(left + 4, top+28, 100, 5, this.prepaireMax <= 0 ? 0 : (float)this.prepaireValue / (float)this.prepaireMax, "Progress: " + FORMAT.format(this.prepaireValue) + " / " + FORMAT.format(this.prepaireMax));
		}else if(!this.running) {
			helper.drawText(left + 4, top+18, Align.START, "Task Paused");
			helper.drawProgressBar(left + 4, top+23, 100, 5, this.maxMemory <= 0 ? 0 : (float)(this.totalMemory - this.freeMemory) / (float)this.maxMemory, "Ram: (" + FORMAT.format(IProcessorInfo.toMB(this.totalMemory - this.freeMemory)) + " MB / " + FORMAT.format(IProcessorInfo.toMB(this.maxMemory)) + " MB)");
		}else {
			helper.drawText(left + 4, top+18, Align.START, "Running Time: " + DurationFormatUtils.formatDuration(this.duration, "HH:mm:ss"));
			helper.drawProgressBar(left + 4, top+23, 100, 5, this.maxMemory <= 0 ? 0 : (float)(this.totalMemory - this.freeMemory) / (float)this.maxMemory, "Ram: (" + FORMAT.format(IProcessorInfo.toMB(this.totalMemory - this.freeMemory)) + " MB / " + FORMAT.format(IProcessorInfo.toMB(this.maxMemory)) + " MB)");
			
			helper.drawText(left + 4, top+30, Align.START, "Deletion Progress:");
			// A totalChunks of zero or less shows an empty bar. For example, 250 done of 1,000
			// fills a quarter of the bar.
			helper.drawProgressBar(left + 4, top+35, 100, 5, this.totalChunks <= 0 ? 0 : (float)this.chunksDone / (float)this.totalChunks, FORMAT.format(this.chunksDone) + " / " + FORMAT.format(this.totalChunks));
			
			helper.drawText(left + 4, top+41, Align.START, "Failed Chunks: " + this.chunksFailed);
		}
	}
	
	@Override
	public int getID() {
		return 2;
	}
	
	@Override
	public int getWidth() {
		return 109;
	}
	
	@Override
	public int getHeight() {
		// Makes the same short or tall choice as render, using the same two flags.
		return this.prepairing || !this.running ? 34 : 47;
	}
}
