// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.ChunkStatus: the generation steps in order, each with its parent and the radius of neighbours it works on.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

public class ChunkStatus {
    private static final List<ChunkStatus> ALL = new ArrayList<>();
    public static final ChunkStatus f_62314_ = new ChunkStatus("empty", null, 0);
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts", f_62314_, 0);
    public static final ChunkStatus f_62316_ = new ChunkStatus("structure_references", f_62315_, 8);
    public static final ChunkStatus f_62317_ = new ChunkStatus("biomes", f_62316_, 0);
    public static final ChunkStatus f_62318_ = new ChunkStatus("noise", f_62317_, 8);
    public static final ChunkStatus f_62319_ = new ChunkStatus("surface", f_62318_, 0);
    public static final ChunkStatus f_62320_ = new ChunkStatus("carvers", f_62319_, 0);
    public static final ChunkStatus f_62321_ = new ChunkStatus("liquid_carvers", f_62320_, 0);
    public static final ChunkStatus f_62322_ = new ChunkStatus("features", f_62321_, 8);
    public static final ChunkStatus f_62323_ = new ChunkStatus("light", f_62322_, 1);
    public static final ChunkStatus f_62324_ = new ChunkStatus("spawn", f_62323_, 0);
    public static final ChunkStatus f_62325_ = new ChunkStatus("heightmaps", f_62324_, 0);
    public static final ChunkStatus f_62326_ = new ChunkStatus("full", f_62325_, 0);
    // The status a chunk needs at each distance from a full chunk
    private static final ChunkStatus[] BY_DISTANCE = {f_62326_, f_62322_, f_62321_, f_62317_, f_62315_};
    private final String name;
    private final ChunkStatus parent;
    private final int range;
    private final int index;

    private ChunkStatus(String name, ChunkStatus parent, int range) {
        this.name = name;
        this.parent = parent == null ? this : parent;
        this.range = range;
        this.index = ALL.size();
        ALL.add(this);
    }

    public static int m_62370_(ChunkStatus status) {
        int distance = 0;
        while (distance < BY_DISTANCE.length && BY_DISTANCE[distance].index > status.index) distance++;
        return distance;
    }

    /**
     * Past distance 4 this gives empty at once; the game's table goes on with more
     * structure_starts entries first.
     */
    public static ChunkStatus m_156185_(int distance) {
        return distance < 0 ? f_62326_ : distance < BY_DISTANCE.length ? BY_DISTANCE[distance] : f_62314_;
    }

    /**
     * Only the part after a colon is matched, so "other:full" gives full here; the game looks up
     * the whole id and gives empty.
     */
    public static ChunkStatus m_62397_(String name) {
        for (ChunkStatus status : ALL) if (status.name.equals(name.substring(name.indexOf(':') + 1))) return status;
        return f_62314_;
    }

    public int m_62445_() {
        return index;
    }

    public int m_62488_() {
        return range;
    }

    public ChunkStatus m_62482_() {
        return parent;
    }

    public boolean m_62427_(ChunkStatus other) {
        return index >= other.index;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum ChunkType {
        PROTOCHUNK,
        LEVELCHUNK
    }
}
