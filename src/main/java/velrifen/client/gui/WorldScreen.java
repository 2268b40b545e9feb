/*
 * Shows a menu of five buttons, and each press swaps the current screen for another one: the main
 * pregen screen, a WorldEntityScreen for tile entities or for entities, the chunk screen, or the
 * retrogen screen. A new target screen is built on every press.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import velrifen.base.impl.BasePregenScreen;

public class WorldScreen extends BasePregenScreen {

	public WorldScreen() {
		super(Component.m_237113_("World Screen"));
	}
	
	@Override
	protected void m_7856_() {
		super.m_7856_();
		this.registerButton(-40, 40, 80, 20, "Back", this::openBack);
		this.registerButton(-140, -20, 80, 20, "TileEntities", this::openTileEntities);
		this.registerButton(60, -20, 80, 20, "Entities", this::openEntities);
		this.registerButton(-40, -20, 80, 20, "Chunks", this::openChunks);
		this.registerButton(-40, 10, 80, 20, "Retrogen", this::openRetrogen);
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partialTicks) {
		// The background is drawn before super renders the buttons, so the buttons stay visible on
		// top of it.
		this.m_7333_(matrix);
		super.m_6305_(matrix, mouseX, mouseY, partialTicks);
	}
	
	private void openBack(Button button) {
		this.getMinecraft().m_91152_(new PregenScreen());
	}
	
	private void openTileEntities(Button button) {
		// The two WorldEntityScreen buttons differ only in the leading number (0 here, 1 for
		// entities) and in the title.
		this.getMinecraft().m_91152_(new WorldEntityScreen(0, "TileEntity Types"));
	}
	
	private void openEntities(Button button) {
		this.getMinecraft().m_91152_(new WorldEntityScreen(1, "Entity Types"));
	}
	
	private void openChunks(Button button) {
		this.getMinecraft().m_91152_(new ChunkScreen());
	}
	
	private void openRetrogen(Button button) {
		this.getMinecraft().m_91152_(new RetrogenScreen());
	}
}
