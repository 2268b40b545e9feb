/*
 * Summarizes one 16x16 chunk column for the preview, indexed z*16+x: surface colors, biome ids
 * with their grass and foliage colors, heights, and the slime and finished flags. It is built
 * either from a loaded chunk or from bytes read back by createChunkDataFromBuffer. handleTask
 * writes it into two file channels at offsets taken from the IFileProvider. finalizeHeightData
 * shades block colors from neighbouring heights, and getData picks which array a view shows.
 */
package velrifen.client.preview.data;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.material.MaterialColor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import velrifen.client.preview.data.tasks.ITask;
import velrifen.client.preview.texture.DisplayTexture;
import velrifen.client.preview.world.IFileProvider;
import velrifen.client.preview.world.IHeightProvider;

public class ChunkData implements ITask {

	/**
	 * These are the status colors for the finished-state view: index 0 is a darkened red for
	 * unfinished chunks and index 1 is green for finished ones.
	 */
	public static final int[][] DATA = createArray();
	public static final int ALPHA = 0xFF000000;
	
	boolean slimeChunk;
	boolean chunkFinished;
	int x;
	int z;
	int[] height = new int[256];
	int[] blockColors = new int[256];
	int[] biomeIds = new int[256];
	
	/**
	 * These unshaded colors are set only by the chunk constructor. finalizeHeightData shades from
	 * them, so repeated calls do not stack the shading.
	 */
	int[] originalColor = null;
	
	int[] grassColor = new int[256];
	int[] foliageColor = new int[256];
	
	private ChunkData() {}
	
