/*
 * Checks minimap storage and its network requests in a client test run. The first test sends the
 * three minimap requests while neither the client nor the player is a supporter, and expects no
 * answer and no cache folder. The other tests start pregen tasks by command and wait until each
 * task's folder under world/pregen_maps holds a file. They then stop or clear tasks and check
 * which folders are gone. Every file check comes after drained(), which waits for MiniMapStorage's
 * task list to empty.
 */
package velrifen.common.generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.Object2LongMaps;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import velrifen.ClientTest;
import velrifen.common.base.TaskStorage;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.minimap.lifecycle.InfoAnswerPacket;
import velrifen.common.networking.minimap.lifecycle.InfoRequestPacket;
import velrifen.common.networking.minimap.update.UpdateAnswerPacket;
import velrifen.common.networking.minimap.update.UpdateRequestPacket;
import velrifen.common.networking.minimap.validation.RevalidationAnswerPacket;
import velrifen.common.networking.minimap.validation.RevalidationRequestPacket;

class MiniMapTest extends ClientTest {
    @Test
    void withoutASignedListNobodyIsServedAndTheCacheStaysEmpty() throws Exception {
        // The supporter list must finish loading first, or the check below could pass only because
        // nothing is known yet.
        tickUntil(SupporterManager::isLoaded);
        assertFalse(SupporterManager.isSupporter() || SupporterManager.isSupporter(player));
        List<Integer> answers = new CopyOnWriteArrayList<>();
        // Each factory records its packet id when it is called, so any of the three answers
        // reaching this side shows up in answers.
        NetworkManager.INSTANCE.registerPacket(31, InfoAnswerPacket.class, () -> { answers.add(31); return new InfoAnswerPacket(); });
        NetworkManager.INSTANCE.registerPacket(33, UpdateAnswerPacket.class, () -> { answers.add(33); return new UpdateAnswerPacket(); });
        NetworkManager.INSTANCE.registerPacket(35, RevalidationAnswerPacket.class, () -> { answers.add(35); return new RevalidationAnswerPacket(); });
        UUID id = UUID.randomUUID();
        NetworkManager.INSTANCE.sendToServer(new InfoRequestPacket());
        NetworkManager.INSTANCE.sendToServer(new UpdateRequestPacket(id, 0));
        NetworkManager.INSTANCE.sendToServer(new RevalidationRequestPacket(Set.of(id), Object2LongMaps.singleton(id, -1L)));
        // Forty one-tick steps with a 5 ms sleep each give replies at least 200 ms to arrive
        // before the empty check.
        for (int i = 0; i < 40; i++) {
            ticks(1);
            Thread.sleep(5);
        }
        // The list's contents go into the failure message, so a failure shows which answer ids
        // came back.
        assertTrue(answers.isEmpty(), answers.toString());
        // A request served by mistake would have created this cache folder, so its absence is a
        // second sign that nobody was served.
        assertFalse(new File(mc.f_91069_, "pregen/minimap_cache").exists());
    }

    @Test
    void removingATaskDeletesItsStoredMap() throws Exception {
        // Two tasks, a and b, each leave a stored map folder; stopping only a with the true flag
        // must delete a's folder and leave b's in place.
        File a = map("a", 0), b = map("b", 100);
        run("/pregen stop a true");
        drained();
        assertFalse(a.exists());
        assertTrue(b.exists());
        // Clear then removes the remaining task, and with it b's folder.
        run("/pregen clear");
        drained();
        assertFalse(b.exists());
    }

    @Test
    void aStorageTaskThatFailsStopsNoOther() throws Exception {
        run("/pregen start gen radius c SQUARE 200 0 30");
        UUID id = TaskStorage.getGenStorage().getTask("c").getTaskId();
        File folder = new File(dir.resolve("world").toFile(), "pregen_maps/" + id);
        // Deletion is only meaningful once the task has written at least one file into its folder.
        tickUntil(() -> folder.list() != null && folder.list().length > 0);
        // Queues a load whose callback throws, ahead of the stop below; the folder must still be
        // deleted, so one failing storage task does not halt the rest.
        MiniMapStorage.INSTANCE.loadInfo(id, 6, 0, (chunks, time) -> { throw new IllegalStateException("failing callback"); });
        run("/pregen stop c true");
        drained();
        assertFalse(folder.exists());
    }

    private static void drained() throws Exception {
        tickUntil(MiniMapStorage.INSTANCE.tasks::isEmpty);
        // The extra 20 ms follows an empty task list before callers look at the disk.
        Thread.sleep(20);
    }

    /** Starts a task, lets it store part of its map, stops it and gives the stored map's folder. */
    private static File map(String name, int x) throws Exception {
        run("/pregen start gen radius " + name + " SQUARE " + x + " 0 30");
        // The folder path comes from the task's id, so it is known before any file exists.
        File folder = new File(dir.resolve("world").toFile(), "pregen_maps/" + TaskStorage.getGenStorage().getTask(name).getTaskId());
        tickUntil(() -> folder.list() != null && folder.list().length > 0);
        run("/pregen stop");
        drained();
        return folder;
    }
}
