/*
 * Runs generation tasks of each shape, type and source through the pregen command, then reads back
 * the region files, chunk statuses, structure cache and minimap files they leave. finish waits for
 * the task's finished report, stored and shape compare the saved chunks with an expected set, and
 * status reads a chunk's saved status. The retrogen test hooks a chunk-save listener into Forge's
 * event bus and waits for the static saved field to hold the ore block. mapped scans each task's
 * minimap files for a chunk's presence byte.
 */
package velrifen.common.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;
import velrifen.common.ChunkTest;

class GenerationTest extends ChunkTest {
    @Test
    void radiusSavesExactlyItsShapeAndSkipsWhatExists() throws Exception {
        String out = finish("pregen start gen radius sq SQUARE 40 40 3");
        // A square of radius 3 covers offsets -3 to 2 on each axis, 6 x 6 = 36 chunks.
        assertTrue(out.contains("[Task Name: sq]") && out.contains("Pregenation Finished: [Time=00:00:00, Chunks=36]"), out);
        assertEquals(shape(40, 40, 3, (x, z) -> true), stored(level("overworld"), 30, 50));
        // Chunks that already exist are skipped, so the same square run again generates 0.
        assertTrue(finish("pregen start gen radius sq2 SQUARE 40 40 3").contains("Chunks=0]"));

        finish("pregen start gen radius ci CIRCLE 0 0 4 minecraft:the_nether");
        // Offset (-4, -1) gives 3.5² + 0.5² = 12.5, within 16, and is saved; (-4, -4) gives 24.5
        // and is left out.
        assertEquals(shape(0, 0, 4, (x, z) -> (x + .5) * (x + .5) + (z + .5) * (z + .5) <= 16), stored(level("the_nether"), -10, 10));
    }

    @Test
    void expansionSavesTheRing() throws Exception {
        finish("pregen start gen expansion ex SQUARE -60 -60 1 3 minecraft:the_end");
        // Expansion from 1 to 3 saves the 6 x 6 square minus the inner 2 x 2, which is 32 chunks.
        assertEquals(shape(-60, -60, 3, (x, z) -> x < -1 || x >= 1 || z < -1 || z >= 1), stored(level("the_end"), -70, -50));
        finish("pregen start gen expansion ec CIRCLE 60 60 2 4 minecraft:the_end");
        assertEquals(shape(60, 60, 4, (x, z) -> {
            double d = (x + .5) * (x + .5) + (z + .5) * (z + .5);
            // Offset (0, 0) gives 0.5, inside the inner radius, so it is skipped; (2, 0) gives 6.5
            // and is saved.
            return d > 4 && d <= 16;
        }), stored(level("the_end"), 50, 70));
    }

    @Test
    void worldborderCoversTheBorder() throws Exception {
        run("worldborder center -320 -320");
        // 36 blocks each side of the center reach into a third chunk
        run("worldborder set 72");
        // The center at block -320 is chunk -20, and 36 blocks either side reach blocks -356 and
        // -284, so chunks -23 to -18 on each axis are covered, 36 in all.
        assertTrue(finish("pregen start gen worldborder wb").contains("Chunks=36]"));
        assertEquals(shape(-20, -20, 3, (x, z) -> true), stored(level("overworld"), -30, -10));
        // Puts the border back around the origin at its wide setting.
        run("worldborder center 0 0");
        run("worldborder set 59999968");
    }

    @Test
    void eachTypeLeavesItsStatus() throws Exception {
        ServerLevel level = level("overworld");
        finish("pregen start gen radius t SQUARE 200 0 1 minecraft:overworld TERRAIN_ONLY");
        // TERRAIN_ONLY leaves the chunk at liquid_carvers, short of full.
        assertEquals("minecraft:liquid_carvers", status(level, 199, 0));
        // FAST_CHECK_GEN trusts what exists; NORMAL_GEN and POST_GEN check it and finish it
        assertTrue(finish("pregen start gen radius f SQUARE 200 0 1 minecraft:overworld FAST_CHECK_GEN").contains("Chunks=0]"));
        finish("pregen start gen radius p SQUARE 200 0 1 minecraft:overworld POST_GEN");
        assertEquals("minecraft:full", status(level, 199, 0));
        finish("pregen start gen radius t2 SQUARE 300 0 1 minecraft:overworld TERRAIN_ONLY");
        // Radius 2 covers 16 chunks, and all of them are generated, including the 4 that
        // TERRAIN_ONLY left unfinished.
        assertTrue(finish("pregen start gen radius n SQUARE 300 0 2 minecraft:overworld NORMAL_GEN").contains("Chunks=16]"));
        assertEquals("minecraft:full", status(level, 299, 0));
        // BLOCK_POST generates the 4 new chunks all the way to full.
        assertTrue(finish("pregen start gen radius b SQUARE 400 0 1 minecraft:overworld BLOCK_POST").contains("Chunks=4]"));
        assertEquals("minecraft:full", status(level, 399, 0));
        // POST_GEN only works on chunks that exist
        assertTrue(finish("pregen start gen radius p2 SQUARE 500 0 1 minecraft:overworld POST_GEN").contains("Chunks=0]"));
        // The chunk stays absent from the region file.
        assertEquals(null, status(level, 499, 0));
    }

    // The stand-in's feature places its block where it is placed from: the chunk's corner at the lowest y
    static final BlockPos ORE = new BlockPos(0, -64, 3200);
    /**
     * Set by onSave and polled by the retrogen test.
     */
    static BlockState saved;

