// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.RandomSupport: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.ThreadLocalRandom;

public class RandomSupport {
    public static long m_224599_() {
        return ThreadLocalRandom.current().nextLong();
    }
}
