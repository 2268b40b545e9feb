/*
 * Sends two flags, running and hasTasks, from server to client so an open CommandScreen can update
 * through onSync. Both booleans are written and read in the same fixed order. If any other screen
 * is open, nothing happens.
 */
package velrifen.common.networking.command;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.gui.CommandScreen;
import velrifen.common.networking.IPregenPacket;

public class SyncAnswerPacket implements IPregenPacket {
	
	boolean running, hasTasks;
	
	public SyncAnswerPacket(){}
	
	public SyncAnswerPacket(boolean running, boolean hasTasks) {
		this.running = running;
		this.hasTasks = hasTasks;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		// The order matters, because read assigns the first boolean to running and the second to
		// hasTasks.
		buffer.writeBoolean(this.running);
		buffer.writeBoolean(this.hasTasks);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		this.running = buffer.readBoolean();
		this.hasTasks = buffer.readBoolean();
	}
	
	@Override
	public void process(Player player) {
		// Calls the no-argument client-only overload; the Player argument is not used.
		process();
	}
	
	@OnlyIn(Dist.CLIENT)
	private void process() {
		Screen currentScreen = Minecraft.m_91087_().f_91080_;
		if (currentScreen instanceof CommandScreen) {
			((CommandScreen)currentScreen).onSync(this.running, this.hasTasks);
		}
	}
}
