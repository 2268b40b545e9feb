package velrifen.plugins.conplugin.core;

import com.mrcrayfish.configured.api.IModConfig;

import net.minecraftforge.fml.ModLoadingContext;

import velrifen.common.utils.config.ConfigHandler;
import velrifen.plugins.conplugin.config.SimpleModConfig;

public class ConfiguredAddon {
	/**
	 * Offers the config to Configured as an extension point of the loading mod.
	 */
	public static void registerConfig(ConfigHandler handler, String modId) {
		IModConfig config = new SimpleModConfig(handler, modId);
		ModLoadingContext.get().registerExtensionPoint(IModConfig.class, () -> config);
	}
}
