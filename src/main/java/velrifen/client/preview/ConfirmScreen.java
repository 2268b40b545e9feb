/*
 * Asks whether to keep a world that still has unlit chunks and lists each dimension with its chunk
 * count. The answer goes to the result callback: false for Back, true for Confirm.
 */
package velrifen.client.preview;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import velrifen.base.impl.BasePregenScreen;
import velrifen.common.generator.ChunkLogger;

public class ConfirmScreen extends BasePregenScreen {

	Object2IntMap<ResourceLocation> dimensions = new Object2IntLinkedOpenHashMap<>();
	Consumer<Boolean> result;
	
	public ConfirmScreen(Consumer<Boolean> result, Object2IntMap<ResourceLocation> dims) {
		super(Component.m_237113_("Confirm Screen"));
		// The entries are copied into a linked map, so later changes to the caller's map do not
		// show here. The listing order follows the given map's iteration order.
		this.dimensions.putAll(dims);
		this.result=result;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		this.registerButton(-85, 75, 80, 20, "Back", this::back);
		this.registerButton(5, 75, 80, 20, "Confirm", this::confirm);
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partial) {
		this.m_7333_(matrix);
		super.m_6305_(matrix, mouseX, mouseY, partial);
		this.drawCenterText(matrix, "Are you sure you want to keep this unfinished world?", 0, -80, -1);
		this.drawCenterText(matrix, "Unlit chunks take ages to generate, it is suggested to finish lighting", 0, -65, -1);
		this.drawCenterText(matrix, "To Light:", 0, -45, -1);
		// Rows start at -30 and step down by 12, so three dimensions land at -30, -18 and -6.
		int y = -30;
		for(Object2IntMap.Entry<ResourceLocation> entry : dimensions.object2IntEntrySet()) {
			this.drawCenterText(matrix, ChunkLogger.toPascalCase(entry.getKey().m_135815_())+": "+entry.getIntValue()+" Chunks", 0, y, -1);
			y+=12;
		}
	}

	private void back(Button button) {
		this.result.accept(false);
	}
	
	private void confirm(Button button) {
		this.result.accept(true);
	}
}
