/*
 * Runs the world-preview screen: it creates a preview server off the client thread, lets the user
 * pick a seed, radius, shape and dimension, starts or stops a pregeneration task per dimension,
 * and draws the generated chunks as a pannable, zoomable texture with slime-chunk and structure
 * overlays. Server creation, removal and WorldData updates go through the single-thread processor,
 * so they run one at a time. m_86600_ polls the pending server future and then fills the dimension
 * list. Every dimension's WorldData lives in genData, keyed by dimension id. Before this screen
 * switches to a child screen, blockUnload is set so that m_7861_ keeps the executors, texture and
 * event registration alive until the user returns.
 */
package velrifen.client.preview;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.awt.Color;
import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.Util;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.lwjgl.opengl.GL11;

import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.PregenSlider;
import velrifen.client.gui.PatreonImage;
import velrifen.client.preview.data.ChunkData;
import velrifen.client.preview.data.EventManager;
import velrifen.client.preview.data.MapDataManager;
import velrifen.client.preview.data.tasks.CreateScreenshotTask;
import velrifen.client.preview.texture.MoveableTexture;
import velrifen.client.preview.world.ChunkCache;
import velrifen.client.preview.world.CustomServer;
import velrifen.client.preview.world.IFileProvider;
import velrifen.client.preview.world.WorldData;
import velrifen.client.preview.world.WorldSeed;
import velrifen.common.base.ProcessListener;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.generator.GenerationType;
import velrifen.common.generator.tasks.BaseTask;
import velrifen.common.generator.tasks.CircleTask;
import velrifen.common.generator.tasks.SquareTask;
import velrifen.common.manager.ServerManager;
import velrifen.common.structures.StructureRef;

public class PreviewScreen extends BasePregenScreen
{
	/**
	 * Cyan at alpha 128, so the tiles drawn over slime chunks leave the map readable underneath.
	 */
	public static final int SLIME_COLOR = new Color(0, 255, 255, 128).getRGB();
	/**
	 * Groups digits in thousands for the memory and world-size tooltips, for example 3200 becomes
	 * "3,200".
	 */
	public static final DecimalFormat FORMAT = new DecimalFormat("###,###");
	
	//Server Data
	WorldSeed seed;
	/**
	 * Only assigned once awaitedServer has completed, or inside removeServer; while the future is
	 * pending this is null or still holds the server that is being replaced.
	 */
	CustomServer server;
	Future<CustomServer> awaitedServer;
	MapDataManager manager = new MapDataManager();
	/**
	 * A pool with one thread per available processor; its active-thread count is what m_86600_
	 * uses to disable Back, Keep World and Screenshot while screenshots are being written.
	 */
	ThreadPoolExecutor screenShotService = (ThreadPoolExecutor)Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	/**
	 * Has a single thread, so createServer, removeServer and the WorldData update work queued
	 * through it run strictly one after another and never overlap.
	 */
	ExecutorService processor = Executors.newFixedThreadPool(1);
	
	//Dimension Data
	Map<ResourceLocation, WorldData> genData = new ConcurrentHashMap<>();
	/**
	 * Shares the same genData map, which is why genData is a concurrent map: entries are read from
	 * the event side as well as from this screen.
	 */
	EventManager events = new EventManager(genData);
	List<ResourceLocation> dimensions = new ObjectArrayList<>();
	/**
	 * -1 means the dimension list has not been loaded from a server yet; getType, getCurrentData
	 * and getDimensionName all test for it.
	 */
	int dimensionIndex = -1;
	
	//View Data
	List<String> names = new ObjectArrayList<>(new String[] {"Map View: Blocks", "Map View: Biome (Grass)", "Map View: Biome (Foliage)"});
	/**
	 * Bits below 4 hold the map view index into names (0 to 2), and bit 4 is the progress-view
	 * flag; every lookup masks it off with view & ~4.
	 */
	int view;
	boolean slime = false;
	boolean structures = false;
	float scale = 0.2F;
	/**
	 * Not a chunk here: while the left button is held it stores the last mouse pixel position as
	 * the drag anchor, and it is null when no drag is in progress.
	 */
	ChunkPos pos = null;
	boolean square = true;
	boolean blockUnload = false;
	
	/**
	 * The initial size 20*160 = 3200 equals the default radius of 100 chunks times 32, the same
	 * width the Apply Size button compares against.
	 */
	MoveableTexture renderTexture = new MoveableTexture(20*160);
	
	//Config GUI
	EditBox seedField;
	PregenSlider radiusField;
	
	/**
	 * Slots are indexed by role and read by m_86600_ to enable or relabel the controls; the
	 * buttons that need no state updates are not stored here.
	 */
	Button[] buttons = new Button[16];
	
	public PreviewScreen(CreateWorldScreen original)
	{
		super(Component.m_237113_("Preview Screen"));
		seed = new WorldSeed(original);
		// A 1 ms keep-alive together with core-thread timeout lets idle screenshot threads exit
		// straight away instead of staying parked.
		screenShotService.setKeepAliveTime(1, TimeUnit.MILLISECONDS);
		screenShotService.allowCoreThreadTimeOut(true);
		// Clears the preview folder before the first preview server is created, so data from an
		// earlier preview does not get mixed in.
		WorldSeed.remove(WorldSeed.getPreviewFolder(), true);
	}
	
	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		MinecraftForge.EVENT_BUS.register(this.events);
		// Read before the widgets are built so the radius slider and the shape label reflect the
		// focused dimension when this screen is re-entered after a child screen.
		WorldData data = this.getCurrentData();
		this.registerSimpleButton(this.f_96543_-202, 16, 20, 13, "GC", b -> System.gc());
		
