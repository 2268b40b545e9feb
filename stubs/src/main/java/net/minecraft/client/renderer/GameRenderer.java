// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.GameRenderer: the shader getters the mod names; no shaders are loaded.
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance m_172811_() {
        return null;
    }

    public static ShaderInstance m_172817_() {
        return null;
    }
}
