/*
 * Carries a list of dimension ids from server to client and hands it to the open screen when that
 * screen accepts dimension lists.
 */
package velrifen.common.networking.dimrequests;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.helpers.IDimensionAcceptor;
import velrifen.common.networking.IPregenPacket;

public class DimensionInfoAnswer implements IPregenPacket{

	/**
	 * Left empty by the no-argument constructor; the receiving side fills it through read.
	 */
	List<ResourceLocation> locations = new ObjectArrayList<>();
	
	public DimensionInfoAnswer() {
		
	}
	
	public DimensionInfoAnswer(Set<ResourceLocation> values) {
		locations.addAll(values);
	}

	@Override
	public void write(FriendlyByteBuf buffer) {
		// Length-prefixed: a count followed by one entry per location, which read consumes in the
		// same order.
		buffer.m_130130_(this.locations.size());
		for(ResourceLocation s : locations) {
			buffer.m_130085_(s);
		}
	}

	@Override
	public void read(FriendlyByteBuf buffer) {
		int iter = buffer.m_130242_();
		for(int i = 0; i < iter; i ++) {
			locations.add(buffer.m_130281_());
		}
	}

	/**
	 * CLIENT EXECUTION
	 * 
	 * @param player
	 */
	@Override
	public void process(Player player) {
		this.processClient();
	}

	@OnlyIn(Dist.CLIENT)
	public void processClient() {
		// If no screen is open, or the open one does not accept dimensions, the packet has no
		// effect.
		Screen screen = Minecraft.m_91087_().f_91080_;
		if (screen instanceof IDimensionAcceptor) {
			((IDimensionAcceptor)screen).onDimensionSync(this.locations);
		}
	}

	
	
}