		this.seedField = this.registerSimpleText(29+1, 34+1, 160, 10, this.seed.getSeedString());
		this.buttons[0] = this.registerSimpleButton(29, 46+1, 80, 14, "Ramdomize", b -> this.seedField.m_94144_(Long.toString(new Random().nextLong())));
		this.buttons[1] = this.registerSimpleButton(111, 46+1, 80, 14, "Apply Seed", this::setSeed);

		// The slider range 1..1000 is the same range that offset clamps to; with no data yet it
		// starts at 100 chunks.
		this.radiusField = this.registerSimpleSlider(29+15, 75, 132, 14, "Radius: ", " Chunks", 1, 1000, data == null ? 100 : data.getRadius(), null).setScrollEffect(1D);
		this.buttons[2] = this.registerSimpleButton(29, 75, 14, 14, "<", b -> this.offset(-1));
		this.buttons[3] = this.registerSimpleButton(29+14+134, 75, 14, 14, ">", b -> this.offset(+1));
		this.buttons[4] = this.registerSimpleButton(29, 91, 70, 14, "Apply Size", this::resizeTexture);
		this.buttons[5] = this.registerSimpleButton(29+72, 91, 90, 14, "Shape: " + ((data != null ? data.isSquare() : this.square) ? "Square" : "Circle"), this::toggleShape);
		this.buttons[8] = this.registerSimpleButton(29, 106, 162, 14, this.getDimensionName(), this::dim);
		this.buttons[9] = this.registerSimpleButton(29, 121, 80, 14, "Start", this::start);
		this.buttons[10] = this.registerSimpleButton(29+82, 121, 80, 14, "Stop", this::stop);
		
		this.registerSimpleButton(29, 146, 162, 14, this.getMapView(), this::toggleView);
		this.registerSimpleButton(29, 161, 80, 14, "Slime Chunks", this::toggleChunks);
		this.registerSimpleButton(29+82, 161, 80, 14, "Structures", this::toggleStructures);
		this.registerSimpleButton(29, 176, 80, 14, "Progress View", this::toggleProgress);
		this.buttons[13] = this.registerSimpleButton(29+82, 176, 80, 14, "Screenshot", this::createScreenshot);
		
		this.buttons[11] = this.registerSimpleButton(29, this.f_96544_-29, 80, 14, "Back", this::back);
		this.buttons[12] = this.registerSimpleButton(29+82, this.f_96544_-29, 80, 14, "Keep World", this::keepWorld);
		this.buttons[14] = this.registerSimpleButton(199, 15, 18, 18, "", this::openPatreon);
		this.buttons[15] = this.registerSimpleButton(29+72+60, 21, 30, 12, "Adv", this::createSeedView);
		
