/*
 * Reuses the expansion form's min and max radius boxes but sends a deletion packet, picking a
 * square or circle deletion by the chosen shape. Passing false up makes the base form leave out
 * the generation type button.
 */
package velrifen.client.gui.commands;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import velrifen.common.deleter.tasks.DeletionCircleExpansion;
import velrifen.common.deleter.tasks.DeletionSquareExpansion;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.command.DeletionPacket;
import velrifen.common.utils.misc.GenShape;

/**
 * Deletion form for the ring between a min and a max radius.
 */
public class ExpansionDeletionScreen extends ExpansionGenScreen
{
	public ExpansionDeletionScreen() {
		super("Expansion Deletion", false);
	}
	
	@Override
	protected IPregenPacket createPacket(String name, ResourceKey<Level> dimension, ChunkPos center) {
		// A box that doesn't parse throws NumberFormatException, which start in SimpleGenScreen
		// catches, so nothing is sent.
		int min = parse(radius);
		int max = parse(maxRadius);
		return new DeletionPacket(shape == GenShape.SQUARE ? new DeletionSquareExpansion(name, dimension, center, min, max) : new DeletionCircleExpansion(name, dimension, center, min, max));
	}
}
