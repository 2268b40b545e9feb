package velrifen.plugins.conplugin.core;

import com.mrcrayfish.configured.api.IConfigProvider;
import com.mrcrayfish.configured.api.IModConfig;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.ModContainer;

import velrifen.common.utils.config.ConfigHandler;
import velrifen.plugins.conplugin.config.SimpleModConfig;

/**
 * Configured's provider for this mod, named in mods.toml as configuredProviders: Configured creates
 * it and asks it for each mod's configs.
 */
public class ConfiguredAddon implements IConfigProvider {
	/**
	 * The configs handed to registerConfig, by the id of the mod they belong to.
	 */
	static final Map<String, Set<IModConfig>> CONFIGS = new Object2ObjectOpenHashMap<>();

	public static void registerConfig(ConfigHandler handler, String modId) {
		CONFIGS.computeIfAbsent(modId, id -> new ObjectLinkedOpenHashSet<>()).add(new SimpleModConfig(handler, modId));
	}

	@Override
	public Set<IModConfig> getConfigurationsForMod(ModContainer container) {
		return CONFIGS.getOrDefault(container.getModId(), Set.of());
	}
}
