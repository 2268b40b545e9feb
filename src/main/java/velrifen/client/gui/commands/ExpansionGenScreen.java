/*
 * Adds a second radius box next to the first and sends a square or circle expansion task between
 * the two radii with the chosen generation type.
 */
package velrifen.client.gui.commands;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import velrifen.common.generator.tasks.CircleExpansionTask;
import velrifen.common.generator.tasks.SquareExpansionTask;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.command.GenerationPacket;
import velrifen.common.utils.misc.GenShape;

/**
 * Pregen form for the ring between a min and a max radius.
 */
public class ExpansionGenScreen extends SimpleGenScreen
{
	/**
	 * Created by addRadius during init; null before that.
	 */
	EditBox maxRadius;
	
	public ExpansionGenScreen() {
		this("Pregen Expansion", true);
	}
	
	protected ExpansionGenScreen(String title, boolean generation) {
		super(title, generation);
		// Set after super returns, because the field initializer in SimpleGenScreen runs during
		// the super constructor and would otherwise write "Radius:" over it.
		radiusLabel = "Min/Max Radius:";
	}
	
	@Override
	protected void addRadius() {
		super.addRadius();
		// Placed at x = 40 on the same row as the min radius box.
		maxRadius = registerText(40, -30, 60, 16, "");
	}
	
	@Override
	protected IPregenPacket createPacket(String name, ResourceKey<Level> dimension, ChunkPos center) {
		int min = parse(radius);
		int max = parse(maxRadius);
		return new GenerationPacket(shape == GenShape.SQUARE ? new SquareExpansionTask(name, dimension, type.getIndex(), center, min, max) : new CircleExpansionTask(name, dimension, type.getIndex(), center, min, max));
	}
}
