/*
 * Pairs a registry id with a count and builds such lists for one level or one chunk: block entity
 * types, non-player entity types and biome cells. Counts build up in linked maps, so toList
 * returns entries in first-seen order. write and read use the same field order, so a list written
 * entry by entry reads back unchanged.
 */
package velrifen.common.tracker;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import velrifen.base.mixins.common.chunk.ChunkHolderMixin;
import velrifen.base.mixins.common.storage.ChunkManagerMixin;

public class TypeEntry {
	ResourceLocation location;
	int count;

	public TypeEntry(ResourceLocation location, int count) {
		this.location = location;
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public ResourceLocation getLocation() {
		return location;
	}

	public void write(FriendlyByteBuf buffer) {
		buffer.m_130085_(location);
		buffer.m_130130_(count);
	}

	public static TypeEntry read(FriendlyByteBuf buffer) {
		ResourceLocation location = buffer.m_130281_();
		int count = buffer.m_130242_();
		return new TypeEntry(location, count);
	}

	/**
	 * Keeps the map's iteration order; for the linked maps used below that is the order each type
	 * was first counted.
	 */
	public static List<TypeEntry> toList(Object2IntMap<ResourceLocation> locations) {
		List<TypeEntry> list = new ObjectArrayList<>();
		for (Object2IntMap.Entry<ResourceLocation> entry : Object2IntMaps.fastIterable(locations)) {
			list.add(new TypeEntry(entry.getKey(), entry.getIntValue()));
		}
		return list;
	}

	/**
	 * Counts block entities per type across every loaded chunk the walk below reaches.
	 */
	public static List<TypeEntry> createTileEntity(ServerLevel world) {
		Object2IntLinkedOpenHashMap<ResourceLocation> tiles = new Object2IntLinkedOpenHashMap<>();
		getBlockEntities(world, (blockEntity) -> {
			tiles.addTo(BlockEntityType.m_58954_(blockEntity.m_58903_()), 1);
		});
		return toList(tiles);
	}

	/**
	 * Walks the level's chunk holders through the mixin accessor and feeds every block entity of
	 * each usable chunk to the consumer.
	 */
	public static void getBlockEntities(ServerLevel world, Consumer<BlockEntity> result) {
		ServerChunkCache cache = world.m_7726_();
		for (ChunkHolder holder : ((ChunkManagerMixin) cache.f_8325_).getLoadedChunks()) {
			ChunkHolderMixin mixin = (ChunkHolderMixin) holder;
			LevelChunk chunk = mixin.getLoadingChunk();
			// Without a chunk from the holder's accessor, falls back to the status future without
			// blocking: getNow(null) yields null while it is still pending.
			if (chunk == null) {
				Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure> either = holder.m_140080_(ChunkStatus.f_62326_).getNow(null);
				if (either == null) {
					continue;
				}
				ChunkAccess testChunk = either.left().orElse(null);
				// A completed future may hold a failure or a chunk that is not a LevelChunk;
				// either way the chunk has no block entity map to read and is skipped.
				if (!(testChunk instanceof LevelChunk)) {
					continue;
				}
				chunk = (LevelChunk) testChunk;
			}
			chunk.m_62954_().values().forEach(result);
		}
	}

	/**
	 * Counts every entity in the level by type, leaving out players.
	 */
	public static List<TypeEntry> createEntities(ServerLevel world) {
		Object2IntLinkedOpenHashMap<ResourceLocation> entities = new Object2IntLinkedOpenHashMap<>();
		world.m_142646_().m_142273_().forEach(entity -> {
			if (entity instanceof Player) {
				return;
			}
			entities.addTo(EntityType.m_20613_(entity.m_6095_()), 1);
		});
		return toList(entities);
	}

	public static List<TypeEntry> createChunkTileEntity(LevelChunk chunk) {
		Object2IntLinkedOpenHashMap<ResourceLocation> tiles = new Object2IntLinkedOpenHashMap<>();
		for (BlockEntity entity : chunk.m_62954_().values()) {
			tiles.addTo(BlockEntityType.m_58954_(entity.m_58903_()), 1);
		}
		return toList(tiles);
	}

	public static List<TypeEntry> createChunkEntities(LevelChunk chunk) {
		Object2IntLinkedOpenHashMap<ResourceLocation> entities = new Object2IntLinkedOpenHashMap<>();
		ChunkPos pos = chunk.m_7697_();
		// Box spans the chunk column from the level's lowest to highest build height. Example:
		// chunk (2, -1) covers x 32 to 48 and z -16 to 0.
		AABB box = new AABB(pos.f_45578_ * 16, chunk.m_62953_().m_141937_(), pos.f_45579_ * 16, pos.f_45578_ * 16 + 16, chunk.m_62953_().m_151558_(), pos.f_45579_ * 16 + 16);
		((ServerLevel) chunk.m_62953_()).m_142646_().m_142232_(box, (entity) -> {
			entities.addTo(EntityType.m_20613_(entity.m_6095_()), 1);
		});
		// Players are counted first and their entry dropped afterwards; removeInt does nothing if
		// none were present.
		entities.removeInt(EntityType.m_20613_(EntityType.f_20532_)); //Players are not counted
		return toList(entities);
	}

	public static List<TypeEntry> createChunkBiomes(LevelChunk chunk) {
		Object2IntLinkedOpenHashMap<ResourceLocation> biomes = new Object2IntLinkedOpenHashMap<>();
		// Each section reports counts per biome holder; addTo sums them, so a biome spread over
		// several sections gets one total.
		for (LevelChunkSection section : chunk.m_7103_()) {
			section.m_187996_().m_63099_((holder, count) -> {
				biomes.addTo(fromBiome(holder), count);
			});
		}
		return toList(biomes);
	}

	/**
	 * A reference holder carries its own key; any other holder is looked up in the Forge biome
	 * registry by value.
	 */
	private static ResourceLocation fromBiome(Holder<Biome> holder) {
		if (holder instanceof Holder.Reference<Biome> biome) {
			return biome.m_205785_().m_135782_();
		}
		return ForgeRegistries.BIOMES.getKey(holder.m_203334_());
	}
}
