/*
 * Accessor mixin that exposes the bonus item toggle button of the world generation settings
 * component, so other code can read or change it.
 */
package velrifen.base.mixins.client;

import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.worldselection.WorldGenSettingsComponent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WorldGenSettingsComponent.class)
public interface WorldOptionsScreenMixin {
    @Accessor("bonusItemButton")
    CycleButton<Boolean> getBonusItemButton();
}
