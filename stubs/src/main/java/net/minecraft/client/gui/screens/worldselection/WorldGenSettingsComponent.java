// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.worldselection.WorldGenSettingsComponent: only the bonus chest button. It implements the mod's accessor mixin, as the applied mixin would.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;

import net.minecraft.client.gui.components.CycleButton;

import velrifen.base.mixins.client.WorldOptionsScreenMixin;

public class WorldGenSettingsComponent implements WorldOptionsScreenMixin {
    private CycleButton<Boolean> bonusItemButton;

    CycleButton<Boolean> init(int width) {
        bonusItemButton = new CycleButton<>(width / 2 - 155, 151, 150, 20, "Bonus Chest", List.of(false, true));
        bonusItemButton.f_93624_ = false;
        return bonusItemButton;
    }

    @Override
    public CycleButton<Boolean> getBonusItemButton() {
        return bonusItemButton;
    }
}