    /**
     * Records the block at ORE each time chunk 0, 200 is saved, so the test can see what retrogen
     * wrote.
     */
    static void onSave(ChunkDataEvent.Save event) {
        if (event.getChunk().m_7697_().equals(new ChunkPos(0, 200))) saved = event.getChunk().m_8055_(ORE);
    }

    @Test
    void retrogenPlacesTheActiveFeatures() throws Exception {
        // The listener is not removed here; it acts only on chunk 0, 200.
        MinecraftForge.EVENT_BUS.addListener(GenerationTest::onSave);
        finish("pregen start gen radius r SQUARE 0 200 1");
        // Any reply will do here; the feature is removed again at the end of the test.
        assertTrue(run("pregen retrogen add minecraft:ore_gold").length() > 0);
        finish("pregen start gen radius r2 SQUARE 0 200 1 minecraft:overworld RETROGEN");
        tickUntil(() -> saved == ChunkGenerator.ORE);
        run("pregen retrogen remove minecraft:ore_gold");
    }

    @Test
    void refusesBadTasks() throws Exception {
        // 501 is over the limit of 500 chunks, and the default world border also exceeds it.
        assertTrue(run("pregen start gen radius big SQUARE 0 0 501").contains("Task Exceeds the max radius of 500 chunks"));
        assertTrue(run("pregen start gen worldborder wb2").contains("Task Exceeds the max radius of 500 chunks"));
        // A minimum of 4 over a maximum of 3 is refused.
        assertTrue(run("pregen start gen expansion mm SQUARE 0 0 4 3").contains("Min Radius is not allowed to be bigger then Max Radius"));
        assertTrue(run("pregen start gen radius nd SQUARE 0 0 3 minecraft:nowhere").contains("Dimension does not exist"));
        run("pregen start gen radius dup SQUARE 600 600 2");
        // Names must be unique even when the center differs.
        assertTrue(run("pregen start gen radius dup SQUARE 700 700 2").contains("A Generation Task [dup] already exists"));
        run("pregen stop dup");
        // The test waits for dup's interrupt report, so it does not outlive this test.
        tickUntil(() -> console().contains("Interrupted [dup] Task"));
    }

    @Test
    void pauseHoldsTheTaskAndResumeContinuesIt() throws Exception {
        ServerLevel level = level("overworld");
        int start = console().length();
        // A square of radius 6 is 12 x 12 = 144 chunks, all within -306 to -295 on each axis.
        run("pregen start gen radius pa SQUARE -300 -300 6");
        tickUntil(() -> console().indexOf("Starting [pa] Task", start) >= 0);
        assertTrue(run("pregen pause").contains("Pausing [pa] Task"));
        ticks(40);
        // After 40 ticks any work in flight has been saved, and the next 100 ticks add nothing.
        int held = stored(level, -306, -294).size();
        ticks(100);
        assertEquals(held, stored(level, -306, -294).size());
        assertTrue(console().indexOf("Pregenation Finished", start) < 0);
        run("pregen resume");
        tickUntil(() -> console().indexOf("Pregenation Finished", start) >= 0);
        assertEquals(144, stored(level, -306, -294).size());
        // paused while it prepares
        int again = console().length();
        run("pregen start gen radius pb SQUARE -400 -400 6");
        // The pause lands before the Starting report, while the task is still preparing; the task
        // still starts and then holds.
        assertTrue(run("pregen pause").contains("Pausing [pb] Task"));
        tickUntil(() -> console().indexOf("Starting [pb] Task", again) >= 0);
        ticks(100);
        assertTrue(console().indexOf("Pregenation Finished", again) < 0);
        run("pregen resume");
        tickUntil(() -> console().indexOf("Pregenation Finished", again) >= 0);
    }

    @Test
    void recordsStructuresAndMinimaps() throws Exception {
        finish("pregen start gen radius st SQUARE 16 16 1");
        server.m_129783_().m_8643_(null, true, false);
        // In NBT, tag type 10 marks compound list entries and type 11 marks int arrays.
        ListTag cache = NbtIo.m_128937_(world.resolve("data/pregen_structure_cache.dat").toFile()).m_128469_("data").m_128437_("data", 10);
        assertEquals("minecraft:village", cache.m_128728_(0).m_128461_("name"));
        // One reference's first int is 16, the chunk x of the task's center.
        assertTrue(cache.m_128728_(0).m_128437_("references", 11).stream().anyMatch(ref -> ((IntArrayTag) ref).m_128648_()[0] == 16));
        // Waits until chunk 15, 15 appears in some task's minimap.
        tickUntil(() -> mapped(15, 15));
    }

    /** Whether a task's minimap holds the chunk: its slot starts with a presence byte. */
    static boolean mapped(int x, int z) {
        // Each entry under pregen_maps is searched in turn, and the first map holding the chunk
        // answers.
        for (File map : world.resolve("pregen_maps").toFile().listFiles()) {
            // A file covers 32 x 32 chunks, so x >> 5 and z >> 5 pick it; chunk 15, 15 is in
            // r.0.0.dat.
            try (RandomAccessFile file = new RandomAccessFile(new File(map, "r." + (x >> 5) + "." + (z >> 5) + ".dat"), "r")) {
                // Slots of 337 bytes follow an offset of 8, in rows of 32 along x; for chunk 15,
                // 15 the index is 15 * 32 + 15 = 495, at 8 + 495 * 337 = 166823.
                file.seek(8 + ((z & 31) * 32 + (x & 31)) * 337L);
                // A read past the end returns -1, so only a presence byte of 1 counts.
                if (file.read() == 1) return true;
            } catch (Exception e) {
                // this task's map has no such region
            }
        }
        return false;
    }
}
