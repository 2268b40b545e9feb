// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui: the in-game GUI, which draws the registered overlays in order.
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public class ForgeGui {
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    public void render(PoseStack stack, float partialTick) {
        Window window = Minecraft.m_91087_().m_91268_();
        for (IGuiOverlay overlay : overlays.values()) {
            overlay.render(this, stack, partialTick, window.m_85445_(), window.m_85446_());
        }
    }
}
