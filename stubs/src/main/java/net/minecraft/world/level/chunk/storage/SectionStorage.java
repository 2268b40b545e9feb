// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.storage.SectionStorage: the map of loaded sections; nothing here makes section data, so there is nothing dirty to write.
package net.minecraft.world.level.chunk.storage;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.Optional;
import net.minecraft.world.level.ChunkPos;
import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;

public class SectionStorage<R> implements RegionSectionCacheMixin<R> {
    private Long2ObjectMap<Optional<R>> storage = new Long2ObjectOpenHashMap<>();

    @Override
    public Long2ObjectMap<Optional<R>> getStorage() {
        return storage;
    }

    @Override
    public void setStorage(Long2ObjectMap<Optional<R>> storage) {
        this.storage = storage;
    }

    // A section that was never loaded enters the map as empty, as the game's loading does
    public Optional<R> getOrLoad(long sectionPos) {
        return storage.computeIfAbsent(sectionPos, key -> Optional.empty());
    }

    public void m_63796_(ChunkPos pos) {
    }
}
