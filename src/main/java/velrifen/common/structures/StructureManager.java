/*
 * Listens for chunk saves and loads on the server and records each structure start found in the
 * chunk into that level's StructureWorld saved data, grouped by a name derived from the registry.
 * getTrackers later gathers the recorded references for one dimension. The two handlers and
 * getTrackers synchronize on the single INSTANCE, so they never interleave with each other.
 */
package velrifen.common.structures;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class StructureManager {
    
    public static final StructureManager INSTANCE = new StructureManager();
    
    @SubscribeEvent
    public synchronized void onChunkSave(ChunkDataEvent.Save event) {
        // StructureWorld needs a ServerLevel, so any other level is skipped.
        if(!(event.getLevel() instanceof ServerLevel)) return;
        StructureWorld structure = StructureWorld.getStructures((ServerLevel) event.getLevel());
        if (structure == null) return;
        // Each start is filed under the string form of the registry key looked up for it.
        // StructureRef equality is by chunk position, so saving the same chunk again adds no
        // duplicates.
        for (StructureStart start : event.getChunk().m_6633_().values()) {
            structure.addStructure(Registry.f_235740_.m_7981_(start.m_226861_().m_213658_()).toString(),
                    start);
        }
    }
    
    @SubscribeEvent
    public synchronized void onChunkLoad(ChunkEvent.Load load) {
        ChunkAccess chunk = load.getChunk();
        // The level is taken from the LevelChunk, so any other ChunkAccess kind is skipped.
        if(!(chunk instanceof LevelChunk)) return;
        Level world = ((LevelChunk) chunk).m_62953_();
        if (world instanceof ServerLevel) {
            StructureWorld structure = StructureWorld.getStructures((ServerLevel) world);
            if (structure == null) return;
            for (StructureStart start : chunk.m_6633_().values()) {        
                structure.addStructure(
                        Registry.f_235740_.m_7981_(start.m_226861_().m_213658_()).toString(), start);
            }
        }
    }
    
    public synchronized List<StructureRef> getTrackers(ResourceKey<Level> dimension){
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server or an unknown dimension, this returns a shared empty list rather
        // than a fresh one.
        if(server == null) return ObjectLists.emptyList();
        ServerLevel world = server.m_129880_(dimension);
        if(world == null)return ObjectLists.emptyList();
        List<StructureRef> trackers = new ObjectArrayList<>();
        StructureWorld structure = StructureWorld.getStructures(world);
        if(structure!=null) {
            // A null name makes StructureWorld collect references from every tracker.
            structure.getStructures(null,trackers);
        }
        return trackers;
    }
    
}
