package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import velrifen.ClientTest;
import velrifen.client.gui.CommandScreen;
import velrifen.client.gui.PregenScreen;

class PregenScreenTest extends ClientTest {
    @Test
    void keyOpensOptionsThatToggleTheOverlayAskBeforeTheLinkAndLetAnOpIn() throws Exception {
        run("key I");
        assertInstanceOf(PregenScreen.class, mc.f_91080_);
        assertTrue(run("screen").contains("(inactive) World"));
        ticks(2);
        assertFalse(run("screen").contains("(inactive)"));
        run("click Disable PregenUI");
        assertTrue(run("screen").contains("Enable PregenUI"));
        assertTrue(Files.readString(Path.of("config/pregen/base.cfg")).matches("(?s).*Pregen Overlay \\{[^}]*isEnabled = false.*"));
        // The button clicked here has an empty label.
        run("click ");
        assertInstanceOf(ConfirmLinkScreen.class, mc.f_91080_);
        // Nothing has been opened yet; the link opens only once Yes is clicked, which also returns
        // the player to the options screen.
        assertNull(Util.m_137581_().lastOpened);
        run("click Yes");
        assertInstanceOf(PregenScreen.class, mc.f_91080_);
        assertEquals("https://support.example/ExampleAuthor", Util.m_137581_().lastOpened);
        ticks(2);
        run("click Commands");
        assertInstanceOf(CommandScreen.class, mc.f_91080_);
    }
}
