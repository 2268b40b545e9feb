/*
 * Drives the in-game command screen through console lines and checks both the tasks it starts on
 * the server and how its task lists and buttons follow server state. form reopens the screen from
 * scratch for every task. The tests wait on the player's messages together with ServerManager's
 * running flag.
 */
package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import velrifen.ClientTest;
import velrifen.common.manager.ServerManager;

class CommandScreensTest extends ClientTest {
    // Opens a form of the command screen and fills its fields in order
    private static void form(String button, String... fields) {
        // Clearing the messages first means told only sees replies to this form.
        player.messages.clear();
        run("key 256");
        run("key I");
        // Two ticks let the screen open before the click.
        ticks(2);
        run("click Commands");
        run("click " + button);
        ticks(2);
        for (int i = 0; i < fields.length; i++) {
            // Fields are numbered from 1, so fields[0] goes into field 1.
            run("field " + (i + 1));
            run("type " + fields[i]);
        }
    }

    @Test
    void formsStartGenerationAndDeletionTasksThatRunOnTheServer() throws Exception {
        // The player is no listener while the overlay shows the progress, so the end is read on the server
        form("Simple Pregen", "g1", "40", "40", "1");
        run("click Start");
        // Waiting until no task runs means the first task has finished before its region file is
        // checked and before the next form starts one.
        tickUntil(() -> told("Starting [g1]") && !ServerManager.INSTANCE.isRunning());
        assertTrue(Files.exists(dir.resolve("world/region/r.1.1.mca")));
        form("Pregen Expansion", "g2", "40", "40", "1", "2");
        run("click Start");
        tickUntil(() -> told("Starting [g2]") && !ServerManager.INSTANCE.isRunning());
        form("Simple Deletion", "d1", "40", "40", "1");
        run("click Start");
        tickUntil(() -> told("Starting [d1]") && !ServerManager.INSTANCE.isRunning());
        form("Expansion Deletion", "d3", "40", "40", "1", "2");
        run("click Start");
        tickUntil(() -> told("Starting [d3]") && !ServerManager.INSTANCE.isRunning());
        // This form gets blank fields and "x"; since form cleared the messages, any reply within
        // five ticks would show that it was sent.
        form("Expansion Deletion", "d2", "", "", "x", "2");
        run("click Start");
        ticks(5);
        assertTrue(player.messages.isEmpty(), "input that doesn't parse is not sent");
    }

    @Test
    void taskListsShowStoredTasksAndButtonsFollowTheServer() throws Exception {
        // t2 is queued while t1 runs, so the list should show t1 as active and t2 only as stored.
        run("/pregen start gen radius t1 SQUARE 0 0 40");
        run("/pregen start gen radius t2 SQUARE 0 0 2");
        tickUntil(() -> told("Starting [t1]"));
        run("key I");
        ticks(2);
        run("click Commands");
        ticks(2);
        String screen = run("screen");
        // While a task runs, neither Stop Tasks nor Delete Task List may show as inactive.
        assertFalse(screen.contains("(inactive) Stop Tasks") || screen.contains("(inactive) Delete Task List"), screen);
        run("click Pregen Tasks");
        ticks(2);
        screen = run("screen");
        assertTrue(screen.contains("[Active] t1") && screen.contains("t2") && !screen.contains("[Active] t2"), screen);
        // Removes the second listed task, t2, which the next check confirms.
        run("click Remove #2");
        ticks(2);
        assertFalse(run("screen").contains("t2"));
        run("click Back");
        ticks(2);
        run("click Stop Tasks");
        // Button states change only once the server answers, so tickUntil polls the screen text.
        tickUntil(() -> run("screen").contains("(inactive) Stop Tasks"));
        assertFalse(run("screen").contains("(inactive) Continue Tasks"));
        run("click Continue Tasks");
        tickUntil(() -> !run("screen").contains("(inactive) Stop Tasks"));
        run("click Stop Tasks");
        tickUntil(() -> !run("screen").contains("(inactive) Continue Tasks"));
        run("click Delete Task List");
        tickUntil(() -> run("screen").contains("(inactive) Delete Task List"));
    }
}
