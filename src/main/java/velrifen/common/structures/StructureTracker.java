/*
 * Keeps the references for one structure name in insertion order. Converts them to and from a
 * compound tag that holds the name and a list of int-array entries from StructureRef.write.
 */
package velrifen.common.structures;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureTracker {
    
    String name;
    /**
     * Adding a ref at a position already stored leaves the first ref in place.
     */
    Set<StructureRef> references = new ObjectLinkedOpenHashSet<>();
    
    public StructureTracker(CompoundTag nbt) {
        this.name = nbt.m_128461_("name");
        // Type 11 selects the IntArrayTag entries that write stores.
        ListTag list = nbt.m_128437_("references", 11);
        for(int i = 0,m = list.size();i<m;i++) {
            references.add(new StructureRef(name,list.m_128767_(i)));
        }
    }
    
    public StructureTracker(String name) {
        this.name = name;
    }
    
    public synchronized void addStructure(StructureStart start) {
        this.references.add(new StructureRef(this.name,start));
    }
    
    public String getName() {
        return this.name;
    }
    
    public synchronized Set<StructureRef> getReferences(){
        // Returns the live set, not a copy, so callers that hold it outside the lock see later
        // additions.
        return this.references;
    }
    
    public CompoundTag write() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("name", this.name);
        ListTag list = new ListTag();
        for(StructureRef ref:this.references) {
            list.add(new IntArrayTag(ref.write()));
        }
        nbt.m_128365_("references", list);
        return nbt;
    }
    
}
