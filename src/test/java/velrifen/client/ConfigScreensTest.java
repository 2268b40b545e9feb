/*
 * Drives the client through its test commands to check the mod's config in three places: the
 * Preview button on the create-world screen, the Configured tree with its set and
 * restore-defaults, and a sync packet from the server. The tests share the static PregenConfig
 * instance and the base.cfg file on disk. Method order is therefore fixed by name, which decides
 * which test sees the values another test has changed.
 */
package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.mrcrayfish.configured.api.IModConfig;

import net.minecraft.client.main.Main;
import velrifen.ChunkVelrifen;
import velrifen.ClientTest;
import velrifen.PregenConfig;
import velrifen.client.gui.MissingScreen;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.config.networking.SyncConfigPacket;

@TestMethodOrder(MethodOrderer.MethodName.class)
class ConfigScreensTest extends ClientTest {
    static {
        // Set in the static initializer, so it already holds before any test method of this class
        // runs.
        configured = true;
    }

    /**
     * Reads the saved file again on each call, so the asserts see what was written to disk rather
     * than what is held in memory.
     */
    static String file() throws Exception {
        return Files.readString(Path.of("config/pregen/base.cfg"));
    }

    @Test
    void previewButtonOpensMissingScreenWhichTurnsItselfOff() throws Exception {
        run("createworld");
        run("click Preview");
        assertInstanceOf(MissingScreen.class, mc.f_91080_);
        // Opening the screen turns the info flag off both in memory and in the saved file, so a
        // second visit to the world screen no longer offers the button.
        assertFalse(PregenConfig.INSTANCE.info.get());
        assertTrue(file().contains("Info Trigger = false"));
        run("createworld");
        assertEquals("No widget: Preview\n", run("click Preview"));
    }

    @Test
    void configuredSavesTheValuesSetInItsTreeAndRestoresDefaults() throws Exception {
        // Configured finds the config through the provider that mods.toml names
        String listed = run("configured");
        assertTrue(listed.startsWith("base.cfg (chunkpregen)\n") && listed.contains("Player Limit = -1\n"), listed);
        run("configured set Player Limit 5");
        assertTrue(file().contains("Player Limit = 5"));
        assertEquals(5, PregenConfig.INSTANCE.playerLimit.get());
        // -2 is rejected with this message, while -1, the listed default, is accepted further
        // down.
        assertEquals("Invalid value: -2\n", run("configured set Player Limit -2"));
        IModConfig config = Main.configuredMod.configs.get(0);
        // Defaults are restored and then applied through update on the root; the two asserts below
        // check that both the live value and the file are back at -1.
        config.restoreDefaults();
        config.update(config.getRoot());
        assertEquals(-1, PregenConfig.INSTANCE.playerLimit.get());
        assertTrue(file().contains("Player Limit = -1"));
    }

    // Runs first, before a saved file is read again and resets the values in memory
    @Test
    void aValueTheServerSyncsReplacesTheClientsOwn() {
        PregenConfig.INSTANCE.requiredFreeMemory.set(500);
        // The packet is built while the value is 500, and the local value is then changed to 400,
        // so reading 500 after delivery shows that the synced value replaced the client's own.
        SyncConfigPacket packet = SyncConfigPacket.create(ChunkVelrifen.FILE_WATCHER.getConfig("base").getConfig(), false);
        PregenConfig.INSTANCE.requiredFreeMemory.set(400);
        NetworkManager.INSTANCE.sendToPlayer(packet, player);
        // One tick gives the client time to handle the packet before the check.
        ticks(1);
        assertEquals(500, PregenConfig.INSTANCE.requiredFreeMemory.get());
    }
}
