/*
 * Checks server-side task handling through commands. The autolisten setting is kept across a
 * restart and decides whether task progress reaches the console. A task running at restart is
 * started again. When the free-memory requirement cannot be met for a full window, the memory
 * protector pauses tasks, saves them and exits with code 0. All tests share one server, and the
 * memory test runs first.
 */
package velrifen.common.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.PregenConfig;
import velrifen.ServerTest;

// The memory window fills over every run, so its test comes first
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerManagerTest extends ServerTest {
    @Test
    void listenersGetProgressAndAutoListenSurvivesRestart() throws Exception {
        assertTrue(run("pregen info autolisten").contains("Server is Listening to Tasks"));
        assertTrue(run("pregen info autolisten disable").contains("Server started Ignoring Tasks"));
        restart();
        assertTrue(run("pregen info autolisten").contains("Server is Ignoring Tasks"));
        run("pregen start gen radius l SQUARE 0 0 1 the_end");
        // With autolisten disabled, task l runs to its end without the console ever printing the
        // finish line.
        tickUntil(() -> !ServerManager.INSTANCE.isRunning());
        assertFalse(console().contains("Pregenation Finished"));
        run("pregen start gen radius k SQUARE 9 9 1 the_end");
        // After a manual listen, task k's finish line must appear even though autolisten stays
        // disabled.
        run("pregen info listen");
        tickUntil(() -> console().contains("Pregenation Finished"));
        // Reset gives a third state, "not Listening", distinct from the "Ignoring" state set by
        // disable.
        assertTrue(run("pregen info autolisten reset").contains("Server Reseted Task Listening"));
        assertTrue(run("pregen info autolisten").contains("Server is not Listening to Tasks"));
    }

    @Test
    void autoRestartContinuesRunningTasks() throws Exception {
        run("pregen start gen radius r SQUARE 0 0 20 the_nether");
        tickUntil(() -> console().contains("Starting [r] Task"));
        // mark is the console length before the restart, so only a Starting line printed after it
        // counts as the task being resumed.
        int mark = console().length();
        restart();
        tickUntil(() -> console().indexOf("Starting [r] Task", mark) >= 0);
        run("pregen clear");
    }

    @Test
    @Order(1)
    void memoryProtectorStopsSavesAndExitsAfterAFullWindow() throws Exception {
        // The one-element array lets the exit hook store its code; -1 means exit has not been
        // called.
        int[] exit = {-1};
        ServerLifecycleHooks.exit = code -> exit[0] = code;
        // Integer.MAX_VALUE of required free memory cannot be met, so the protector's window
        // starts filling.
        PregenConfig.INSTANCE.requiredFreeMemory.set(Integer.MAX_VALUE);
        run("pregen start gen radius m SQUARE 0 0 30");
        int ticks = 0;
        // Counts the ticks until the task starts, so the window can be measured from the first
        // tick.
        for (; !console().contains("Starting [m] Task"); ticks++) server.tickServer();
        run("pregen pause");
        // Tops the count up to 598 ticks in all; if the start took 5 ticks, 593 more follow. Exit
        // must not have fired yet, and two more ticks (600) must trigger it.
        ticks(598 - ticks);
        assertEquals(-1, exit[0]);
        ticks(2);
        assertEquals(0, exit[0]);
        // Restores 384 so the protector does not fire again in later tests on the shared server.
        PregenConfig.INSTANCE.requiredFreeMemory.set(384);
        String list = run("pregen taskList gen");
        // Task m is still listed but no longer active, and its tasks file was saved.
        assertTrue(list.contains("Name=m, ") && !list.contains("[Active]"));
        assertTrue(world.resolve("data/pregen_tasks.dat").toFile().exists());
        run("pregen clear");
    }
}
