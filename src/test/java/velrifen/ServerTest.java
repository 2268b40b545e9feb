package velrifen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.Main;
import net.minecraft.server.dedicated.DedicatedServer;

/**
 * Boots the mod and a dedicated server through the README's start, once per test class (each class
 * runs in its own JVM), on a new world; the server is stepped tick by tick.
 */
public abstract class ServerTest {
    protected static final Path CLASSES = Path.of(System.getProperty("mod.classes", "target/classes"));
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
    @TempDir
    protected static Path dir;
    protected static Path world;
    protected static DedicatedServer server;

    @BeforeAll
    static void bootServer() throws Exception {
        PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (CONSOLE) {
                    CONSOLE.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        delete(Path.of("config"));
        Files.deleteIfExists(Path.of("server.properties"));
        world = dir.resolve("world");
        server = Main.boot(world, CLASSES);
    }

    @AfterAll
    static void stopServer() {
        if (server != null) server.stopServer();
    }

    /** Stops the server, saving, and starts it again on the same world. */
    protected static void restart() throws Exception {
        server.stopServer();
        server = Main.boot(world, CLASSES);
    }

    /** Runs a console line and returns what the console was sent meanwhile. */
    protected static String run(String line) {
        int start = console().length();
        Main.run(server, line);
        return console().substring(start);
    }

    /** Everything the console was sent so far. */
    protected static String console() {
        synchronized (CONSOLE) {
            return CONSOLE.toString(StandardCharsets.UTF_8);
        }
    }

    /** Ticks the server until the condition holds, failing after about a minute. */
    protected static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not reached");
            server.tickServer();
            Thread.sleep(1);
        }
    }

    protected static void ticks(int count) {
        for (int i = 0; i < count; i++) server.tickServer();
    }

    protected static void delete(Path path) throws Exception {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