	public ChunkData(ChunkAccess chunk, long finishSeed, boolean roof) {
		// Slime chunk check: seeded random for this chunk yields 0 out of 10
		this.slimeChunk = WorldgenRandom.m_224681_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_, finishSeed, 987234911L).m_188503_(10)==0;
		this.chunkFinished = chunk.m_6415_()==ChunkStatus.f_62326_;
		this.x=chunk.m_7697_().f_45578_;
		this.z=chunk.m_7697_().f_45579_;
		this.originalColor = new int[256];
		ForgeRegistry<Biome> registry = (ForgeRegistry<Biome>) ForgeRegistries.BIOMES;
		for(int x = 0; x < 16; x++) {
			for(int z = 0; z < 16; z++) {
				int index = z*16+x;
				// In roof mode the surface is searched from y=64 downward; otherwise the
				// WORLD_SURFACE heightmap gives the y just above the top block.
				int y = roof ? this.findLowestBlock(chunk, this.x*16+x, this.z*16+z) : chunk.m_6005_(Heightmap.Types.WORLD_SURFACE).m_64242_(x, z);
				BlockPos pos = new BlockPos(this.x*16+x, 64, this.z*16+z);
				// Biomes are kept per 4x4x4 cell, so the position is given in quarter blocks.
				Holder<Biome> holder = chunk.m_203495_((this.x*16+x) >> 2, y >> 2, (this.z*16+z) >> 2);
				Biome biome=holder.m_203334_();
				// Reference holders are looked up by key and other holders by the biome value;
				// negative ids are clamped to 0.
				this.biomeIds[index] = Math.max(0, holder instanceof Holder.Reference ? registry.getID(((Holder.Reference<Biome>)holder).m_205785_().m_135782_()) : registry.getID(biome));
				this.grassColor[index]= biome.m_47464_(pos.m_123341_(), pos.m_123343_());
				this.foliageColor[index] = biome.m_47542_();
				// y is one above the surface, so the block at y-1 provides the color, and air
				// falls back to the background color.
				BlockState state = chunk.m_8055_(new BlockPos(this.x*16+x, y-1, this.z*16+z));
				this.originalColor[index] = this.blockColors[index] = state.m_60795_() ? DisplayTexture.BACKGROUND_COLOR : state.m_60767_().m_76339_().m_192921_(MaterialColor.Brightness.LOW);
				this.height[index]=roof ? this.findLowestFluid(chunk, this.x*16+x, this.z*16+z) : chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR).m_64242_(x, z);
			}
		}
	}
	
	private int findLowestBlock(ChunkAccess chunk, int x, int z) {
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(x, 64, z);
		// Walks down through air, stopping at the minimum build height, and returns one above the
		// point where it stopped.
		while(chunk.m_8055_(mutable).m_60795_() && mutable.m_123342_() > chunk.m_141937_()) {
			mutable.m_122173_(Direction.DOWN);
		}
		return mutable.m_123342_()+1;
	}
	
	private int findLowestFluid(ChunkAccess chunk, int x, int z) {
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(x, 64, z);
		while(mutable.m_123342_() > chunk.m_141937_()) {
			BlockState state = chunk.m_8055_(mutable);
			// Stops at the first non-air block that passes the material check, and the returned y
			// is that block itself, not the one above it.
			if(!state.m_60795_() && state.m_60767_().m_76334_()) {
				break;
			}
			mutable.m_122173_(Direction.DOWN);
		}
		return mutable.m_123342_();
	}
	
	public long getPosition() {
		return ChunkPos.m_45589_(this.x, this.z);
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getZ() {
		return this.z;
	}
	
	public boolean isSlimeChunk() {
		return this.slimeChunk;
	}
	
	public boolean isDone() {
		return this.chunkFinished;
	}
	
	public int[] getHeights() {
		return this.height;
	}
	
	public Biome getBiome(int index) {
		return ((ForgeRegistry<Biome>) ForgeRegistries.BIOMES).getValue(this.biomeIds[index]);
	}
	
	public int[] getData(int view) {
		// Bit 0b100 selects the status colors whatever the lower bits are. Otherwise 1 gives
		// foliage, 2 gives grass and any other value gives blocks, so 3 shows blocks.
		if((view & 0b100)!=0) {
			return DATA[this.chunkFinished ? 1 : 0];
		}
		switch(view) {
			case 1: return this.foliageColor;
			case 2: return this.grassColor;
			default: return this.blockColors;
		}
	}
	
	public void finalizeHeightData(IHeightProvider data) {
		for(int x = 0; x < 16; x++) {
			for(int z = 0; z < 16; z++) {
				int xPos = this.x*16+x;
				int zPos = this.z*16+z;
				int index = z*16+x;
				if(this.originalColor[index]!=DisplayTexture.BACKGROUND_COLOR) {
					if(this.isDarker(xPos, zPos, data)) {
						this.blockColors[index] = ChunkData.darker(this.originalColor[index], 0.8F);
					} else if(this.isBrigther(xPos, zPos, data)) {
						this.blockColors[index] = ChunkData.brighter(this.originalColor[index], 0.8F);
					}
				}
			}
		}
	}
	
	@Override
	public void handleTask(FileChannel chunkData, FileChannel heightData, IFileProvider map) throws IOException {
		map.setChunkProgress(this.x, this.z, this.chunkFinished);
		// The record holds 1 marker byte, x, z, a flag byte, 3 color bytes per column and 4 bytes
		// per biome id, 1802 bytes in all, so the CHUNK_DATA offset must be at least that.
		ByteBuffer buffer = ByteBuffer.allocate((int) IFileProvider.FileType.CHUNK_DATA.getOffset());
		buffer.put((byte)1);
		// Flags: bit 0 = slime chunk, bit 1 = chunk finished
		buffer.putInt(this.x).putInt(this.z).put((byte)((this.slimeChunk ? 0b01 : 0b00) | (this.chunkFinished ? 0b10 : 0b00)));
		for(int i = 0; i < 256; i++) {
			// Only the low three bytes are written, low byte first. Alpha is dropped and restored
			// as ALPHA when read back.
			buffer.put((byte)(this.blockColors[i] & 255));
			buffer.put((byte)((this.blockColors[i] >> 8) & 255));
			buffer.put((byte)((this.blockColors[i] >> 16) & 255));
		}
		for(int i = 0; i < 256; i++) {
			buffer.putInt(this.biomeIds[i]);
		}
		buffer.flip();
		chunkData.position(map.getOrCreate(this.x, this.z, IFileProvider.FileType.CHUNK_DATA));
		chunkData.write(buffer);
		buffer = ByteBuffer.allocate((int) IFileProvider.FileType.HEIGHT_DATA.getOffset());
		// The leading 1 marks height data as present, and createChunkDataFromBuffer treats 0 or
		// less as absent. This record is 1 + 256*2 = 513 bytes.
		buffer.put((byte)1);
		for(int i = 0; i < 256; i++) {
			buffer.putShort((short)this.height[i]);
		}
		buffer.flip();
		heightData.position(map.getOrCreate(this.x, this.z, IFileProvider.FileType.HEIGHT_DATA));
		heightData.write(buffer);
	}

	public static ChunkData createChunkDataFromBuffer(ByteBuffer data, ByteBuffer height) {
		ChunkData chunkData = new ChunkData();
		// Reading starts at x, so the buffer must already be past the marker byte that handleTask
		// writes first.
		chunkData.x=data.getInt();
		chunkData.z=data.getInt();
		int flags = data.get();
		chunkData.slimeChunk = (flags & 0b01) != 0;
		chunkData.chunkFinished = (flags & 0b10) != 0;
		for(int i = 0; i < 256; i++) {
			int r = data.get();
			int g = data.get();
			int b = data.get();
			// Bytes read back are signed, so each one is masked with 0xFF. For example, 0x00C08040
			// is written as 40, 80, C0 and comes back as 0xFFC08040.
			chunkData.blockColors[i]=ALPHA | ((b&0xFF) << 16)|((g&0xFF) << 8)|(r&0xFF);
		}
		for(int i = 0; i < 256; i++) {
			chunkData.biomeIds[i]=data.getInt();
		}
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		ForgeRegistry<Biome> registry = (ForgeRegistry<Biome>) ForgeRegistries.BIOMES;
		for(int x = 0; x < 16; x++) {
			for(int z = 0; z < 16; z++) {
				pos.m_122178_(chunkData.x*16+x, 64, chunkData.z*16+z);
				// (z << 4) | x equals z*16+x. Grass and foliage colors are not stored; they are
				// recomputed from the stored biome ids.
				Biome subBiome = registry.getValue(chunkData.biomeIds[(z << 4)| x]);
				chunkData.foliageColor[(z << 4)| x] = subBiome.m_47542_();
				chunkData.grassColor[(z << 4)| x] = subBiome.m_47464_(pos.m_123341_(), pos.m_123343_());
			}
		}
		if(height.get() <= 0) {
			// An empty array marks missing height data.
			chunkData.height = new int[0];
		} else {
			for(int i = 0; i < chunkData.height.length; i++) {
				chunkData.height[i]=height.getShort();
			}
		}
		return chunkData;
    }
	
	protected boolean isDarker(int x, int z, IHeightProvider map) {
		int base = map.get(x, z, 0);
		// Only the +z and +x neighbours are compared. For example, base 70 with a neighbour at 68
		// is darker, but with a neighbour at 60 it is not, because that drop exceeds 3.
		return this.isEnoughSmaller(base, map.get(x, z+1, base)) || this.isEnoughSmaller(base, map.get(x+1, z, base));
	}

	protected boolean isBrigther(int x, int z, IHeightProvider map) {
		int base = map.get(x, z, 0);
		return this.isEnoughBigger(base, map.get(x+1, z, base)) || this.isEnoughBigger(base, map.get(x, z+1, base));
	}
	
    protected boolean isEnoughBigger(int base, int other) {
		// True only when other is 1 to 3 above base; for example, 70 against 72 gives true and 70
		// against 75 gives false.
		return base >= other ? false : other-base <= 3;
	}
	
	protected boolean isEnoughSmaller(int base, int other) {
		return base <= other ? false : base-other <= 3;
	}
	
	public static int darker(int color, float factor) {
		// Each channel is scaled down and truncated while alpha is kept; 0x80 at 0.8 becomes 102.
		int r = Math.max(0, (int)(((color >> 16) & 255)*factor));
		int g = Math.max(0, (int)(((color >> 8) & 255)*factor));
		int b = Math.max(0, (int)((color & 255)*factor));
		return (color & 0xFF000000) | ((r & 255) << 16) | ((g & 255) << 8) | (b & 255);
	}

	public static int brighter(int color, float factor) {
		int r = (color >> 16) & 255;
		int g = (color >> 8) & 255;
		int b = color & 255;
		// For factor 0.8, i is 5. Pure black becomes (5, 5, 5), and channels from 1 to 4 are
		// lifted to 5 before dividing. So 5 becomes 6, 200 becomes 250, and 220 is capped at 255.
		int i = (int)(1.0 / (1.0 - factor));
		if ( r == 0 && g == 0 && b == 0) {
		   return (color & 0xFF000000) | ((i & 255) << 16) | ((i & 255) << 8) | (i & 255);
		}
		if ( r > 0 && r < i ) r = i;
		if ( g > 0 && g < i ) g = i;
		if ( b > 0 && b < i ) b = i;
		return (color & 0xFF000000) | (Math.min(255, (int)(r/factor)) << 16) | (Math.min(255, (int)(g/factor)) << 8) | Math.min(255, (int)(b/factor));
	}

	static int[][] createArray() {
		int[][] data = new int[2][256];
		Arrays.fill(data[0], DisplayTexture.sortColors(Color.RED.darker().getRGB()));
		Arrays.fill(data[1], DisplayTexture.sortColors(Color.GREEN.getRGB()));
		return data;
	}
}
