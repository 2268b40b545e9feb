/*
 * Delivers a byte payload from the server to the client handler, which interprets it.
 */
package velrifen.common.networking.processing;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.client.ClientHandler;
import velrifen.common.networking.IPregenPacket;

public class ProcessorInfoAnswer implements IPregenPacket{

	byte[] data;
	
	public ProcessorInfoAnswer() {
		// An empty array keeps write valid for packets built only to be read into.
		this(new byte[0]);
	}
	
	public ProcessorInfoAnswer(byte[] values) {
		data = values;
	}

	@Override
	public void write(FriendlyByteBuf buffer) {
		// A constant true flag precedes the bytes; read discards it, so both sides must keep
		// writing and skipping it together.
		buffer.writeBoolean(true);
		buffer.m_130087_(data);
	}

	@Override
	public void read(FriendlyByteBuf buffer) {
		buffer.readBoolean();
		data = buffer.m_130052_();
	}

	/**
	 * CLIENT EXECUTION
	 * 
	 * @param player
	 */
	@Override
	public void process(Player player) {
		ClientHandler.INSTANCE.onInfoPacketReceived(data);
	}

	
	
}
