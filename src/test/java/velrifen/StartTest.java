/*
 * Checks that a generation task runs on a dedicated server, that its chunks survive a restart in
 * the region file, and that a later, larger task skips them.
 */
package velrifen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void startsGeneratesSavesAndReadsBack() throws Exception {
        assertTrue(run("pregen start gen radius t1 SQUARE 0 0 1").contains("Prepairing [t1] Task"));
        tickUntil(() -> console().contains("Pregenation Finished"));
        restart();
        assertTrue(Files.exists(world.resolve("region/r.0.0.mca")));
        // Marks the console position, so the second wait ignores the first run's finish line.
        int before = console().length();
        run("pregen start gen radius t2 SQUARE 0 0 2");
        tickUntil(() -> console().indexOf("Pregenation Finished", before) >= 0);
        // the four chunks of the first run are read back from the region file and skipped
        assertTrue(console().substring(before).contains("Pregenation Finished: [Time=00:00:00, Chunks=12]"));
    }
}
