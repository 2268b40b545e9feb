/*
 * Per-level saved data that maps each structure name to its StructureTracker and is persisted as a
 * list of tracker tags under "data". The static getStructures asks the level's storage for the
 * entry named by DATA, passing loadData and the no-arg constructor. addStructure grows the map,
 * and the collecting getStructures reads it.
 */
package velrifen.common.structures;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Collection;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;

public class StructureWorld extends SavedData {
    
    static final String DATA = "pregen_structure_cache";
    
    Map<String, StructureTracker> trackers = new Object2ObjectLinkedOpenHashMap<>();
    
    public static StructureWorld getStructures(ServerLevel world) {
        return world.m_8895_()
                .m_164861_(StructureWorld::loadData,StructureWorld::new, DATA);
    }
    
    public static StructureWorld loadData(CompoundTag nbt) {
        StructureWorld world = new StructureWorld();
        world.load(nbt);
        return world;
    }
    
    public void load(CompoundTag nbt) {
        // Type 10 selects the compound entries that m_7176_ writes; a repeated name replaces the
        // earlier tracker.
        ListTag list = nbt.m_128437_("data", 10);
        for(int i = 0,m = list.size();i<m;i++) {
            StructureTracker tracker = new StructureTracker(list.m_128728_(i));
            this.trackers.put(tracker.getName(), tracker);
        }
    }
    
    @Override
    public CompoundTag m_7176_(CompoundTag compound) {
        ListTag list = new ListTag();
        // Trackers are written in the map's insertion order.
        for(StructureTracker tracker:this.trackers.values()) {
            list.add(tracker.write());
        }
        compound.m_128365_("data", list);
        return compound;
    }
    
    public void addStructure(String name,StructureStart start) {
        // Null starts and the StructureStart.f_73561_ constant are ignored, so they never create
        // an empty tracker.
        if(start==StructureStart.f_73561_||start==null)return;
        StructureTracker tracker = this.trackers.get(name);
        if(tracker==null) {
            tracker = new StructureTracker(name);
            this.trackers.put(name, tracker);
        }
        tracker.addStructure(start);
        this.m_77762_();
    }
    
    public void getStructures(String name,Collection<StructureRef> refs) {
        // A null name collects from every tracker, and an unknown name adds nothing. Results are
        // appended to refs, which is not cleared first.
        if(name == null) {
            for(StructureTracker tracker:this.trackers.values()) {
                refs.addAll(tracker.getReferences());
            }
        }else {
            StructureTracker tracker = trackers.get(name);
            if(tracker != null) refs.addAll(tracker.getReferences());
        }
    }
}
