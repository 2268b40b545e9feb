/*
 * Generates chunks, runs deletion tasks of each kind, and compares the chunks left in the level's
 * region files with the expected sets that shape builds. Radius and expansion deletions remove a
 * square, a circle or a ring, and trim keeps only the square around its center. Timed trim removes
 * chunks that were not visited or never finished. A held, loaded chunk and its surroundings
 * survive a deletion, and a pause holds the deletion until it is resumed.
 */
package velrifen.common.deleter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import velrifen.common.ChunkTest;

class DeletionTest extends ChunkTest {
    @Test
    void radiusDeletesItsShapeButNoLoadedChunk() throws Exception {
        ServerLevel level = level("overworld");
        finish("pregen start gen radius g SQUARE 16 16 4");
        // A loaded chunk keeps the chunks around it loaded too
        hold(level, 16, 16, true);
        // While chunk 16, 16 is held, all 16 chunks fail and the 64 generated chunks (8 x 8) all
        // remain.
        assertTrue(finish("pregen start delete radius l SQUARE 16 16 2").contains("(Deleted | Failed) / Total: 0 | 16 / 16"));
        assertEquals(64, stored(level, 0, 32).size());
        hold(level, 16, 16, false);
        ticks(2);
        // One region, so the first report already counts every chunk
        assertTrue(finish("pregen start delete radius d SQUARE 16 16 2").contains("(Deleted | Failed) / Total: 16 | 0 / 16"));
        // What survives is the 8 x 8 square minus its central 4 x 4, which is 48 chunks.
        Set<ChunkPos> left = shape(16, 16, 4, (x, z) -> x < -2 || x >= 2 || z < -2 || z >= 2);
        assertEquals(left, stored(level, 0, 32));
        finish("pregen start delete radius c CIRCLE 16 16 4");
        // The circle takes chunks whose offset center lies within radius 4: offset (2, 2) gives
        // 2.5² + 2.5² = 12.5 and is removed, while (3, 3) gives 24.5 and stays.
        left.removeAll(shape(16, 16, 4, (x, z) -> (x + .5) * (x + .5) + (z + .5) * (z + .5) <= 16));
        assertEquals(left, stored(level, 0, 32));
    }

    @Test
    void expansionDeletesTheRing() throws Exception {
        ServerLevel level = level("the_end");
        finish("pregen start gen radius g SQUARE 16 16 4 minecraft:the_end");
        finish("pregen start delete expansion e SQUARE 16 16 1 3 minecraft:the_end");
        // Expansion from 1 to 3 removes the band in between; what stays is the outer band beyond 3
        // (64 - 36 = 28 chunks) plus the inner 2 x 2 inside 1, so 32 chunks in all.
        assertEquals(shape(16, 16, 4, (x, z) -> x < -3 || x >= 3 || z < -3 || z >= 3 || (x >= -1 && x < 1 && z >= -1 && z < 1)), stored(level, 0, 32));
    }

    @Test
    void shapeWordsMatchInAnyCase() throws Exception {
        // Lower-case shape words are accepted, but cube is not a shape.
        assertTrue(finish("pregen start delete radius dl square 3000 3000 1").contains("Starting [dl] Task"));
        assertTrue(finish("pregen start delete expansion el circle 3000 3000 1 2").contains("Starting [el] Task"));
        assertTrue(run("pregen start delete radius dx cube 3000 3000 1").contains("Shape does not exist"));
    }

    @Test
    void trimKeepsOnlyTheSquareAroundAFarCenter() throws Exception {
        ServerLevel level = level("the_nether");
        finish("pregen start gen radius g1 SQUARE 1000 1000 2 minecraft:the_nether");
        finish("pregen start gen radius g2 SQUARE 0 0 2 minecraft:the_nether");
        finish("pregen start delete trim t 1000 1000 1 minecraft:the_nether");
        // Trim with radius 1 keeps chunks 999 and 1000 on each axis out of the generated 4 x 4
        // square, and removes every chunk near the origin.
        assertEquals(shape(1000, 1000, 2, (x, z) -> x >= -1 && z >= -1), stored(level, 990, 1010));
        assertEquals(Set.of(), stored(level, -5, 5));
    }

    @Test
    void timedTrimDeletesUnvisitedOrUnfinishedChunks() throws Exception {
        ServerLevel level = level("overworld");
        finish("pregen start gen radius f SQUARE -100 -100 2");
        // This TERRAIN_ONLY task covers chunks -101 to -100 in x and -97 to -96 in z, which are
        // left unfinished.
        finish("pregen start gen radius p SQUARE -100 -96 1 minecraft:overworld TERRAIN_ONLY");
        ticks(2);
        // A player stands in chunk -102, -102 for 150 ticks, which loads the 5x5 chunks around it, then leaves
        ServerPlayer visitor = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Visitor"));
        // Block -1624 lies in chunk -102, since -1624 / 16 = -101.5, which floors to -102.
        visitor.m_8999_(level, -1624, 64, -1624, 0, 0);
        ticks(150);
        // The visitor is moved far off into the Nether, so it no longer stands in these chunks.
        visitor.m_8999_(level("the_nether"), 100000, 64, 100000, 0, 0);
        ticks(2);
        // No visit leaves an unfinished chunk inhabited, so that one is written here
        ChunkMap map = level.m_7726_().f_8325_;
        CompoundTag tag = map.read(new ChunkPos(-100, -97));
        // An inhabited time of 500 is above the 100 given to timedtrim, yet the chunk is still
        // expected to be removed because it was generated with TERRAIN_ONLY.
        tag.m_128356_("InhabitedTime", 500);
        map.write(new ChunkPos(-100, -97), tag);
        finish("pregen start delete timedtrim tt -100 -100 1 100");
        Set<ChunkPos> left = shape(-100, -100, 2, (x, z) -> x >= -1 && z >= -1);
        // The 5 x 5 visited chunks, -104 to -100 on each axis, stay alongside the 3 x 3 square
        // around the center.
        left.addAll(shape(-102, -102, 3, (x, z) -> x >= -2 && z >= -2));
        assertEquals(left, stored(level, -110, -90));
    }

    @Test
    void pauseHoldsTheDeletionAndResumeContinuesIt() throws Exception {
        ServerLevel level = level("the_end");
        finish("pregen start gen radius g2 SQUARE -48 -48 2 minecraft:the_end");
        int start = console().length();
        run("pregen start delete radius dp SQUARE -48 -48 2 minecraft:the_end");
        // Paused in the tick it starts, before it does any work
        while (server.m_18696_() == 0) Thread.sleep(1);
        // A one-element array lets the lambda hand the reply back.
        String[] paused = new String[1];
        server.execute(() -> paused[0] = run("pregen pause"));
        ticks(40);
        assertTrue(paused[0].contains("Pausing [dp] Task"));
        // After 40 ticks paused, all 16 chunks of the 4 x 4 square are still stored.
        assertEquals(16, stored(level, -60, -40).size());
        run("pregen resume");
        tickUntil(() -> console().indexOf("Pregenation Finished", start) >= 0);
        assertEquals(0, stored(level, -60, -40).size());
    }
}
