// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ThreadedLevelLightEngine: lighting is not simulated, so its calls do nothing.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ThreadedLevelLightEngine {
    public void m_9310_(int taskPerBatch) {
    }

    public void m_9409_() {
    }

    public void m_6462_(ChunkPos pos, boolean retain) {
    }
}
