// Stand-in for Minecraft 1.19.2's net.minecraft.core.HolderSet: holders that can be iterated.
package net.minecraft.core;

public interface HolderSet<T> extends Iterable<Holder<T>> {
}
