/*
 * Checks that a client player without operator rights finds the World and Commands buttons
 * inactive, and that privileged requests it sends the server are refused and leave the world as it
 * was. The test sets up a chest and a pig through the server's runCommand and sends six requests.
 * It then counts the refusal messages and checks that the chest's chunk, the entities, the
 * player's position and the retrogen set are unchanged.
 */
package velrifen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import velrifen.ClientTest;
import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.chunk.ChunkInfoRequest;
import velrifen.common.networking.chunk.ChunkTPAction;
import velrifen.common.networking.chunk.ChunkTypeRemovalRequest;
import velrifen.common.networking.retrogen.RetrogenChangeRequest;
import velrifen.common.networking.typeRequest.TypeRemovalRequest;

class NotOpTest extends ClientTest {
    static {
        // Set in the static initializer, before any test method of this class runs.
        op = false;
    }

    @Test
    void aPlayerWhoIsNoOpIsKeptOutAndRefused() {
        run("key I");
        // For an op, two ticks are enough to make these buttons active (see PregenScreenTest), so
        // still seeing them inactive here means the player was refused.
        ticks(2);
        String screen = run("screen");
        assertTrue(screen.contains("(inactive) World") && screen.contains("(inactive) Commands"), screen);
        ServerLevel level = Main.server.m_129783_();
        // The chest and the pig are created through the server's runCommand rather than by the
        // player, so they exist whatever the player's rights.
        Main.server.runCommand(Main.server.m_129893_(), "setblock 1 64 1 minecraft:chest");
        Main.server.runCommand(Main.server.m_129893_(), "summon pig 1 64 1");
        ResourceLocation overworld = level.m_46472_().m_135782_();
        long chunk = ChunkPos.m_45589_(0, 0);
        NetworkManager.INSTANCE.sendToServer(new TypeRemovalRequest(0, overworld, new ResourceLocation("chest")));
        NetworkManager.INSTANCE.sendToServer(new TypeRemovalRequest(1, overworld, new ResourceLocation("pig")));
        NetworkManager.INSTANCE.sendToServer(new ChunkTypeRemovalRequest(1, overworld, chunk, new ResourceLocation("pig")));
        NetworkManager.INSTANCE.sendToServer(new ChunkTPAction(overworld, ChunkPos.m_45589_(5, 5)));
        NetworkManager.INSTANCE.sendToServer(new ChunkInfoRequest(overworld));
        NetworkManager.INSTANCE.sendToServer(new RetrogenChangeRequest(new ResourceLocation("ore_gold"), true));
        ticks(2);
        // Exactly four replies carry the generic refusal text; the scan refusal checked next has
        // its own wording.
        assertEquals(4, player.messages.stream().filter("Not Enough Permission to do such Action"::equals).count());
        assertTrue(told("Not allowed to do a Detailed Scan"));
        // Each target is left untouched: the collections read from chunk 0, 0 and from the level
        // are still not empty, the player's checked coordinate stays below 80 where chunk 5 begins
        // (5 * 16), and no retrogen feature became active.
        assertFalse(level.m_6325_(0, 0).m_62954_().isEmpty());
        assertTrue(level.m_142646_().m_142273_().iterator().hasNext());
        assertTrue(player.m_20182_().f_82479_ < 80);
        assertTrue(RetrogenManager.INSTANCE.getActiveFeatures().isEmpty());
    }
}
