// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ChunkTaskPriorityQueue: the members the mod's queue overrides; the stand-in chunk system does not queue through it.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.world.level.ChunkPos;

public class ChunkTaskPriorityQueue<T> {
    public static final int f_140508_ = 35;

    public ChunkTaskPriorityQueue(String name, int maxTasks) {
    }

    protected void m_140521_(int oldLevel, ChunkPos pos, int newLevel) {
    }

    protected void m_140535_(Optional<T> task, long pos, int level) {
    }

    protected void m_140530_(long pos, boolean clearQueue) {
    }

    public Stream<Either<T, Runnable>> m_140518_() {
        return Stream.empty();
    }
}
