/*
 * Sends a DeletionPacket with a square or circle deletion of one radius around the center. It is
 * built with the generation flag false, so no type button is added and the type field goes unused.
 */
package velrifen.client.gui.commands;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import velrifen.common.deleter.tasks.DeletionCircle;
import velrifen.common.deleter.tasks.DeletionSquare;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.command.DeletionPacket;
import velrifen.common.utils.misc.GenShape;

/**
 * Deletion form for a square or circle around a center chunk; deletion has no generation type.
 */
public class SimpleDeletionScreen extends SimpleGenScreen
{
	public SimpleDeletionScreen() {
		super("Simple Deletion", false);
	}
	
	@Override
	protected IPregenPacket createPacket(String name, ResourceKey<Level> dimension, ChunkPos center) {
		// The local shadows the field; this.radius is the text box being parsed.
		int radius = parse(this.radius);
		return new DeletionPacket(shape == GenShape.SQUARE ? new DeletionSquare(name, dimension, center, radius) : new DeletionCircle(name, dimension, center, radius));
	}
}
