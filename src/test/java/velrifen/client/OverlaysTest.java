package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import velrifen.ClientTest;
import velrifen.PregenConfig;
import velrifen.common.manager.ServerManager;

class OverlaysTest extends ClientTest {
    static boolean slow;

    @Test
    void processorOverlayShowsARunningTaskUntilItEnds() throws Exception {
        run("/pregen start gen radius o1 SQUARE 0 0 20");
        tickUntil(() -> run("overlay").contains("Task Name: o1\nDimension: Overworld"));
        String overlay = run("overlay");
        assertTrue(overlay.matches("(?s).*Progress.*\\d / [\\d,]+\n.*"), overlay);
        tickUntil(() -> !ServerManager.INSTANCE.isRunning());
        ticks(2);
        assertEquals("\n", run("overlay"));
        run("/pregen start delete radius o2 SQUARE 0 0 20");
        // Paused in the tick it starts, so the overlay can't miss a deletion that needs one tick
        while (Main.server.m_18696_() == 0) Thread.sleep(1);
        Main.server.execute(() -> Main.server.runCommand(Main.server.m_129893_(), "pregen pause"));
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
        PregenConfig.INSTANCE.trackerOverlay.set(false);
        PregenConfig.INSTANCE.save();
    }
}
