/*
 * Collects screenshot settings through seven checkboxes and hands them to the listener. Create
 * passes whether any map layer is chosen, plus an array of the map mode (0 current, 1 all), the
 * layer mask and the overlay mask. Back passes false and null. Escape does not close the screen,
 * so one of the two buttons must be used.
 */
package velrifen.client.preview;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.BiConsumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.PregenCheckBox;

public class ScreenshotScreen extends BasePregenScreen {

	PregenCheckBox[] box = new PregenCheckBox[7];
	BiConsumer<Boolean,int[]> listener;
	
	public ScreenshotScreen(BiConsumer<Boolean,int[]> listener) {
		super(Component.m_237113_("Screenshot"));
		this.listener=listener;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		this.box[0] = this.registerCheckbox(-85, -60, 80, 20, "Current Map", true, this::currentMap);
		this.box[1] = this.registerCheckbox(5, -60, 80, 20, "All Maps", false, this::allMaps);
		
		this.box[2] = this.registerCheckbox(-140, -30, 90, 20, "Blocks", true);
		this.box[3] = this.registerCheckbox(-45, -30, 90, 20, "Biomes (Grass)", false);
		this.box[4] = this.registerCheckbox(50, -30, 90, 20, "Biomes (Foliage)", false);
		
		this.box[5] = this.registerCheckbox(-115, 0, 110, 20, "Slime Overlay", false);
		this.box[6] = this.registerCheckbox(5, 0, 110, 20, "Structure Overlay", false);
		
		this.registerButton(-60, 30, 120, 20, "Create Screenshots", b->back(true));
		this.registerButton(-30, 60, 60, 20, "Back", b->back(false));
	}
	
	private void currentMap(Button button) {
		// Each of the two map checkboxes sets the other to its opposite, so the two always end a
		// click in opposite states.
		this.box[1].setChecked(!box[0].isChecked());
	}
	
	private void allMaps(Button button) {
		this.box[0].setChecked(!box[1].isChecked());
	}
	
	private void back(boolean finished) {
		// The first argument is false when no layer box is checked, even though the array is still
		// built.
		this.listener.accept(finished && this.generateResult()>0, finished ? new int[] {(this.box[0].isChecked() ? 0 : 1), generateResult(), generateOverlays()} : null);
	}
	
	@Override
	public boolean m_6913_() {
		return false;
	}
	
	private int generateResult() {
		int result = 0;
		result += this.box[2].isChecked() ? 0b001 : 0b000;
		result += this.box[3].isChecked() ? 0b010 : 0b000;
		// With Blocks and Biomes (Foliage) checked, the result is 0b001 + 0b100 = 5.
		result += this.box[4].isChecked() ? 0b100 : 0b000;
		return result;
	}
	
	private int generateOverlays() {
		int result = 0;
		result += this.box[5].isChecked() ? 0b001 : 0b000;
		result += this.box[6].isChecked() ? 0b010 : 0b000;
		// Bit 0b100 is set only when the structure box is checked and shift is held at the moment
		// of the click; for example, both overlays with shift give 7.
		result += this.box[6].isChecked() && Screen.m_96638_() ? 0b100 : 0b000;
		return result;
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partial) {
		this.m_7333_(matrix);
		super.m_6305_(matrix, mouseX, mouseY, partial);
		this.drawCenterText(matrix, "Screenshot Settings", 0, -90, -1);
	}
}
