/*
 * Carries a byte payload of chunk data from the server to the client and gives it to an open
 * ChunkScreen, wrapped back into a FriendlyByteBuf for that screen to decode. The payload travels
 * as one byte array, so read must mirror write. ChunkInfoRequest sends an empty array when it
 * refuses the player, cannot find the dimension or has no chunks to report.
 */
package velrifen.common.networking.chunk;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.gui.ChunkScreen;
import velrifen.common.networking.IPregenPacket;

public class ChunkInfoAnswer implements IPregenPacket
{
	byte[] data;
	public ChunkInfoAnswer(){}
	public ChunkInfoAnswer(byte[] data)
	{
		this.data = data;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer)
	{
		buffer.m_130087_(this.data);
	}
	
	@Override
	public void read(FriendlyByteBuf buffer)
	{
		this.data = buffer.m_130052_();
	}
	
	@Override
	public void process(Player player)
	{
		processClient();
	}
	
	/**
	 * If any other screen is open, the data is dropped without effect.
	 */
	@OnlyIn(Dist.CLIENT)
	public void processClient()
	{
		Screen screen = Minecraft.m_91087_().f_91080_;
		if(screen instanceof ChunkScreen)
		{
			((ChunkScreen)screen).onChunkSynced(new FriendlyByteBuf(Unpooled.wrappedBuffer(this.data)));
		}
	}
}
