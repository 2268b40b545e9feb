// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.StructureStart: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), List.of(), new BoundingBox(0, 0, 0, 0, 0, 0));
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private final BoundingBox box;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces, BoundingBox box) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
        this.box = box;
    }

    public Structure m_226861_() {
        return structure;
    }

    public ChunkPos m_163625_() {
        return chunkPos;
    }

    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    /**
     * The box is the one passed in here; the game's class computes it from the pieces and caches
     * it.
     */
    public BoundingBox m_73601_() {
        return box;
    }
}
