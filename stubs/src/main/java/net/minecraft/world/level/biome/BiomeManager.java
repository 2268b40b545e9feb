// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.biome.BiomeManager: only the members this mod calls.
package net.minecraft.world.level.biome;

import com.google.common.hash.Hashing;

public class BiomeManager {
    // The seed biome lookups use: a SHA-256 hash of the world seed
    public static long m_47877_(long seed) {
        return Hashing.sha256().hashLong(seed).asLong();
    }
}
