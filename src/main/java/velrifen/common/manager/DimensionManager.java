/*
 * Turns dimensions off and back on while the server runs, and keeps the set of turned-off
 * dimensions in saved data so they stay off after a restart. disableDimension and enableDimension
 * first change the persisted DimensionRegistry and only touch the live server when that change
 * succeeds. They report each step to the given listener as chat components. onServerStarting walks
 * the stored set and unloads each listed level again. Loading builds a new ServerLevel from the
 * world's generation settings and registers it in the server's level map; unloading posts the
 * Unload event, closes the level and removes it from that map.
 */
package velrifen.common.manager;

import com.google.common.collect.ImmutableList;

import it.unimi.dsi.fastutil.objects.ObjectIterators;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.base.mixins.common.server.MinecraftServerMixin;
import velrifen.base.mixins.common.storage.ChunkManagerMixin;
import velrifen.common.generator.ChunkLogger;

public class DimensionManager {
    /**
     * Single shared instance; it has no instance fields, so all persistent state lives in
     * DimensionRegistry.
     */
    public static final DimensionManager INSTANCE = new DimensionManager();

    /**
     * Unloads only when canUnloadDimension passes and the key was not already in the registry. A
     * key that is already listed gets no message at all, because addDimension returns false for
     * duplicates.
     */
    public void disableDimension(ResourceKey<Level> dimension, Consumer<Component> listener) {
        if (this.canUnloadDimension(ServerLifecycleHooks.getCurrentServer(), dimension, listener)) {
            // The key is recorded before the level is unloaded, so onServerStarting unloads it
            // again on the next start.
            if (DimensionRegistry.getRegistry().addDimension(dimension.m_135782_())) {
                listener.accept(Component.m_237113_("Unloading: [" + ChunkLogger.toPascalCase(dimension.m_135782_().m_135815_()) + "]"));
                this.unloadDimension(ServerLifecycleHooks.getCurrentServer(), dimension);
                listener.accept(Component.m_237113_("Unloaded: [" + ChunkLogger.toPascalCase(dimension.m_135782_().m_135815_()) + "]"));
            }
        }
    }