		//We have no Server Created. Yet we have no data to start anyway.
		if(this.server == null && this.awaitedServer == null)
		{
			// Only the first call queues server creation; when the screen comes back from a child
			// screen, server or awaitedServer is already set and no second server is started.
			this.awaitedServer = this.processor.submit(this.seed::createServer);
		}
	}
	
	@Override
	public void m_7861_()
	{
		if(this.blockUnload) return;
		
		this.processor.shutdownNow();
		this.screenShotService.shutdownNow();
		this.renderTexture.removeTexture();
		this.manager.kill();
		MinecraftForge.EVENT_BUS.unregister(this.events);
		super.m_7861_();
	}
	
	@Override
	public void m_86600_()
	{
		ServerManager manager = ServerManager.INSTANCE;
		boolean globalRunning = manager.isRunning();
		boolean dimensionRunning = manager.isRunning(this.getType());
		// The server counts as usable only after the future has been resolved and the server
		// itself reports running.
		boolean serverRunning = this.awaitedServer == null && this.server != null && this.server.m_129920_();
		
		// The button labels double as state: "Stopping" or "Processing" means the server is being
		// torn down, so Start must stay disabled.
		if(this.buttons[11].m_6035_().getString().equals("Stopping") || this.buttons[12].m_6035_().getString().equals("Processing"))
			serverRunning = false;
		
		this.buttons[0].f_93623_ = !globalRunning;
		// Apply Seed is enabled only when the parsed text differs from the current seed or a
		// sub-seed was edited, which is the same test that setSeed uses.
		this.buttons[1].f_93623_ = !globalRunning && (WorldSeed.makeSeed(this.seedField.m_94155_()) != this.seed.getSeed() || this.seed.isSubSeedChanged());
		this.buttons[15].f_93623_ = !globalRunning && !this.seed.getSeeds().isEmpty();
		this.seedField.m_94186_(!globalRunning);
		this.radiusField.f_93623_ = !globalRunning;

		this.buttons[2].f_93623_ = !dimensionRunning;
		this.buttons[3].f_93623_ = !dimensionRunning;
		// Enabled only when the slider would change the texture width, for example radius 120
		// against a 3200-wide texture (radius 100) gives 3840 ≠ 3200.
		this.buttons[4].f_93623_ = !dimensionRunning && ((int)this.renderTexture.getWidth()) != (this.radiusField.getValueInt() * 32);

		this.buttons[5].f_93623_ = !dimensionRunning;
		this.buttons[8].f_93623_ = !this.buttons[8].m_6035_().getString().equals("Loading Dimensions");
		this.buttons[9].f_93623_ = !dimensionRunning && serverRunning && manager.hasProcessorsLeft();
		this.buttons[10].f_93623_ = dimensionRunning && this.server != null;

		// Leaving is blocked while any generation runs, while a screenshot thread is active, or
		// while a teardown has already begun.
		this.buttons[11].f_93623_ = !globalRunning && this.screenShotService.getActiveCount() <= 0 && !this.buttons[11].m_6035_().getString().equals("Stopping") && !this.buttons[12].m_6035_().getString().equals("Processing");
		this.buttons[12].f_93623_ = !globalRunning && this.screenShotService.getActiveCount() <= 0 && !this.buttons[11].m_6035_().getString().equals("Stopping") && !this.buttons[12].m_6035_().getString().equals("Processing");
		
		this.buttons[13].f_93623_ = this.screenShotService.getActiveCount() <= 0;
		this.buttons[13].m_93666_(Component.m_237113_(this.buttons[13].f_93623_ ? "Screenshot" : "Processing"));
		
		this.buttons[9].m_93666_(Component.m_237113_(serverRunning ? (manager.hasProcessorsLeft() ? "Start" : "Max Tasks") : "Loading"));
		
		// Resolved here rather than with a blocking get, so the client never waits for the server
		// to finish starting.
		if(this.awaitedServer != null && this.awaitedServer.isDone())
		{
			try
			{
				this.server = this.awaitedServer.get();
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
			this.awaitedServer = null;
			if(this.server != null)
			{
				// Remembers the selected dimension (or the Level.f_46428_ key at first load) so
				// the same dimension is selected again after a seed change rebuilds the server.
				ResourceLocation location = this.dimensionIndex == -1 ? Level.f_46428_.m_135782_() : this.dimensions.get(this.dimensionIndex);
				this.dimensions.clear();
				for(ResourceKey<Level> world : this.server.m_129784_())
					this.dimensions.add(world.m_135782_());
				this.seed.loadData(this.server.m_129784_());
				// If that dimension is missing from the new server, indexOf returns -1 and
				// setDimension leaves the selection unchanged.
				this.setDimension(this.dimensions.indexOf(location));
			}
		}
		
		super.m_86600_();
		
		for(WorldData data : this.genData.values())
		{
			// Every dimension is updated, not only the focused one, but only the focused dimension
			// draws into the shared render texture.
			data.update(this.view, this.processor);
			if(data.isFocused())
				data.render(this.renderTexture);
		}
	}

	@Override
	public boolean m_6913_()
	{
		return false;
	}
	
	@Override
	public boolean m_6050_(double mouseX, double mouseY, double wheel)
	{
		if(wheel != 0 && this.isInFrame(mouseX, mouseY))
		{
			// Control makes each wheel step much larger; a Control step down divides by what a step
			// up multiplies by, so the scale stays positive. The scale is then clamped to 0.01..60.
			float zoom = this.m_96637_() && wheel < 0 ? 1.0f / (1.0f - 2.0F * (float)wheel) : 1.0f + (this.m_96637_() ? 2.0F : 0.1F) * (float)wheel;
			this.scale *= zoom;
			if(this.scale < 0.01F)
				this.scale = 0.01F;
			else if(this.scale > 60F)
				this.scale = 60F;
			
			return true;
		}
		return super.m_6050_(mouseX, mouseY, wheel);
	}
	
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button)
	{
		if(button == 0 && this.isInFrame(mouseX, mouseY))
		{
			// Starts a drag inside the map frame; the actual movement is applied during rendering.
			this.pos = new ChunkPos((int)mouseX, (int)mouseY);
			return true;
		}
		return super.m_6375_(mouseX, mouseY, button);
	}
	
	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button)
	{
		// Any release ends a drag, wherever the pointer is.
		if(this.pos != null)
		{
			this.pos = null;
			return true;
		}
		return super.m_6348_(mouseX, mouseY, button);
	}

	@Override
	public void m_6305_(PoseStack stack, int mouseX, int mouseY, float partialTicks)
	{
		long window = this.getMinecraft().m_91268_().m_85439_();
		if(this.pos != null)
		{
			// Moves the texture by the mouse delta divided by the zoom, so a 10 px drag at scale
			// 0.2 shifts it by 50 units; the anchor is then reset so the next frame only applies
			// new motion.
			this.renderTexture.moveTexture(-((this.pos.f_45578_ - mouseX)/this.scale), -((this.pos.f_45579_ - mouseY)/this.scale));
			this.pos = new ChunkPos(mouseX, mouseY);
		}
		else if(!this.seedField.m_93696_())
		{
			// Four fixed key codes pan the map, each pair pushing in opposite directions; this is
			// skipped while the seed field has focus so that typing does not move the map.
			float xMove = (InputConstants.m_84830_(window, 65)?1:0) + (InputConstants.m_84830_(window, 68)?-1:0);
			float yMove = (InputConstants.m_84830_(window, 87)?1:0) + (InputConstants.m_84830_(window, 83)?-1:0);
			if(xMove != 0 || yMove != 0)
			{
				this.renderTexture.moveTexture(xMove / this.scale, yMove / this.scale);
			}
		}
		this.m_7333_(stack);
		long[] ram = this.getRamInfo();
		// An array of six values: indices 0 to 2 are the total, generated and lit counts over all
		// tasks, and 3 to 5 are the same for the selected dimension.
		long[] progressBars = ServerManager.INSTANCE.getData(this.getType());
		
		this.drawFrame(stack, ram, progressBars);
		super.m_6305_(stack, mouseX, mouseY, partialTicks);
		
		RenderSystem.m_157453_(0, PatreonImage.PATREON_PIC.m_117963_());
		this.renderTexture(stack, 202, 17, 13, 13);
		
		Window mc = this.getMinecraft().m_91268_();
		// Scale factors derived from the window values that turn the frame's GUI coordinates into
		// scissor-box coordinates for the GL scissor call below.
		double scaleW = mc.m_85441_() / (mc.m_85441_() / mc.m_85449_());
		double scaleH = mc.m_85442_() / (mc.m_85442_() / mc.m_85449_());
		
		//Only Render the Main Picture in this Cutout.
		this.startScissors((int)(200 * scaleW), (int)(50 * scaleH), (int)(mc.m_85443_() - 240 * scaleW), (int)(mc.m_85444_() - 85 * scaleH));
		stack.m_85836_();
		// The texture is drawn around a point 70 units right of centre, which matches the (width +
		// 140) / 2 offset that getMousePosition undoes.
		stack.m_85837_(this.centerX + 70, this.centerY, 0);
		stack.m_85841_(this.scale, this.scale, 1F);
		this.renderTexture.render(this::renderTextureWithOffset, stack);
		this.drawExtras(stack);
		stack.m_85849_();
		// Disabled unconditionally, even when startScissors skipped enabling it because the box
		// had a negative size.
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
		//Renders Post the Scissor part.
		this.drawPostFrame(stack, ram, progressBars);

		
		if(!this.isInFrame(mouseX, mouseY))
		{
			List<String> tooltips = new ObjectArrayList<>();
			
			if(this.buttons[13].m_5953_(mouseX, mouseY))
			{
				tooltips.add("Creates a Screenshot of the Current MapView without UI Elements");
				tooltips.add("Press Shift while pressing to get into a Selection View");
				tooltips.add("Press Shift while confirming settings to include Mineshafts if structures are selected");
			}
			
			if(this.radiusField.m_5953_(mouseX, mouseY))
			{
				int worldSize = this.radiusField.getValueInt() * 32;
				// Radius 100 gives 200² = 40000 chunks: GPU 40000*1024 >> 20 = 39 MB and world
				// 40000*8192 >> 20 = 312 MB, both in the range of a 3200×3200 block world.
				long chunkCount = (int)Math.pow(this.radiusField.getValueInt() * 2, 2);
				tooltips.add("WorldSize: " + FORMAT.format(worldSize) + "x" + FORMAT.format(worldSize) + " Blocks");
				tooltips.add("");
				tooltips.add("Expected Memory Usage");
				tooltips.add("GPU Usage: " + FORMAT.format((chunkCount * 1024) >> 20) + " MB");
				tooltips.add("");
				tooltips.add("Harddrive Usage: (Accumulated per dimension)");
				tooltips.add("World Usage: " + FORMAT.format((chunkCount * 8192) >> 20) + " MB");
				tooltips.add("Preview Data: " + FORMAT.format((chunkCount * IFileProvider.FileType.CHUNK_DATA.getOffset() + chunkCount * IFileProvider.FileType.HEIGHT_DATA.getOffset()) >> 20) + " MB (Temporary)");
			}
			
			if(this.buttons[8].m_5953_(mouseX, mouseY) && this.dimensionIndex >= 0)
				tooltips.add(ChunkLogger.toPascalCase(this.dimensions.get(this.dimensionIndex).m_135827_()));
			
			if(this.buttons[14].m_5953_(mouseX, mouseY))
				tooltips.add("Support ExampleDev on Patreon");
			
			if(tooltips.size() > 0)
				this.m_96597_(stack, Lists.transform(tooltips, t -> Component.m_237113_(t)), mouseX, mouseY);
			// Hover details about the map are shown only inside the frame; outside it, only the
			// widget tooltips apply.
			return;
		}
		
		WorldData data = this.getCurrentData();
		if(data == null) return;
		
		ChunkPos pos = this.getMousePosition(data.getRadius() * 16, mouseX, mouseY);
		if(pos == null) return;
		
		// Block coordinates shift down by four to give the chunk, and the low four bits give the
		// column, for example x = -17 gives chunk -2 and column 15.
		ChunkData chunk = data.getData(pos.f_45578_ >> 4, pos.f_45579_ >> 4);
		if(chunk == null) return;
		List<String> tooltips = new ObjectArrayList<>();
		
		int x = pos.f_45578_ & 15;
		int z =  pos.f_45579_ & 15;
		// Heights and biomes are stored row by row along Z, 16 entries per row, so column (x=3,
		// z=2) is index 35.
		int index = z * 16 + x;
		tooltips.add("Position: [X=" + pos.f_45578_ + ", Y=" + chunk.getHeights()[index] + ", Z=" + pos.f_45579_ + "]");
		tooltips.add("Chunk: [X=" + (pos.f_45578_ >> 4) + ", Z=" + (pos.f_45579_ >> 4) + "]");
		
		ResourceLocation biome = ForgeRegistries.BIOMES.getKey(chunk.getBiome(index));
		tooltips.add("Biome: [" + ChunkLogger.toPascalCase(biome.m_135815_()) + " (" + ChunkLogger.toPascalCase(biome.m_135827_()) + ")]");
		if(chunk.isSlimeChunk())
			tooltips.add("SlimeChunk");
		
		List<StructureRef> refs = data.getStructures();
		for(int i = 0,m=refs.size();i<m;i++)
		{
			StructureRef ref = refs.get(i);
			int[] bounds = ref.getBounds();
			// Structures of size 50 or less get 20 blocks of padding on each side so small ones
			// remain hoverable, the same padding that drawExtras draws.
			int growth = ref.getSize() <= 50 ? 20 : 0;
			if(pos.f_45578_ >= bounds[0]-growth && pos.f_45578_ <= bounds[3]+growth && pos.f_45579_ >= bounds[2]-growth && pos.f_45579_ <= bounds[5]+growth)
				tooltips.add(ref.getDisplayName());
		}
		
		if(!chunk.isDone())
			tooltips.add("Chunk needs Lighting");
		
		this.m_96597_(stack, Lists.transform(tooltips, t -> Component.m_237113_(t)), mouseX, mouseY);
	}
	
	public ChunkPos getMousePosition(int radius, int mouseX, int mouseY)
	{
		// Reverses the render transform: removes the frame centre and the 70-unit shift, divides
		// by scale, and takes the texture offset into account.
		int posX = (int)(this.renderTexture.getX() - ((mouseX - ((this.f_96543_ + 140) / 2)) / this.scale - this.centerX));
		int posZ = (int)(this.renderTexture.getY() - (((mouseY) - (this.f_96544_ / 2)) / this.scale - this.centerY));
		// Valid positions lie in (-2r, 0] on both axes, and abs(pos) - r maps that to block
		// coordinates from -r up to r-1; anything outside the generated square gives null.
		return posX <= 0 && posZ <= 0 && posX > -2*radius && posZ > -2*radius ? new ChunkPos(Math.abs(posX) - radius, Math.abs(posZ) - radius) : null;
	}
	
	public void drawExtras(PoseStack matrix)
	{
		WorldData data = this.getCurrentData();
		if(data == null) return;
		// Draws on top of the already transformed pose, moving to the texture's centre so that
		// block coordinates, centred on 0, line up with the texture pixels.
		matrix.m_85837_(this.centerX, this.centerY, 0);
		matrix.m_85837_(this.renderTexture.getWidth() / 2F, this.renderTexture.getHeight() / 2F, 0);
		
		float x = this.renderTexture.getX();
		float y = this.renderTexture.getY();
		if(this.slime)
		{
			Tesselator tes = Tesselator.m_85913_();
			BufferBuilder builder = tes.m_85915_();
			GlStateManager.m_84525_();
			GlStateManager.m_84110_();
	        RenderSystem.m_69416_(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
	        RenderSystem.m_157427_(GameRenderer::m_172811_);
	        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
			// Each packed chunk position becomes a 16×16 block quad offset by the texture
			// position; all of them are collected into one QUADS batch and drawn by a single end
			// call.
			LongIterator iterator = data.getSlimeChunks().iterator();
			while(iterator.hasNext())
			{
				long pos = iterator.nextLong();
				float minX = ChunkPos.m_45592_(pos) * 16 + x;
				float minY = ChunkPos.m_45602_(pos) * 16 + y;
				drawQuadArea(matrix, minX, minY, minX + 16, minY + 16, builder, SLIME_COLOR);
			}
			tes.m_85914_();
			GlStateManager.m_84109_();
			GlStateManager.m_84519_();
		}
		
		if(this.structures)
		{
			int radius = data.getRadius() * 16;
			List<StructureRef> refs = data.getStructures();
			for(int i = 0, m=refs.size();i<m;i++)
			{
				StructureRef ref = refs.get(i);
				String name = ref.getName();
				boolean mineshaft = name.equalsIgnoreCase("minecraft:mineshaft");
				// Mineshafts are drawn only while Shift is held, matching the Shift hint in the
				// screenshot tooltip.
				if(!mineshaft || Screen.m_96638_())
				{
					int growth = ref.getSize() <= 50 ? 20 : 0;
					// Masking each channel with 0xAA and adding 0x44 keeps every channel between
					// 0x44 and 0xEE without a carry, so a name always gets the same mid-tone
					// colour at half alpha.
					int color = 0x80000000 | (mineshaft ? 0xFF0000 : (((name.hashCode() & 0xAAAAAA) + 0x444444) & 0xFFFFFF));
					int[] bounds = ref.getBounds();
					// Drawn only when the bounds overlap the generated square of ±radius blocks.
					if(bounds[3] > -radius && bounds[0] < radius && bounds[5] > -radius && bounds[2] < radius)
						fill(matrix, bounds[0]+x - growth, bounds[2]+y - growth, bounds[3]+x + growth, bounds[5]+y + growth, color);
				}
			}
		}
	}
	
	public void drawFrame(PoseStack stack, long[] ram, long[] progressBars)
	{
		drawSimpleRect(stack, 20, 15, this.f_96543_-20, this.f_96544_-13, 0xFFC6C6C6, false);
		drawSimpleRect(stack, 200, 35, this.f_96543_-40, this.f_96544_-50, 0xFF8B8B8B, true);
		drawSimpleRect(stack, this.f_96543_ - 180, 17, this.f_96543_-40, 28, 0xFF8B8B8B, true);
		drawSimpleRect(stack, 200, this.f_96544_-28, this.f_96543_-40, this.f_96544_-15, 0xFF8B8B8B, true);
		drawSimpleRect(stack, 200, this.f_96544_-45, this.f_96543_-40, this.f_96544_-32, 0xFF8B8B8B, true);
		
		// The used/max fraction fills the 140 px RAM bar from its left edge, so at 0.5 the bar
		// ends 70 px short of its right end.
		double value = (double)ram[0] / ram[2];
		m_93172_(stack, this.f_96543_ - 180, 17, this.f_96543_ - 40 - (int)(140 - 140 * value), 28, Color.GREEN.getRGB());
		
		// A zero total skips the bar, which also avoids dividing by zero.
		if(progressBars[0] > 0)
		{
			int pixels = this.f_96543_-200-40;
			// The generated fraction is drawn in dark red, and the lit fraction in green is
			// painted over it, so red shows chunks that are generated but not yet lit.
			value = ((double)progressBars[1] / progressBars[0]);
			m_93172_(stack, 200, this.f_96544_-28, this.f_96543_-40 - (int)(pixels - pixels * value), this.f_96544_-15, Color.RED.darker().getRGB());
			value = ((double)progressBars[2] / progressBars[0]);
			m_93172_(stack, 200, this.f_96544_-28, this.f_96543_-40 - (int)(pixels - pixels * value), this.f_96544_-15, Color.GREEN.getRGB());
		}
		
		if(progressBars[3] > 0)
		{
			int pixels = this.f_96543_-200-40;
			value = ((double)progressBars[4] / progressBars[3]);
			m_93172_(stack, 200, this.f_96544_-45, this.f_96543_-40 - (int)(pixels - pixels * value), this.f_96544_-32, Color.RED.darker().getRGB());
			value = ((double)progressBars[5] / progressBars[3]);
			m_93172_(stack, 200, this.f_96544_-45, this.f_96543_-40 - (int)(pixels - pixels * value), this.f_96544_-32, Color.GREEN.getRGB());
		}
	}
	
	public void drawPostFrame(PoseStack matrix, long[] ram, long[] progressBars)
	{
		this.drawSimpleText(matrix, "Seed: ", 30, 25, 0x404040);
		this.drawSimpleText(matrix, "Generation Settings:", 30, 66, 0x404040);
		this.drawSimpleText(matrix, "Overlays: ", 30, 137, 0x404040 );
		this.drawSimpleText(matrix, "RAM: " + (ram[0] >> 20) + " MB / " + (ram[2] >> 20) + " MB", this.f_96543_ - 178, 19, 0x404040);
		
		long totalGen = progressBars[0];
		long dimGen = progressBars[3];
		// Shows the generated count until it reaches the total or Shift is held; after that it
		// shows the lit count.
		if(!Screen.m_96638_() && progressBars[1] != totalGen)
			this.drawSimpleText(matrix, progressBars[1] + " / " + totalGen + " Gen-Chunks", 201, this.f_96544_-25, 0x404040);
		else
			this.drawSimpleText(matrix, progressBars[2] + " / " + totalGen + " Light-Chunks", 201, this.f_96544_-25, 0x404040);
		
		if(!Screen.m_96638_() && progressBars[4] != dimGen)
			this.drawSimpleText(matrix, "Dim: " + progressBars[4] + " / " + dimGen + " Gen-Chunks", 201, this.f_96544_-42, 0x404040);
		else
			this.drawSimpleText(matrix, "Dim: " + progressBars[5] + " / " + dimGen + " Light-Chunks", 201, this.f_96544_-42, 0x404040);
	}
	
	private long[] getRamInfo()
	{
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		long max = Runtime.getRuntime().maxMemory();
		// In order: used heap (total minus free), currently reserved heap, and the maximum heap.
		return new long[] {total - free, total, max};
	}
	
	public String getDimensionName()
	{
		return this.dimensionIndex == -1 ? "Loading Dimensions" : "Dim: " + ChunkLogger.toPascalCase(this.dimensions.get(this.dimensionIndex).m_135815_());
	}
	
	public ResourceKey<Level> getType()
	{
		return this.dimensionIndex == -1 ? null : ResourceKey.m_135785_(Registry.f_122819_, this.dimensions.get(this.dimensionIndex));
	}
	
	public WorldData getCurrentData()
	{
		return this.dimensionIndex == -1 ? null : this.genData.get(this.dimensions.get(this.dimensionIndex));
	}
	
	/**
	 * Requires a selected dimension and a running integrated server, because the dimension type is
	 * read from it; Start is enabled only in that case.
	 */
	public WorldData createData()
	{
		ResourceLocation dim = this.dimensions.get(this.dimensionIndex);
		WorldData data = this.genData.get(dim);
		if(data == null)
		{
			DimensionType type = ServerLifecycleHooks.getCurrentServer().m_129880_(this.getType()).m_6042_();
			// New data takes the screen-level shape default and the slider radius, and the texture
			// is resized to radius*32 to match.
			data = new WorldData(dim, this.manager.generateForDimension(dim), this.seed.getSeed(), type.f_63856_(), type.f_223549_(), this.square);
			data.setRadius(this.radiusField.getValueInt());
			this.genData.put(dim, data);
			this.renderTexture.resizeTexture(this.radiusField.getValueInt() * 32);
			this.renderTexture.centerTexture();
		}
		return data;
	}
	
	public void reloadTextureData()
	{
		WorldData data = this.getCurrentData();
		if(data != null)
			data.reload(this.view);
	}
	
	private void openPatreon(Button button)
	{
		// Keeps m_7861_ from shutting everything down while the confirmation screen temporarily
		// replaces this one.
		this.blockUnload = true;
		String url = "https://www.patreon.com/ExampleDev";
		this.f_96541_.m_91152_(new ConfirmLinkScreen(confirmed -> {
			if(confirmed)
				Util.m_137581_().m_137646_(url);
			this.blockUnload = false;
			this.f_96541_.m_91152_(this);
		}, url, true));
	}
	
	public void createScreenshot(Button button) 
	{
		// With Shift held, a selection screen supplies whether to cover all dimensions, a bit mask
		// of views and the overlays; without Shift, only the current view is captured.
		if(Screen.m_96638_())
		{
			this.blockUnload = true;
			this.f_96541_.m_91152_(new ScreenshotScreen((confirmed, values) -> {
				if(confirmed)
					this.createScreenShot(values[0] > 0, values[1], values[2]);
				this.f_96541_.m_91152_(this);
				this.blockUnload = false;
			}));
		}
		else
			this.createScreenShot(false, -1, 0);
	}
	
	public void createSeedView(Button button)
	{
		this.blockUnload = true;
		this.f_96541_.m_91152_(new SeedScreen(this.seed.getSeeds(), this.seed.getSeedMap(), Long.toString(this.seed.getSeed()), this.seed::setLevelSeed, () -> {
			this.f_96541_.m_91152_(this);
			this.blockUnload = false;
		}));
	}
	
	private void createScreenShot(boolean allScreen, int screenType, int overlays)
	{
		// Screenshots are grouped in a folder named after the numeric seed.
		File file = new File(this.f_96541_.f_91069_, "screenshots/preview/" + Long.toString(this.seed.getSeed()));
		if(!file.exists())
		{
			try
			{
				file.mkdirs();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if(screenType < 0)
		{
			WorldData data = this.getCurrentData();
			if(data != null)
				this.screenShotService.execute(new CreateScreenshotTask(data, file, IntArrayList.wrap(new int[] {this.view & ~4}), overlays));
		}
		else if(allScreen) 
			for(WorldData data : this.genData.values())
			{
				IntList list = new IntArrayList();
				// Bit i of screenType selects view i, so 5 (binary 101) queues the block view and
				// the foliage view.
				for(int i = 0;i<3;i++)
					if((screenType & (1 << i)) != 0)
						list.add(i);
				this.screenShotService.execute(new CreateScreenshotTask(data, file, list, overlays));
			}
		else
		{
			WorldData data = this.getCurrentData();
			if(data == null) return;
			IntList list = new IntArrayList();
			for(int i = 0;i<3;i++)
				if((screenType & (1 << i)) != 0)
					list.add(i);
			this.screenShotService.execute(new CreateScreenshotTask(data, file, list, overlays));
		}
	}
	
	public String getMapView()
	{
		return this.names.get(this.view & ~4);
	}
	
	public void setDimension(int index)
	{
		if(index == -1) return;
		// Wraps around, so with three dimensions stepping from index 2 goes back to 0; -1 (a
		// failed indexOf) is ignored above.
		this.dimensionIndex = index % this.dimensions.size();
		this.buttons[8].m_93666_(Component.m_237113_(this.getDimensionName()));
		// Every WorldData is told which dimension is focused, so only one of them renders into the
		// shared texture in m_86600_.
		for(WorldData data : this.genData.values()) data.setFocus(this.dimensions.get(this.dimensionIndex), this.view);
		WorldData data = this.getCurrentData();
		if(data != null)
			this.radiusField.m_93611_(data.getRadius());
		this.renderTexture.resizeTexture(this.radiusField.getValueInt() * 32);
		this.renderTexture.centerTexture();
		this.reloadTextureData();
	}
	
	private void start(Button button)
	{
		this.createData();
		WorldData data = this.getCurrentData();
		// The task name "Preview_" plus the dimension id must match the name that stop removes,
		// and the task always starts at chunk 0,0 with the slider radius.
		BaseTask task = data.isSquare() ? new SquareTask("Preview_" + this.getType().m_135782_().toString(), this.getType(), GenerationType.FAST_CHECK_GEN.getIndex(), new ChunkPos(0, 0), this.radiusField.getValueInt()) :  new CircleTask("Preview_" + this.getType().m_135782_().toString(), this.getType(), GenerationType.FAST_CHECK_GEN.getIndex(), new ChunkPos(0, 0), this.radiusField.getValueInt());
		task.setOwner(this.getMinecraft().m_91094_().m_92548_().getId());
		task.setThrowEvents();
		ServerManager.INSTANCE.startTask(task, ProcessListener.PREVIEW.getOwner(), t -> {});
	}
	
	private void stop(Button button)
	{
		// Removal is run on the server's own executor, not on the client thread.
		this.server.execute(() -> ServerManager.INSTANCE.removeTask("Preview_" + this.getType().m_135782_().toString(), t -> {}));
	}
	
	private void toggleChunks(Button button)
	{
		this.slime = !this.slime;
	}
	
	private void toggleStructures(Button button)
	{
		this.structures = !this.structures;
	}
	
	private void toggleProgress(Button button)
	{
		// Flips only the progress bit and keeps the map view index.
		this.view ^= 4;
		WorldData data = this.getCurrentData();
		if(data != null)
			data.reload(this.view);
	}
	
	private void toggleView(Button button)
	{
		boolean has = (this.view & 4) != 0;
		// Cycles the view index, for example grass (1) with progress on (5) becomes foliage (2),
		// and the bit is restored to give 6; the texture is reloaded only when progress view is
		// off.
		this.view = ((this.view & ~4) + 1) % 3;
		if(!has)
		{	
			WorldData data = this.getCurrentData();
			if(data != null)
				data.reload(this.view);
		}
		else
			this.view |= 4;
		button.m_93666_(Component.m_237113_(this.getMapView()));
	}
	
	private void setSeed(Button button)
	{
		long newSeed = WorldSeed.makeSeed(this.seedField.m_94155_());
		if(newSeed != this.seed.getSeed() || this.seed.isSubSeedChanged())
		{
			// Applies the new seed at once, but clearing the old data and creating the new server
			// waits until removeServer has destroyed the old server.
			this.seed.setSeed(this.seedField.m_94155_());
			this.removeServer(() -> {
				this.manager.clearDimensions();
				WorldSeed.removePreview();
				this.renderTexture.centerTexture();
				this.renderTexture.clearTexture();
				this.reloadTextureData();
				// Stored only after the old server is gone, so m_86600_ never picks up a future
				// that belongs to a server already being removed.
				this.awaitedServer = this.processor.submit(this.seed::createServer);
			});
		}
	}
	
	private void toggleShape(Button button)
	{
		WorldData data = this.getCurrentData();
		if(data != null)
		{
			button.m_93666_(Component.m_237113_("Shape: " + (data.toggleSquare() ? "Square" : "Circle")));
			return;
		}
		// With no data yet, this only sets the shape that createData will use for the next
		// dimension data.
		this.square = !this.square;
		button.m_93666_(Component.m_237113_("Shape: " + (this.square ? "Square" : "Circle")));
	}
	
	private void dim(Button button)
	{
		this.setDimension(this.dimensionIndex + 1);
	}
	
	private void resizeTexture(Button button)
	{
		int radius = this.radiusField.getValueInt();
		this.renderTexture.resizeTexture(radius * 32);
		this.renderTexture.centerTexture();
		WorldData data = this.getCurrentData();
		if(data != null)
			data.setRadius(radius);
		this.reloadTextureData();
	}
	
	private void back(Button button)
	{
		// The label marks that teardown has started; m_86600_ reads it to keep Start, Back and
		// Keep World disabled.
		button.m_93666_(Component.m_237113_("Stopping"));
		button.f_93623_ = false;
		this.removeServer(this::back);
	}
	
	void back()
	{
		this.getMinecraft().m_91152_(this.seed.getPrevScreen());
		WorldSeed.remove(WorldSeed.getPreviewFolder(), true);
	}
	
	private void keepWorld(Button button)
	{
		// Maps each dimension whose cache still has unlit chunks to how many remain; the
		// confirmation screen shows this before the world is kept.
		Object2IntMap<ResourceLocation> toLight = new Object2IntLinkedOpenHashMap<>();
		for(WorldData data : this.genData.values())
		{
			ChunkCache cache = data.getCache();
			if(!cache.isFullyFinished())
				toLight.put(data.getDimension(), cache.getChunksToLight());
		}
		// When all dimensions are fully lit, the world is saved at once with no confirmation.
		if(toLight.isEmpty())
		{
			button.f_93623_ = false;
			button.m_93666_(Component.m_237113_("Processing"));
			removeServer(this::finishFolder);
			return;
		}
		
		this.blockUnload = true;
		this.getMinecraft().m_91152_(new ConfirmScreen(confirmed -> {
			this.getMinecraft().m_91152_(this);
			this.blockUnload = false;
			if(confirmed)
			{
				this.buttons[12].f_93623_ = false;
				this.buttons[12].m_93666_(Component.m_237113_("Processing"));
				removeServer(this::finishFolder);
			}
		}, toLight));
	}
	
	private void finishFolder()
	{
		WorldSeed.remove(WorldSeed.getMapFolder(), true);
		// The preview folder becomes the saved world under the map name, after the map folder has
		// been removed.
		// When the rename fails the screen stays, saying so, and the preview folder is left as it is.
		if(!WorldSeed.getPreviewFolder().renameTo(new File("saves/" + this.seed.getMapName())))
		{
			this.buttons[12].m_93666_(Component.m_237113_("Rename Failed"));
			return;
		}
		this.getMinecraft().m_91152_(new TitleScreen());
	}
	
	private void offset(int value)
	{
		// Clamps to the slider's own 1..1000 range, so pressing "<" at radius 1 stays at 1.
		this.radiusField.m_93611_(Mth.m_14045_(this.radiusField.getValueInt() + value, 1, 1000));
	}
	
	public boolean isInFrame(double mouseX, double mouseY)
	{
		// Frame bounds in GUI units; inside them wheel and click drive zooming and panning, and
		// hovering shows block details.
		return mouseX >= 200 && mouseX <= this.f_96543_ - 35 && mouseY >= 40 && mouseY <= this.f_96544_ - 50;
	}
	
	public void startScissors(int x, int y, int width, int height)
	{
		// A negative size happens when the window is smaller than the frame margins; in that case
		// nothing is clipped.
		if (width < 0 || height < 0)
			return;
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		GL11.glScissor(x, y, width, height);
	}
	
	private void removeServer(Runnable runnable)
	{
		this.processor.execute(() -> {
			// Waits for a pending creation first, so a server that is still starting is destroyed
			// too, not leaked.
			if(this.awaitedServer != null)
			{
				try
				{
					this.server = this.awaitedServer.get();
				} 
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(this.server != null)
			{
				this.seed.destroyServer(this.server);
				this.server = null;
			}
			if(runnable != null)
				this.getMinecraft().m_18709_(runnable);
		});
	}
}
