// Stand-in for Minecraft 1.19.2's net.minecraft.util.ProgressListener: a type only.
package net.minecraft.util;

public interface ProgressListener {
}
