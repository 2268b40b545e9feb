/*
 * Checks the dimension commands. The overworld can never be disabled, and the nether cannot be
 * disabled while a player is in it. Once emptied, the nether unloads, stays unloaded across a
 * restart and loads again on enable; the test then checks the re-enabled level's region cache
 * type.
 */
package velrifen.common.manager;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import velrifen.ServerTest;
import velrifen.base.mixins.common.storage.ChunkLoaderMixin;
import velrifen.base.mixins.common.storage.IOWorkerMixin;
import velrifen.base.mixins.common.storage.RegionFileCacheMixin;
import velrifen.common.utils.collections.SynchronizedLong2ObjectLinkedOpenHashMap;

class DimensionManagerTest extends ServerTest {
    @Test
    void disabledDimensionStaysUnloadedUntilEnabled() throws Exception {
        assertTrue(run("pregen utils dimensions info").contains("The Dimension Command allows you to \"Disable\" Dimensions."));
        assertTrue(run("pregen utils dimensions disable overworld").contains("Can not Unload the Overworld"));
        // Constructing a ServerPlayer in the nether is enough for the command to find a player
        // there.
        new ServerPlayer(server.m_129880_(Level.f_46429_), new GameProfile(UUID.randomUUID(), "p"));
        assertTrue(run("pregen utils dimensions disable the_nether").contains("Can not unload a Dimension if Players are present"));
        // Clearing the list from m_6907_ lets the second disable attempt pass.
        server.m_129880_(Level.f_46429_).m_6907_().clear();
        assertTrue(run("pregen utils dimensions disable the_nether").contains("Unloaded: [The Nether]"));
        // m_129880_ must still give null after the restart, so the disabled state is kept over
        // restarts.
        restart();
        assertNull(server.m_129880_(Level.f_46429_));
        assertTrue(run("pregen utils dimensions enable the_nether").contains("Loaded: [The Nether]"));
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        // the load event hands the new level's region cache on to a synchronized one
        IOWorkerMixin worker = (IOWorkerMixin) ((ChunkLoaderMixin) nether.m_7726_().f_8325_).getWorker();
        // The casts go through mixin accessors: from the chunk loader to its worker, from the
        // worker to its storage, then to the region cache.
        assertInstanceOf(SynchronizedLong2ObjectLinkedOpenHashMap.class, ((RegionFileCacheMixin) worker.getStorage()).getRegionCache());
    }
}
