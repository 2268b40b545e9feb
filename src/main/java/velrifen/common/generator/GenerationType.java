/*
 * Lists the generation modes, each with an index, an accuracy flag and chat suggestion text, and
 * supplies the steps a ChunkProcess runs on a batch of packed chunk positions. By default the main
 * task requests one chunk status (one for TERRAIN_ONLY and BLOCK_POST, another for the rest), and
 * the sub task requests a further status and then releases the main-pass tickets; each unload
 * method releases its own pass's tickets for a range of the array. TERRAIN_ONLY reports no sub
 * task. RETROGEN replaces the hooks: its main task passes 8 where the others pass a status and
 * schedules feature regeneration, and its sub-task hooks do nothing.
 */
package velrifen.common.generator;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

import velrifen.common.commands.arguments.ISuggestableEnum;

public enum GenerationType implements ISuggestableEnum {
	/**
	 * Indexes follow declaration order, 0 to 5.
	 */
	TERRAIN_ONLY(0)
	{
		@Override
		public boolean hasSubTask()
		{
			return false;
		}
	},
	FAST_CHECK_GEN(1),
	/**
	 * requiresAccurateScan returns true only for NORMAL_GEN, POST_GEN and RETROGEN.
	 */
	NORMAL_GEN(2, true),
	POST_GEN(3, true),
	BLOCK_POST(4),
	RETROGEN(5, true)
	{
		@Override
		public boolean hasSubTask()
		{
			return false;
		}
		
		@Override
		public void startSubTask(long[] array, CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>[] futures, ChunkProcess process)
		{
				
		}
		
		@Override
		public void unloadSubTask(long[] array, int start, int end, ChunkProcess process) {
			
		}
		
		@Override
		public void startMainTask(long[] array, CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>[] futures, ChunkEntry entry, ChunkProcess process)
		{
			process.startTask(array, 8, futures);
			List<CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>> all = new ObjectArrayList<>();
			// Collect the 17x17 chunk area around every chunk so retrogen waits until all neighbours are loaded
			for(int i = 0; i < futures.length; i++)
			{
				ChunkPos pos = new ChunkPos(array[i]);
				// 17 by 17 gives 289 futures per chunk, added with z in the outer loop and x in
				// the inner one.
				for(int z = -8; z <= 8; z++)
					for(int x = -8; x <= 8; x++)
					{
						long neighbour = ChunkPos.m_45589_(pos.f_45578_+x, pos.f_45579_+z);
						all.add(process.getChunk(neighbour));
					}
			}
			// The stored future completes only after every neighbour future is done.
			// Then each chunk gets its features, with its 289 futures in a row and itself in the middle.
			entry.setRetrogenTask(CompletableFuture.allOf(all.toArray(new CompletableFuture[all.size()])).thenRun(() -> {
				// Chunk i's block starts at i * 289; index 144 = 8 * 17 + 8 is the entry with x =
				// 0 and z = 0, the chunk itself.
				for(int i = 0; i < all.size(); i += 289)
				{
					// join does not block here since allOf has completed; a future holding a
					// loading failure makes get() throw, which fails the stored future.
					List<ChunkAccess> area = all.subList(i, i + 289).stream().map(future -> future.join().left().get()).toList();
					RetrogenManager.INSTANCE.retrogenChunks((LevelChunk)area.get(144), area);
				}
			}));
		}
		
		@Override
		public void unloadMainTask(long[] array, int start, int end, ChunkProcess process)
		{
			// Releases with the same 8 the main task was started with.
			process.finishTickets(array, start, end, 8);
		}
	};

	int index;
	boolean accurate;
	private GenerationType(int index, boolean accurate) {
		this.index = index;
		this.accurate = accurate;
	}
	
	private GenerationType(int index) {
		this.index = index;
		this.accurate = false;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public boolean requiresAccurateScan()
	{
		return accurate;
	}

	@Override
	public Component createSuggestion() {
		return switch(this) {
		case BLOCK_POST -> Component.m_237113_("Generates Only the Terrain and Tricks the game into thinking they are fully finished");
		case FAST_CHECK_GEN -> Component.m_237113_("Generates Chunks normally, but with simplifed chunk checks, 100x faster, but 95% accurate");
		case NORMAL_GEN -> Component.m_237113_("Generates Chunks normally and makes deep checks they are fully finished");
		case POST_GEN -> Component.m_237113_("Makes sure that already generated Chunks are fully generated");
		case RETROGEN -> Component.m_237113_("Regenerates Selected Features in already generated Chunks");
		case TERRAIN_ONLY -> Component.m_237113_("Only Generates the Terrain");
		default -> Component.m_237113_("I AM ERROR");
		};
	}
	
	public boolean hasSubTask()
	{
		return true;
	}
	
	public void startMainTask(long[] array, CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>[] futures, ChunkEntry entry, ChunkProcess process)
	{
		// The same status choice is repeated in unloadMainTask and startSubTask, so main tickets
		// are released at the level they were requested.
		process.startTask(array, this == GenerationType.TERRAIN_ONLY || this == GenerationType.BLOCK_POST ? ChunkStatus.f_62321_ : ChunkStatus.f_62322_, futures);	
	}
	
	public void startSubTask(long[] array, CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>[] futures, ChunkProcess process)
	{
		// The sub status is requested before the main-pass tickets over the whole array are
		// released, so the chunks are asked for again before the earlier hold is dropped.
		process.startTask(array, ChunkStatus.f_62326_, futures);
		process.finishTickets(array, 0, array.length, this == GenerationType.TERRAIN_ONLY || this == GenerationType.BLOCK_POST ? ChunkStatus.f_62321_ : ChunkStatus.f_62322_);
	}
	
	public void unloadMainTask(long[] array, int start, int end, ChunkProcess process)
	{
		process.finishTickets(array, start, end, this == GenerationType.TERRAIN_ONLY || this == GenerationType.BLOCK_POST ? ChunkStatus.f_62321_ : ChunkStatus.f_62322_);
	}
	
	public void unloadSubTask(long[] array, int start, int end, ChunkProcess process)
	{
		process.finishTickets(array, start, end, ChunkStatus.f_62326_);
	}
}
