// Stand-in for Minecraft 1.19.2's net.minecraft.server.packs.resources.ResourceManager: a type the mod receives.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
