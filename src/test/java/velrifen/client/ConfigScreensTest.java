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

import com.mrcrayfish.configured.api.IConfigEntry;
import com.mrcrayfish.configured.api.IConfigValue;
import com.mrcrayfish.configured.api.IModConfig;

import net.minecraftforge.fml.ModLoadingContext;
import velrifen.ChunkVelrifen;
import velrifen.ClientTest;
import velrifen.PregenConfig;
import velrifen.client.gui.MissingScreen;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.config.networking.SyncConfigPacket;

@TestMethodOrder(MethodOrderer.MethodName.class)
class ConfigScreensTest extends ClientTest {
    static {
        configured = true;
    }

    static String file() throws Exception {
        return Files.readString(Path.of("config/pregen/base.cfg"));
    }

    static IConfigEntry find(IConfigEntry entry, String name) {
        if (entry.isLeaf()) return entry.getValue().getName().equals(name) ? entry : null;
        for (IConfigEntry child : entry.getChildren()) {
            IConfigEntry found = find(child, name);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void previewButtonOpensMissingScreenWhichTurnsItselfOff() throws Exception {
        run("createworld");
        run("click Preview");
        assertInstanceOf(MissingScreen.class, mc.f_91080_);
        assertFalse(PregenConfig.INSTANCE.info.get());
        assertTrue(file().contains("Info Trigger = false"));
        run("createworld");
        assertEquals("No widget: Preview\n", run("click Preview"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void configuredSavesTheValuesSetInItsTreeAndRestoresDefaults() throws Exception {
        IModConfig config = (IModConfig) ModLoadingContext.get().extensions.get(IModConfig.class).get();
        IConfigValue<Integer> limit = (IConfigValue<Integer>) find(config.getRoot(), "Player Limit").getValue();
        limit.set(5);
        config.update(config.getRoot());
        assertTrue(file().contains("Player Limit = 5"));
        config.restoreDefaults();
        config.update(config.getRoot());
        assertEquals(-1, PregenConfig.INSTANCE.playerLimit.get());
        assertTrue(file().contains("Player Limit = -1"));
    }

    // Runs first, before a saved file is read again and resets the values in memory
    @Test
    void aValueTheServerSyncsReplacesTheClientsOwn() {
        PregenConfig.INSTANCE.requiredFreeMemory.set(500);
        SyncConfigPacket packet = SyncConfigPacket.create(ChunkVelrifen.FILE_WATCHER.getConfig("base").getConfig(), false);
        PregenConfig.INSTANCE.requiredFreeMemory.set(400);
        NetworkManager.INSTANCE.sendToPlayer(packet, player);
        ticks(1);
        assertEquals(500, PregenConfig.INSTANCE.requiredFreeMemory.get());
    }
}
