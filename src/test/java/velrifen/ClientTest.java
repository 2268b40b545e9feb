package velrifen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

/**
 * Boots the mod on the client through the README's client start, once per test class (each class runs
 * in its own JVM), with one player who is op unless the class sets {@link #op} in a static block.
 * Server and client are stepped tick by tick, so packets arrive in order.
 */
public abstract class ClientTest {
    protected static boolean op = true;
    protected static boolean configured;
    @TempDir
    protected static Path dir;
    protected static Minecraft mc;
    protected static ServerPlayer player;

    @BeforeAll
    static void boot(TestInfo test) throws Exception {
        // The test class's static block sets op or configured before the boot reads them
        Class.forName(test.getTestClass().get().getName());
        ServerTest.delete(Path.of("config"));
        mc = Main.boot(dir.resolve("world"), Path.of(System.getProperty("mod.classes", "target/classes")), op, configured);
        player = Main.player;
    }

    @AfterAll
    static void stop() {
        Main.server.stopServer();
    }

    /** Runs a console line of the client start and returns what it printed. */
    protected static String run(String line) {
        return Main.run(mc, line);
    }

    protected static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Main.server.tickServer();
            mc.tick();
        }
    }

    protected static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not reached");
            ticks(1);
            Thread.sleep(1);
        }
    }

    protected static boolean told(String text) {
        return player.messages.stream().anyMatch(m -> m.contains(text));
    }
}
