/*
 * Collects a name, center, radius, shape, dimension and, for generation forms, a type, and on
 * Start sends whatever packet createPacket builds. The server supplies the dimension ids through
 * onDimensionSync, asked for at init and every 1000 ticks. init calls addRadius before any button
 * exists, and start calls createPacket after the center has parsed, so subclasses that change
 * those two methods work on boxes that already exist.
 */
package velrifen.client.gui.commands;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import velrifen.base.impl.BasePregenScreen;
import velrifen.client.gui.CommandScreen;
import velrifen.client.helpers.IDimensionAcceptor;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.generator.GenerationType;
import velrifen.common.generator.tasks.CircleTask;
import velrifen.common.generator.tasks.SquareTask;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.command.GenerationPacket;
import velrifen.common.networking.dimrequests.DimensionInfoRequest;
import velrifen.common.utils.misc.GenShape;

/**
 * Form for a square or circle pregen task around a center chunk. The other task forms extend it
 * and change the radius fields and the packet that Start sends.
 */
public class SimpleGenScreen extends BasePregenScreen implements IDimensionAcceptor
{
	List<ResourceLocation> dimensions = new ObjectArrayList<>();
	/**
	 * -1 until the first sync; start sends nothing while it is negative.
	 */
	int dimensionIndex = -1;
	GenShape shape = GenShape.SQUARE;
	GenerationType type = GenerationType.FAST_CHECK_GEN;
	/**
	 * Also decides whether the type button is added.
	 */
	boolean generation;
	String radiusLabel = "Radius:";
	EditBox name;
	EditBox x;
	EditBox z;
	EditBox radius;
	Button dimension;
	
	public SimpleGenScreen() {
		this("Simple Pregen", true);
	}
	
	protected SimpleGenScreen(String title, boolean generation) {
		super(Component.m_237113_(title));
		this.generation = generation;
	}
	
	@Override
	protected void m_7856_() {
		super.m_7856_();
		sendToServer(new DimensionInfoRequest(true));
		name = registerText(-50, -70, 150, 16, "");
		x = registerText(-50, -50, 60, 16, "0");
		z = registerText(40, -50, 60, 16, "0");
		// The hook where subclasses add their radius boxes, called after the center boxes and
		// before the buttons.
		addRadius();
		registerButton(-100, -10, 95, 20, "Shape: " + shape, this::toggleShape);
		// Cycles with wraparound as in the chunk list; an empty list gives -1.
		dimension = registerButton(5, -10, 95, 20, "Dim: " + getDimensionName(), b -> setDimension(dimensions.isEmpty() ? -1 : (dimensionIndex + 1) % dimensions.size()));
		// Only generation forms get the type button.
		if(generation) registerButton(-100, 15, 200, 20, "Type: " + type, this::toggleType);
		registerButton(-100, 60, 95, 20, "Start", b -> start());
		registerButton(5, 60, 95, 20, "Back", b -> getMinecraft().m_91152_(new CommandScreen()));
	}
	
	protected void addRadius() {
		radius = registerText(-50, -30, 60, 16, "");
	}
	
	private void toggleShape(Button button) {
		// Steps to the next enum constant and wraps from the last to the first.
		shape = GenShape.values()[(shape.ordinal() + 1) % GenShape.values().length];
		button.m_93666_(Component.m_237113_("Shape: " + shape));
	}
	
	private void toggleType(Button button) {
		type = GenerationType.values()[(type.ordinal() + 1) % GenerationType.values().length];
		button.m_93666_(Component.m_237113_("Type: " + type));
	}
	
	private void start() {
		if(dimensionIndex < 0) return;
		try {
			// Arguments are evaluated left to right, x then z, and createPacket parses the radius
			// after them; the first parse that fails skips the send.
			sendToServer(createPacket(name.m_94155_(), ResourceKey.m_135785_(Registry.f_122819_, dimensions.get(dimensionIndex)), new ChunkPos(parse(x), parse(z))));
		}
		catch(NumberFormatException e) {
			// Input that doesn't parse sends nothing.
		}
	}
	
	protected IPregenPacket createPacket(String name, ResourceKey<Level> dimension, ChunkPos center) {
		int radius = parse(this.radius);
		return new GenerationPacket(shape == GenShape.SQUARE ? new SquareTask(name, dimension, type.getIndex(), center, radius) : new CircleTask(name, dimension, type.getIndex(), center, radius));
	}
	
	protected static int parse(EditBox box) {
		// Trimming lets " 12 " parse; an empty box throws NumberFormatException.
		return Integer.parseInt(box.m_94155_().trim());
	}
	
	@Override
	public void m_86600_() {
		super.m_86600_();
		if(tick % 1000 == 0) sendToServer(new DimensionInfoRequest(true));
	}
	
	@Override
	public void m_6305_(PoseStack matrix, int mouseX, int mouseY, float partialTicks) {
		// Background first, then the widgets, then the labels over them.
		m_7333_(matrix);
		super.m_6305_(matrix, mouseX, mouseY, partialTicks);
		drawCenterText(matrix, f_96539_.getString(), 0, -95, 0xFFFFFF);
		drawLeftText(matrix, "Name:", -55, -66, 0xFFFFFF);
		drawLeftText(matrix, "Center X/Z:", -55, -46, 0xFFFFFF);
		drawLeftText(matrix, radiusLabel, -55, -26, 0xFFFFFF);
	}
	
	public String getDimensionName() {
		return dimensionIndex >= 0 && dimensionIndex < dimensions.size() ? ChunkLogger.toPascalCase(dimensions.get(dimensionIndex).m_135815_()) : "Loading";
	}
	
	@Override
	public void onDimensionSync(List<ResourceLocation> location) {
		// The selection is kept by key, else the overworld or the first entry is picked.
		ResourceLocation oldDim = dimensionIndex >= 0 && dimensionIndex < dimensions.size() ? dimensions.get(dimensionIndex) : Level.f_46428_.m_135782_();
		dimensions.clear();
		dimensions.addAll(location);
		int index = dimensions.indexOf(oldDim);
		setDimension(index < 0 && !dimensions.isEmpty() ? 0 : index);
	}
	
	public void setDimension(int index) {
		// Unlike the chunk list, there is no data to reload, so only the label changes.
		dimensionIndex = index;
		dimension.m_93666_(Component.m_237113_("Dim: " + getDimensionName()));
	}
}
