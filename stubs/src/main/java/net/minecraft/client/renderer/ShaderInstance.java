// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.ShaderInstance: a type only; there are no shaders.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
