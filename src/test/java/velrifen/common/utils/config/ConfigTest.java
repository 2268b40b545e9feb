/*
 * Checks the mod's config files. The base config is written with defaults, comments and ranges.
 * Edits to the file are picked up while the server ticks, and a line removed by hand falls back to
 * its default and is written back. The start tweaks to server.properties apply on the first start,
 * but values set by hand survive a restart. A config created directly in the config folder reloads
 * as well.
 */
package velrifen.common.utils.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import velrifen.PregenConfig;
import velrifen.ServerTest;

class ConfigTest extends ServerTest {
    static final Path FILE = Path.of("config/pregen/base.cfg");
    static final Path PROPERTIES = Path.of("server.properties");

    @Test
    void writesDefaultsReloadsEditsAndRulesTheStartTweaks() throws Exception {
        String text = Files.readString(FILE);
        // The exact text, with its eight-space indentation and comment lines, is checked, so a
        // layout change fails here.
        assertTrue(text.contains("# 1>=: 1 Dimension per 10 - (configValue*2) the CPU threads\n        # Default: 2, Range: 0 ~ 5\n        Threading Rule = 2\n"));
        assertTrue(text.contains("# Default: -1, Minimum: -1\n        Player Limit = -1\n"));
        // the first start raised the watchdog and turned sync writes off
        assertTrue(Files.readString(PROPERTIES).contains("max-tick-time=600000"));
        assertFalse(server.m_6983_());

        Files.writeString(FILE, text.replace("Player Limit = -1", "Player Limit = 0"));
        // The edit is read back on a later tick rather than at once, hence the polling.
        tickUntil(() -> PregenConfig.INSTANCE.playerLimit.get() == 0);
        // Removing the Player Limit line must reset it to -1 while the two flags switch to true in
        // the same reload.
        Files.writeString(FILE, text.replace("Player Limit = -1\n", "").replace("Override = false", "Override = true").replace("Protection = false", "Protection = true"));
        tickUntil(() -> PregenConfig.INSTANCE.playerLimit.get() == -1 && PregenConfig.INSTANCE.disableDiskProtection.get());
        // The handler then writes the missing line back with its default.
        tickUntil(() -> read().contains("Player Limit = -1"));

        // With max-tick-time set by hand to 60000 and sync writes turned on, the restart must
        // leave both values alone.
        Files.writeString(PROPERTIES, "max-tick-time=60000\nsync-chunk-writes=true\n");
        restart();
        assertTrue(Files.readString(PROPERTIES).contains("max-tick-time=60000"));
        assertTrue(server.m_6983_());
    }

    @Test
    void reloadsAConfigRightInTheConfigFolder() throws Exception {
        Config config = new Config("root");
        ConfigEntry.IntValue value = config.add("Common").addInt("Value", 1);
        // An empty folder name puts the file straight into config as root.cfg.
        new ConfigHandler("", config, true).init();
        Path file = Path.of("config/root.cfg");
        Files.writeString(file, Files.readString(file).replace("Value = 1", "Value = 2"));
        tickUntil(() -> value.get() == 2);
    }

    /**
     * Reading may fail while the handler is rewriting the file; returning an empty string then
     * makes the contains check false, so tickUntil keeps polling.
     */
    static String read() {
        try {
            return Files.readString(FILE);
        } catch (Exception e) {
            return "";
        }
    }
}
