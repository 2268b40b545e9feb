package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.Font;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import velrifen.ClientTest;
import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.common.deleter.DeletionProcessor;
import velrifen.common.manager.ServerManager;

class OverlaysTest extends ClientTest {
    static boolean slow;
    static boolean holdDeletion = true;

    @Test
    void processorOverlayShowsARunningTaskAndTheDeletionThatFollowsItUntilItEnds() throws Exception {
        // Paused in the tick it starts, so the overlay can't miss a deletion that needs one tick
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            if (holdDeletion && event.phase == TickEvent.Phase.START && ServerManager.INSTANCE.processor.values().stream().anyMatch(DeletionProcessor.class::isInstance)) {
                holdDeletion = false;
                ServerManager.INSTANCE.pauseTask(null, text -> {});
            }
        });
        run("/pregen start gen radius o1 SQUARE 0 0 20");
        run("/pregen start delete radius o2 SQUARE 0 0 20");
        assertTrue(told("Task is in Queue"));
        tickUntil(() -> run("overlay").contains("Task Name: o1\nDimension: Overworld"));
        String overlay = run("overlay");
        assertTrue(overlay.matches("(?s).*Progress.*\\d / [\\d,]+\n.*"), overlay);
        // In the same place, the generation's panel gives way to the deletion's
        tickUntil(() -> run("overlay").contains("Deletion Task\nTask Name: o2\nDimension: Overworld"));
        run("/pregen resume");
        tickUntil(() -> !ServerManager.INSTANCE.isRunning());
        ticks(2);
        assertEquals("\n", run("overlay"));
    }

    @Test
    void trackerOverlayShowsTheServersTimesMemoryAndTheChosenDimension() throws Exception {
        PregenConfig.INSTANCE.trackerOverlay.set(true);
        PregenConfig.INSTANCE.detailDimension.set("minecraft:the_nether");
        PregenConfig.INSTANCE.save();
        ticks(5);
        String overlay = run("overlay");
        assertTrue(overlay.matches("(?s)Server Tracker\nServer Lag: .*TPS \\(20 / 20\\)\nRam: .*Detailed Info\nThe Nether\nAverage Lag: .*"), overlay);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            try {
                if (slow && event.phase == TickEvent.Phase.START) Thread.sleep(75);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        slow = true;
        ticks(41);
        slow = false;
        // The tick time includes what the server's tick listeners take
        overlay = run("overlay");
        assertTrue(Double.parseDouble(overlay.replaceAll("(?s).*TPS \\(([\\d.]+) / 20.*", "$1")) < 15, overlay);
        // At the bottom the zoomed panel ends at the window's edge: its last line, half-size text 2x zoomed, in its bottom margin
        PregenConfig.INSTANCE.trackerVAlign.set(Align.END);
        PregenConfig.INSTANCE.trackerZoom.set(2.0);
        run("overlay");
        float bottom = Collections.max(Font.DRAWN_Y) + 9;
        assertTrue(bottom <= 240 && bottom > 230, "last line ends at " + bottom);
        // The loaded mobs of the detailed dimension, the player aside
        PregenConfig.INSTANCE.detailDimension.set("minecraft:overworld");
        run("/summon pig 0 64 0");
        run("/summon pig 0 64 0");
        run("/summon zombie 2 64 2");
        ticks(5);
        overlay = run("overlay");
        assertTrue(overlay.contains("Loaded Entities: 3\n"), overlay);
        PregenConfig.INSTANCE.trackerOverlay.set(false);
        PregenConfig.INSTANCE.save();
    }
}
