// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.progress.ChunkProgressListener: a type the mod hands on.
package net.minecraft.server.level.progress;

public interface ChunkProgressListener {
}
