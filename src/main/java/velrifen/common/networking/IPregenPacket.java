package velrifen.common.networking;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * A packet writes and reads its fields in the same order on both sides.
 */
public interface IPregenPacket {

	void write(FriendlyByteBuf buffer);
	
	void read(FriendlyByteBuf buffer);

	/**
	 * Handles the packet on the receiving side
	 * 
	 * @param player
	 */
	void process(Player player);
	
	/**
	 * Returning false lets process run off the main thread.
	 */
	default boolean requiresMainThread() {
		return true;
	}
	
}
