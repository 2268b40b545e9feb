/*
 * Holds a compact record of one structure start: its name, chunk position, component count, six
 * bounding-box values and a derived size. It can be built from a live StructureStart or from the
 * ten-int array that write produces, which is how StructureTracker stores it in NBT. Equality and
 * hashing use only the position, so two refs at the same chunk count as one in a set, even when
 * their names differ.
 */
package velrifen.common.structures;

import com.google.common.base.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import velrifen.common.generator.ChunkLogger;

public class StructureRef {
    
    String name;
    long pos;
    int components;
    int size;
    int[] bounds;
    
    public StructureRef(String name,StructureStart start) {
        this.name = name;
        this.pos = start.m_163625_().m_45588_();
        this.components = start.m_73602_().size();
        BoundingBox box = start.m_73601_();
        this.bounds = new int[] {box.m_162395_(),box.m_162396_(),box.m_162398_(),box.m_162399_(),box.m_162400_(),box.m_162401_()};
        this.size = calculateChunkSize();
    }
    
    public StructureRef(String name,int[] data) {
        this.name = name;
        // Expects the layout that write produces: ints 0 and 1 rebuild the position, 2 is
        // components, 3 is size and 4 to 9 are bounds. An array shorter than ten ints throws.
        this.pos = ChunkPos.m_45589_(data[0], data[1]);
        this.components = data[2];
        this.size = data[3];
        this.bounds = new int[6];
        for(int i = 0;i<6;i++) {
            this.bounds[i]=data[4+i];
        }
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(this.pos);
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof StructureRef) {
            return ((StructureRef)obj).pos==this.pos;
        }
        return false;
    }
    
    public int[] write() {
        int[] data = new int[10];
        data[0] = ChunkPos.m_45592_(this.pos);
        data[1] = ChunkPos.m_45602_(this.pos);
        data[2] = this.components;
        data[3] = this.size;
        for(int i = 0;i<6;i++) data[4+i]=bounds[i];
        return data;
    }

    public String getName() {
        return this.name;
    }
    
    public String getDisplayName() {
        ResourceLocation location = ResourceLocation.m_135820_(this.name);
        return ChunkLogger.toPascalCase(location.m_135815_())+" ("+ChunkLogger.toPascalCase(location.m_135827_())+")";
    }

    public int[] getBounds() {
        return this.bounds;
    }

    public int getSize() {
        return this.size;
    }
    
    private int calculateChunkSize() {
        // Takes the diagonal of two bound differences, then truncates it to int. For example,
        // bounds 0 to 30 and 0 to 40 give sqrt(900 + 1600) = 50.
        int width = bounds[3] - bounds[0];
        int depth = bounds[5] - bounds[2];
        return (int) Math.sqrt(width * width + depth * depth);
    }
}
