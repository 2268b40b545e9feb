/*
 * Ties the mod's client side together: the shared INSTANCE owns the processor, tracker and
 * mini-map renderers, and addFunctions registers the key mapping and the overlay on the given bus.
 * Server info packets are handed straight to the processor renderer. The key opens PregenScreen,
 * and the create-world screen gets a Preview button that opens MissingScreen. At the END phase of
 * each client tick the three renderers update while f_91073_ is set.
 */
package velrifen.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.widget.ExtendedButton;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

import velrifen.PregenConfig;
import velrifen.base.mixins.client.WorldOptionsScreenMixin;
import velrifen.client.gui.MissingScreen;
import velrifen.client.gui.PregenScreen;

public class ClientHandler
{
	@OnlyIn(Dist.CLIENT)
	KeyMapping uiKey;
	public static final ClientHandler INSTANCE = new ClientHandler();
	public ProcessorRenderer processor = new ProcessorRenderer();
	public TrackerRenderer tracker = new TrackerRenderer();
	public MiniMapRenderer miniMap = new MiniMapRenderer();
	
	public void onInfoPacketReceived(byte[] data) {
		processor.onInfoPacketReceived(data);
	}
	
	/**
	 * Must run before the bus fires its key and overlay registration events, because uiKey is only
	 * assigned in registerKeys and onKeyPressed reads it without a null check.
	 */
	public void addFunctions(IEventBus bus)	{
		bus.addListener(this::registerKeys);
		bus.addListener(this::registerOverlay);
		miniMap.init();
	}
	
	@OnlyIn(Dist.CLIENT)
	public void registerKeys(RegisterKeyMappingsEvent event) {
		// 73 is the default key code for this mapping, and "Chunk-Velrifen" is the category it
		// is listed under.
		uiKey = new KeyMapping("Options Gui", 73, "Chunk-Velrifen");
		event.register(uiKey);
	}
	
	@SubscribeEvent
	@OnlyIn(Dist.CLIENT)
	public void onGuiOpened(ScreenEvent.Init.Post event) {
		if (event.getScreen() instanceof CreateWorldScreen screen) {
			// MissingScreen sets the info flag to false and saves it, so once that screen has been
			// opened this button is no longer added.
			if(!ModList.get().isLoaded("pregen_expansion") && PregenConfig.INSTANCE.info.get()) {
				// With a screen width of 400, halfWidth is 200 and the 150-wide button starts at x
				// 205, just right of centre.
				int halfWidth = event.getScreen().f_96543_ / 2;
				event.addListener(new ExtendedButton(halfWidth + 5, 132, 150, 18, Component.m_237113_("Preview").m_130940_(ChatFormatting.GOLD), b -> Minecraft.m_91087_().m_91152_(new MissingScreen())) {
					
					@Override
					public void m_6305_(PoseStack matrixStack, int mouseX, int mouseY, float partialTicks) {
						// Moves the button down while the bonus chest button is shown
						boolean visible = ((WorldOptionsScreenMixin) screen.f_100847_).getBonusItemButton().f_93624_;
						// Recomputed on every render call, so position and height follow the bonus
						// chest button each frame: 151 and 20 while it shows, 132 and 18
						// otherwise.
						f_93621_ = (visible ? 151 : 132);
						f_93619_ = (visible ? 20 : 18);
						super.m_6305_(matrixStack, mouseX, mouseY, partialTicks);
					}	
				});
			}	
		}
	}
	
	@SubscribeEvent
	@OnlyIn(Dist.CLIENT)
	public void onKeyPressed(InputEvent.Key event) {
		Minecraft mc = Minecraft.m_91087_();
		// Runs on any key event, but opens the screen only when the mapping reports true and
		// f_91080_ is null.
		if(uiKey.m_90857_() && mc.f_91080_ == null) {
			mc.m_91152_(new PregenScreen());
		}
	}
	
	@OnlyIn(Dist.CLIENT)
	public void registerOverlay(RegisterGuiOverlaysEvent event) {
		event.registerAboveAll("pregen_overlays", (gui, poseStack, partialTick, screenWidth, screenHeight) -> {
			processor.onUIRenderer(poseStack);
			tracker.onUIRenderer(poseStack);
            GlStateManager.m_84513_();
		});
	}
	
	@SubscribeEvent
	@OnlyIn(Dist.CLIENT)
	public void onUIUpdate(TickEvent.ClientTickEvent event) {
		// Only the END phase sends requests, so each overlay asks at most once per client tick.
		// Nothing is sent while f_91073_ is null.
		if(event.phase == TickEvent.Phase.START) return;
		if(Minecraft.m_91087_().f_91073_ == null) {
			miniMap.onWorldDisabled();
			return;
		}
		processor.update();
		tracker.update();
		miniMap.update();
	}
}