    /**
     * removeDimension doubles as the check. Only a key that was listed is loaded; a key that was
     * not listed gets the red already-enabled message instead.
     */
    public void enableDimension(ResourceKey<Level> dimension, Consumer<Component> listener) {
        if (DimensionRegistry.getRegistry().removeDimension(dimension.m_135782_())) {
            listener.accept(Component.m_237113_("Loading: [" + ChunkLogger.toPascalCase(dimension.m_135782_().m_135815_()) + "]"));
            this.loadDimension(ServerLifecycleHooks.getCurrentServer(), dimension);
            listener.accept(Component.m_237113_("Loaded: [" + ChunkLogger.toPascalCase(dimension.m_135782_().m_135815_()) + "]"));
        } else {
            listener.accept(Component.m_237113_("Dimension [" + ChunkLogger.toPascalCase(dimension.m_135782_().m_135815_()) + "] already enabled").m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * Re-applies the stored set. Each listed location becomes a level key under Registry.f_122819_
     * and is unloaded; keys with no running level are skipped inside unloadDimension. syncTime is
     * called before each unload.
     */
    public void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        var registry = DimensionRegistry.getRegistry();
        for (var dim : registry.getDims()) {
            syncTime(server);
            this.unloadDimension(server, ResourceKey.m_135785_(Registry.f_122819_, dim));
        }
    }

    /**
     * Checks run in this order and stop at the first failure, sending a message. The key equal to
     * Level.f_46428_ is refused, then a key with no running level, then a level whose m_6907_()
     * collection is not empty.
     */
    private boolean canUnloadDimension(MinecraftServer server, ResourceKey<Level> world, Consumer<Component> listener) {
        if (Level.f_46428_.m_135782_().equals(world.m_135782_())) {
            listener.accept(Component.m_237113_("Can not Unload the Overworld"));
            return false;
        }
        ServerLevel serverWorld = server.m_129880_(world);
        if (serverWorld == null) {
            listener.accept(Component.m_237113_("World [" + ChunkLogger.toPascalCase(world.m_135782_().m_135815_()) + "] does not exist"));
            return false;
        }
        if (serverWorld.m_6907_().size() > 0) {
            listener.accept(Component.m_237113_("Can not unload a Dimension if Players are present"));
            return false;
        }
        return true;
    }

    /**
     * Looks up the LevelStem stored under the same location in the Registry.f_122820_ registry of
     * the generation settings. The ServerLevel is built with derived level data, the save access
     * from getLevelSave, the progress listener of the Level.f_46428_ level, and the world seed
     * passed through BiomeManager.m_47877_.
     */
    private void loadDimension(MinecraftServer server, ResourceKey<Level> world) {
        WorldData config = server.m_129910_();
        WorldGenSettings settings = config.m_5961_();
        LevelStem dim = settings.m_204655_().m_6246_(ResourceKey.m_135785_(Registry.f_122820_, world.m_135782_()));
        ServerLevel serverWorld = new ServerLevel(server, Util.m_183991_(), this.getLevelSave(server), new DerivedLevelData(config, config.m_5996_()), world, dim,
                this.getStatusListener(server), settings.m_64668_(), BiomeManager.m_47877_(settings.m_64619_()), ImmutableList.of(), true);

        // The new level's border is tied to the Level.f_46428_ border through a forwarding
        // listener, so changes made to that border also reach the new level.
        server.m_129880_(Level.f_46428_).m_6857_().m_61929_(new BorderChangeListener.DelegateBorderChangeListener(serverWorld.m_6857_()));
        // The level is put in the server's level map before markWorldsDirty so the server picks up
        // the changed map. The Load event is posted last, once the level is reachable.
        server.forgeGetWorldMap().put(world, serverWorld);
        server.markWorldsDirty();
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(serverWorld));
    }

    /**
     * Does nothing for a key with no running level, which lets onServerStarting pass every stored
     * key. The steps run in this order: m_8643_ on the level, the Unload event, closing, then
     * removal from the map.
     */
    private void unloadDimension(MinecraftServer server, ResourceKey<Level> key) {
        ServerLevel world = server.m_129880_(key);
        if (world == null) {
            return;
        }
        world.m_8643_(null, true, false);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(world));
        try {
            world.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        server.forgeGetWorldMap().remove(key);
        server.markWorldsDirty();
    }

    /**
     * getLevelSave and getStatusListener reach internal state by casting. The server is cast to
     * MinecraftServerMixin, and the f_8325_ field of the Level.f_46428_ chunk source is cast to
     * ChunkManagerMixin; a ClassCastException follows if either type is not implemented.
     */
    private LevelStorageSource.LevelStorageAccess getLevelSave(MinecraftServer server) {
        return ((MinecraftServerMixin) server).getCurrentSave();
    }

    private ChunkProgressListener getStatusListener(MinecraftServer server) {
        return ((ChunkManagerMixin) server.m_129880_(Level.f_46428_).m_7726_().f_8325_).getStatusListener();
    }

    /**
     * Writes Util.m_137550_() plus 100 through the server cast to MinecraftServerMixin.
     */
    public void syncTime(MinecraftServer server) {
        ((MinecraftServerMixin) server).setServerTime(Util.m_137550_() + 100);
    }

    /**
     * Persistent set of disabled dimension locations, kept in the saved data of the Level.f_46428_
     * level under the name pregen_dimensions. The linked set keeps insertion order, and that is
     * the order getDims yields and m_7176_ writes.
     */
    public static class DimensionRegistry extends SavedData {

        ObjectSet<ResourceLocation> locations = new ObjectLinkedOpenHashSet<>();

        /**
         * Needs a running server. loadData is passed as the reader for stored data and the
         * no-argument constructor as the factory.
         */
        public static DimensionRegistry getRegistry() {
            return ServerLifecycleHooks.getCurrentServer().m_129880_(Level.f_46428_).m_8895_().m_164861_(DimensionRegistry::loadData, DimensionRegistry::new, "pregen_dimensions");
        }

        public static DimensionRegistry loadData(CompoundTag data) {
            DimensionRegistry registry = new DimensionRegistry();
            registry.load(data);
            return registry;
        }

        /**
         * Clears first, so reloading replaces the set rather than merging into it. Type 8 is the
         * NBT string tag id, matching the StringTag entries that m_7176_ writes under the same
         * dimensions key.
         */
        public void load(CompoundTag nbt) {
            this.locations.clear();
            ListTag list = nbt.m_128437_("dimensions", 8);
            for (int i = 0; i < list.size(); ++i) {
                this.locations.add(new ResourceLocation(list.m_128778_(i)));
            }
        }

        /**
         * Stores each location as its string form; for example, namespace foo with path bar is
         * written as foo:bar, which load parses back with the ResourceLocation constructor.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag compound) {
            ListTag list = new ListTag();
            for (ResourceLocation s : this.locations) {
                list.add(StringTag.m_129297_(s.toString()));
            }
            compound.m_128365_("dimensions", list);
            return compound;
        }

        /**
         * Refuses the Level.f_46428_ location and duplicates. m_77762_ is only called when the set
         * actually grew.
         */
        public boolean addDimension(ResourceLocation location) {
            if (!Level.f_46428_.m_135782_().equals(location) && this.locations.add(location)) {
                this.m_77762_();
                return true;
            }
            return false;
        }

        /**
         * Returns false for a location that was not listed, and enableDimension uses that result
         * to choose its message.
         */
        public boolean removeDimension(ResourceLocation location) {
            if (this.locations.remove(location)) {
                this.m_77762_();
                return true;
            }
            return false;
        }

        /**
         * Each iterator() call wraps a fresh iterator over the live set, so callers see the
         * current contents but cannot remove through the iterator.
         */
        public Iterable<ResourceLocation> getDims() {
            return () -> {
                return ObjectIterators.unmodifiable(this.locations.iterator());
            };
        }
    }
}
