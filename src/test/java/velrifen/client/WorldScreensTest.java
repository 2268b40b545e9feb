/*
 * Exercises the World screens reached from the options screen. These are the per-type counts of
 * tile entities and entities, with sorting, dimension switching and removal; the chunk list, with
 * its per-chunk views, teleport and paging; and the retrogen feature toggles. The open helper
 * starts again from the options screen on each call and waits two ticks after each click, because
 * the screens fill in from server replies. The tests read the screen back as text and assert on
 * its lines and on server state.
 */
package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import velrifen.ClientTest;
import velrifen.common.generator.RetrogenManager;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.chunk.ChunkTypeRemovalRequest;

class WorldScreensTest extends ClientTest {
    // Opens the options screen and clicks through to a World screen
    static String open(String... buttons) {
        run("key 256");
        run("key I");
        ticks(2);
        for (String button : buttons) {
            run("click " + button);
            ticks(2);
        }
        return run("screen");
    }

    @Test
    void typeListsCountSortChangeDimensionAndRemoveEveryOneOfAType() {
        run("/setblock 20 64 20 minecraft:chest");
        run("/setblock 21 64 20 minecraft:furnace");
        run("/setblock 22 64 40 minecraft:furnace");
        String screen = open("World", "TileEntities");
        // In the default order Chest comes first; the button labelled Sort: Name switches the
        // order so that Furnace, with the higher count, leads.
        assertTrue(screen.contains("Chest (Minecraft): 1\nFurnace (Minecraft): 2"), screen);
        run("click Sort: Name");
        assertTrue(run("screen").contains("Furnace (Minecraft): 2\nChest (Minecraft): 1"));
        run("click Dim: Overworld");
        ticks(2);
        screen = run("screen");
        // No chest was placed in the Nether, so the list no longer shows one.
        assertTrue(screen.contains("Dim: The Nether") && !screen.contains("Chest"), screen);
        run("/summon zombie 20 64 20");
        // The second zombie is at z 90, which is chunk 5, so the count of 2 covers more than one
        // chunk.
        run("/summon zombie 20 64 90");
        assertTrue(open("World", "Entities").contains("Zombie (Minecraft): 2"));
        run("click Sort: Name");
        run("click Remove");
        ticks(2);
        screen = run("screen");
        // The chat reply names both zombies, and the type disappears from the list after the
        // refresh.
        assertTrue(told("Removed 2 of [Zombie]") && !screen.contains("Zombie"), screen);
    }

    @Test
    void chunksShowTheirContentsRemoveTeleportAndPage() {
        run("/setblock 5 64 5 minecraft:barrel");
        run("/summon pig 5 64 5");
        List<String> lines = List.of(open("World", "Chunks").split("\n"));
        int counter = lines.indexOf("Loaded Chunks") + 1;
        String row = " #" + (lines.indexOf("Chunk 0, 0") - counter);
        run("click Tiles" + row);
        ticks(2);
        // The single-chunk view has its own pager, which reads 0/0 for a single page.
        assertTrue(run("screen").contains("Tiles of Chunk 0, 0\n0/0\nBarrel (Minecraft): 1"));
        run("click Remove");
        ticks(2);
        assertTrue(told("Removed 1 of [Barrel]") && !run("screen").contains("Barrel"));
        run("click Back");
        run("click Entities" + row);
        ticks(2);
        assertTrue(run("screen").contains("Pig (Minecraft): 1"));
        run("click Back");
        run("click Biomes" + row);
        ticks(2);
        assertTrue(run("screen").contains("Plains (Minecraft): "));
        run("click Back");
        run("click TP" + row);
        ticks(2);
        // TP places the player at 8.5 on both checked axes, the middle of chunk 0, 0.
        assertEquals(8.5, player.m_20182_().f_82479_);
        assertEquals(8.5, player.m_20182_().f_82481_);
        // The page indicator from the first listing shows more than one page, so + moves on to
        // page 1.
        assertTrue(lines.get(counter).startsWith("0/") && !lines.get(counter).equals("0/0"));
        run("click +");
        assertTrue(run("screen").contains("\n1/"));
        // A chunk that isn't loaded is neither loaded nor changed
        NetworkManager.INSTANCE.sendToServer(new ChunkTypeRemovalRequest(0, Level.f_46428_.m_135782_(), ChunkPos.m_45589_(300, 300), new ResourceLocation("chest")));
        ticks(2);
        assertTrue(told("Chunk is unloaded"));
    }

    @Test
    void retrogenFeaturesAreSwitchedOneByOneAndWithShiftAllAndPlaced() throws Exception {
        ResourceLocation ore = new ResourceLocation("ore_gold");
        // A plain generation of the same square runs first, so the later RETROGEN task finds
        // existing chunks.
        run("/pregen start gen radius r SQUARE 0 200 1");
        tickUntil(() -> told("Starting [r]") && !ServerManager.INSTANCE.isRunning());
        String screen = open("World", "Retrogen");
        assertTrue(screen.contains("Lake Lava (Minecraft)\nOak (Minecraft)\nOre Gold (Minecraft)"), screen);
        // #3 addresses the third entry of the listing above, Ore Gold.
        run("click Enable #3");
        ticks(2);
        assertEquals(Set.of(ore), RetrogenManager.INSTANCE.getActiveFeatures());
        // The feature switched on in the screen is one a RETROGEN task places
        run("/pregen start gen radius r2 SQUARE 0 200 1 minecraft:overworld RETROGEN");
        // Chunk 0, 200 starts at block z 3200 (200 * 16); the test waits until its corner at the
        // lowest y holds the ore block.
        tickUntil(() -> Main.server.m_129783_().m_8055_(new BlockPos(0, -64, 3200)) == ChunkGenerator.ORE);
        // A shift-click on Enable switches every listed feature on, all three of them.
        run("shiftclick Enable");
        ticks(2);
        assertEquals(3, RetrogenManager.INSTANCE.getActiveFeatures().size());
        // Disable #1 turns off only Lake Lava; shift-clicking a Disable button then clears the
        // remaining two.
        run("click Disable #1");
        ticks(2);
        assertFalse(RetrogenManager.INSTANCE.isActive(new ResourceLocation("lake_lava")));
        run("shiftclick Disable #2");
        ticks(2);
        assertTrue(RetrogenManager.INSTANCE.getActiveFeatures().isEmpty());
    }
}
