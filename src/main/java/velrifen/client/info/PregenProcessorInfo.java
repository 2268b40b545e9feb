/*
 * Holds a client-side snapshot of a chunk pregeneration task decoded from a network buffer, and
 * draws it as a status panel. read fills the fields in the sender's order. render and getHeight
 * then choose between a short layout for preparing or paused tasks and a tall one for running
 * tasks. The running layout derives terrain and lighting ETAs from the remaining chunks and the
 * per-tick speeds.
 */
package velrifen.client.info;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.generator.tasks.ITask;

public class PregenProcessorInfo implements IProcessorInfo {
		
	boolean running;
	boolean prepairing;
	long duration;
	long totalChunks;
	long terrainDone;
	long lightDone;
	/**
	 * Chunks processed per tick. render divides the remaining chunks by these speeds to get the
	 * ETA.
	 */
	float speed_light;
	float speed_terrain;
	int pointsOfInterest;
	int chunksLoaded;
	long lightQueue;
	int chunksToUnload;
	/**
	 * Only refreshed while preparing, while the run-state fields likewise keep stale values during
	 * preparation.
	 */
	long prepaireValue;
	long prepaireMax;
	ITask task;
	String taskName;
	
	long totalMemory;
	long maxMemory;
	long freeMemory;
	float zoomIn = 0.0F;
			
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
			this.terrainDone = buffer.readLong();
			this.lightDone = buffer.readLong();
			this.speed_light = buffer.readFloat();
			this.speed_terrain = buffer.readFloat();
			this.pointsOfInterest = buffer.readInt();
			this.chunksLoaded = buffer.readInt();
			this.lightQueue = buffer.readLong();
			this.chunksToUnload = buffer.readInt();
			this.task = ITask.loadTask(buffer.m_130260_());
		}
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void render(IRenderHelper helper, int left, int top) {
		// Falls back to a fixed Level key when no task data has been decoded, as happens while
		// preparing before any run snapshot.
		ResourceKey<Level> type = this.task == null ? Level.f_46428_ : this.task.getDimension();
		// The area is 27 tall for the preparing and paused layouts and 65 for the running layout
		// with its extra rows.
		helper.drawArea(left, top, 100, this.prepairing || !this.running ? 27 : 65);
		helper.drawText(left + 54, top+3, Align.CENTER, "Pregen Task");
		helper.drawText(left + 4, top+8, Align.START, "Task Name: " + this.taskName);
		helper.drawText(left + 4, top+13, Align.START, "Dimension: " + ChunkLogger.toPascalCase(type.m_135782_().m_135815_()));
		
		if(this.prepairing) {
			helper.drawText(left + 4, top+18, Align.START, "Prepairing Task");
			// Used RAM is total minus free against max. A max of zero or less draws an empty bar
			// instead of dividing by zero.
			helper.drawProgressBar(left + 4, top+23, 100, 5, this.maxMemory <= 0 ? 0 : (float)(this.totalMemory - this.freeMemory) / (float)this.maxMemory, "Ram: (" + FORMAT.format(IProcessorInfo.toMB(this.totalMemory - this.freeMemory)) + " MB / " + FORMAT.format(IProcessorInfo.toMB(this.maxMemory)) + " MB)");
			helper.drawProgressBar(left + 4, top+28, 100, 5, this.prepaireMax <= 0 ? 0 : (float)this.prepaireValue / (float)this.prepaireMax, "Progress: " + FORMAT.format(this.prepaireValue) + " / " + FORMAT.format(this.prepaireMax));
		}else if(!running) {
			helper.drawText(left + 4, top+18, Align.START, "Task Paused");
			helper.drawProgressBar(left + 4, top+23, 100, 5, this.maxMemory <= 0 ? 0 : (float)(this.totalMemory - this.freeMemory) / (float)this.maxMemory, "Ram: (" + FORMAT.format(IProcessorInfo.toMB(this.totalMemory - this.freeMemory)) + " MB / " + FORMAT.format(IProcessorInfo.toMB(this.maxMemory)) + " MB)");
		}else {
			helper.drawText(left + 4, top+18, Align.START, "Running Time: " + this.getTime(this.duration));
			// Remaining chunks divided by chunks per tick gives ticks. This is truncated to long
			// before multiplying by 50 ms per tick. Example: 10,000 chunks left at 2 chunks/t is
			// 5,000 ticks, or 250,000 ms, shown as 00:04:10.
			helper.drawText(left + 4, top+23, Align.START, "ETA: Terrain: " + getTime((long)((this.totalChunks - this.terrainDone) / this.speed_terrain) * 50) + ", Light: " + getTime((long)((this.totalChunks - this.lightDone) / this.speed_light) * 50));
			helper.drawProgressBar(left + 4, top+28, 100, 5, this.maxMemory <= 0 ? 0 : (float)(this.totalMemory - this.freeMemory) / (float)this.maxMemory, "Ram: (" + FORMAT.format(IProcessorInfo.toMB(this.totalMemory - this.freeMemory)) + " MB / " + FORMAT.format(IProcessorInfo.toMB(this.maxMemory)) + " MB)");
			
			helper.drawText(left + 4, top+38, Align.START, "Terrain Progress: (" + ItemStack.f_41584_.format(this.speed_terrain) + " Chunks/t)");
			// Shows the fraction of all chunks whose terrain is done. A total of zero shows an
			// empty bar instead of dividing by zero.
			helper.drawProgressBar(left + 4, top+43, 100, 5, this.totalChunks == 0 ? 0 : (float)this.terrainDone / (float)this.totalChunks, FORMAT.format(this.terrainDone) + " / " + FORMAT.format(this.totalChunks));
			
			helper.drawText(left + 4, top+50, Align.START, "Lighting Progress: (" + ItemStack.f_41584_.format(this.speed_light) + " Chunks/t)");
			// Uses its own lighting counter against the same total as the terrain bar.
			helper.drawProgressBar(left + 4, top+55, 100, 5, this.totalChunks == 0 ? 0 : (float)this.lightDone / (float)this.totalChunks, FORMAT.format(this.lightDone) + " / " + FORMAT.format(this.totalChunks));
			
			helper.drawText(left + 4, top+62, Align.START, "Light Queue: " + FORMAT.format(this.lightQueue) + ", To Unload: " + FORMAT.format(this.chunksToUnload));
			helper.drawText(left + 4, top+67, Align.START, "Loaded Chunks: " + FORMAT.format(this.chunksLoaded) + ", POI: " + FORMAT.format(this.pointsOfInterest));
		}
	}
	
	@Override
	public int getID() {
		return 1;
	}
	
	@Override
	public int getWidth() {
		return 109;
	}
	
	@Override
	public int getHeight() {
		// Makes the same short or tall choice as render from the prepairing and running flags.
		return this.prepairing || !this.running ? 37 : 75;
	}
}
