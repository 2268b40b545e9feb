/*
 * Finds every class carrying the IPregenPlugin annotation in the Forge mod scan data, creates an
 * instance of each, and keeps the ones that accept the current distribution and are enabled in the
 * given config section. init must run before fireEvent or getModule, because both read only the
 * map that init fills. fireEvent reaches the kept plugins in the order they were discovered.
 */
package velrifen.common.utils.plugins;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.ModFileScanData;

import org.objectweb.asm.Type;

import velrifen.ChunkVelrifen;
import velrifen.common.utils.config.ConfigSection;

public class PluginLoader {
	/**
	 * Keyed by the annotation id. The linked map keeps insertion order, which fireEvent relies on.
	 * A repeated id replaces the earlier instance.
	 */
	Map<String, IPlugin> modules = new Object2ObjectLinkedOpenHashMap<>();

	public void init(ConfigSection config) {
		for (Module entry : getClasses()) {
			IPlugin module = entry.getModule();
			// addBool is reached only when canLoad passes, since && short-circuits, so enable
			// switches (default true) are created only for plugins loadable on this side.
			if (module.canLoad(FMLEnvironment.dist) && config.addBool(entry.getPlugin().id(), true).get()) {
				modules.put(entry.getPlugin().id(), entry.getModule());
			}
		}
	}

	public void fireEvent(Consumer<IPlugin> event) {
		modules.values().forEach(event);
	}

	public IPlugin getModule(String id) {
		// Returns null for an id that was never kept, whether it is unknown, for the other side or
		// disabled.
		return modules.get(id);
	}

	/**
	 * Instantiates every class annotated with {@link IPregenPlugin} found in the mod scan data.
	 */
	private List<Module> getClasses() {
		// Scan data records annotation types as ASM Types, so the annotation class is converted
		// before comparing.
		Type type = Type.getType(IPregenPlugin.class);
		List<Module> lists = new ObjectArrayList<>();
		for (ModFileScanData mod : ModList.get().getAllScanData()) {
			for (ModFileScanData.AnnotationData data : mod.getAnnotations()) {
				if (!data.annotationType().equals(type)) {
					continue;
				}
				try {
					// Any failure while loading or instantiating, including a missing no-arg
					// constructor or a class that is not an IPlugin, is logged and only that
					// plugin is skipped.
					Class<?> clz = Class.forName(data.memberName());
					if (clz != null) {
						IPregenPlugin plug = clz.getAnnotation(IPregenPlugin.class);
						ChunkVelrifen.LOGGER.info("Loading Plugin: [name=" + plug.name() + "]");
						// Needs an accessible no-arg constructor.
						IPlugin module = (IPlugin) clz.newInstance();
						if (module != null) {
							lists.add(new Module(plug, module));
						}
					}
				} catch (Exception e) {
					ChunkVelrifen.LOGGER.error("Could not load Plugin: [" + data.memberName() + "]", e);
				}
			}
		}

		return lists;
	}

	static class Module {
		IPregenPlugin plugin;
		IPlugin module;

		public Module(IPregenPlugin plugin, IPlugin module) {
			this.plugin = plugin;
			this.module = module;
		}

		public IPlugin getModule() {
			return module;
		}

		public IPregenPlugin getPlugin() {
			return plugin;
		}
	}
}
