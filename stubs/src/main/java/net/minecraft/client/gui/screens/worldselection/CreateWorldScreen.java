// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.worldselection.CreateWorldScreen: only the world options part, whose bonus chest button shows with "More World Options...".
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    public final WorldGenSettingsComponent f_100847_ = new WorldGenSettingsComponent();

    public CreateWorldScreen() {
        super(Component.m_237113_("Create New World"));
    }

    @Override
    protected void m_7856_() {
        CycleButton<Boolean> bonus = m_142416_(f_100847_.init(f_96543_));
        m_142416_(new Button(f_96543_ / 2 - 155, 185, 150, 20, Component.m_237113_("More World Options..."), b -> bonus.f_93624_ = !bonus.f_93624_));
    }
}
