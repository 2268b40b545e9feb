/*
 * Main options screen, opened by ClientHandler's key: it toggles the processor overlay, closes
 * itself, leads to an external support page after a confirmation, and opens WorldScreen or
 * CommandScreen. Each init recreates the World and Commands buttons disabled and sends a
 * PermissionRequest, after which updatePermission sets both flags. Rendering draws PATREON_PIC
 * over the unlabelled button and shows a tooltip while the mouse is over it.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.base.impl.BasePregenScreen;
import velrifen.client.ClientHandler;
import velrifen.client.ProcessorRenderer;
import velrifen.common.networking.permission.PermissionRequest;

public class PregenScreen extends BasePregenScreen
{
	Button world;
	Button commands;
	
	public PregenScreen() {
		super(Component.m_237113_("Chunk Velrifen"));
	}
	
	@Override
	protected void m_7856_() {
		super.m_7856_();
		ProcessorRenderer processor = ClientHandler.INSTANCE.processor;
		registerButton(10, -30, 150, 20, processor.shouldRender() ? "Disable PregenUI" : "Enable PregenUI", this::toggleProcessing);
		registerButton(-40, 50, 80, 20, "Back", (p) -> Minecraft.m_91087_().m_91152_(null));
		registerButton(45, 50, 20, 20, "", this::openPatreon);
		// Both stay off until the server's PermissionAnswer arrives.
		world = registerButton(-160, -30, 80, 20, "World", b -> f_96541_.m_91152_(new WorldScreen()));
		commands = registerButton(-75, -30, 80, 20, "Commands", b -> f_96541_.m_91152_(new CommandScreen()));
		world.f_93623_ = false;
		commands.f_93623_ = false;
		sendToServer(new PermissionRequest());
	}
	
	/**
	 * Only valid after m_7856_ has run, since world and commands are assigned there; it acts on
	 * the buttons of the latest init.
	 */
	public void updatePermission(boolean world, boolean commands) {
		this.world.f_93623_ = world;
		this.commands.f_93623_ = commands;
	}
	
	private void openPatreon(Button button) {
		String s = "https://support.example/ExampleAuthor";
        // The link opens only when confirmed, but either way the callback shows this screen again.
        f_96541_.m_91152_(new ConfirmLinkScreen((confirmed) -> {
            if (confirmed) {
                Util.m_137581_().m_137646_(s);
            }
            f_96541_.m_91152_(this);
        }, s, true));
	}
	
	@OnlyIn(Dist.CLIENT)
	private void toggleProcessing(Button button) {
		ProcessorRenderer handler = ClientHandler.INSTANCE.processor;
		// Reads the config on each press instead of keeping its own state, so the label always
		// matches the saved setting.
		boolean result = !handler.shouldRender();
		handler.setVisible(result);
		button.m_93666_(Component.m_237113_(result ? "Disable PregenUI" : "Enable PregenUI"));
	}
	
	@Override
	public void m_6305_(PoseStack stack, int mouseX, int mouseY, float partial) {
		m_7333_(stack);
        super.m_6305_(stack, mouseX, mouseY, partial);
		RenderSystem.m_157453_(0, PatreonImage.PATREON_PIC.m_117963_());
		// The 15 by 15 icon at 48,52 and the hover box from 45,50 to 65,70 use the same numbers as
		// the 20 by 20 button at 45,50, so all three must be changed together.
		renderTextureWithOffset(stack, 48F, 52F, 15F, 15F);
		if(this.isInsideBox(mouseX, mouseY, 45, 50, 65, 70)) {
			m_96602_(stack, Component.m_237113_("Support ExampleAuthor on Patreon"), mouseX, mouseY);
		}
	}
}
