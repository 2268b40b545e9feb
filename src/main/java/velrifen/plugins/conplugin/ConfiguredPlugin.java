/*
 * Plugin that, only on a client where the configured mod is loaded, hands
 * ConfiguredAddon::registerConfig to the shared file watcher.
 */
package velrifen.plugins.conplugin;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;

import velrifen.ChunkVelrifen;
import velrifen.common.utils.plugins.IPlugin;
import velrifen.common.utils.plugins.IPregenPlugin;
import velrifen.plugins.conplugin.core.ConfiguredAddon;

@IPregenPlugin(id = "cfg", name = "Configured")
public class ConfiguredPlugin implements IPlugin {
	@Override
	public boolean canLoad(Dist side) {
		return ModList.get().isLoaded("configured") && side.isClient();
	}

	@Override
	public void load() {
		// Guards on its own, so a dedicated server does nothing even if load is reached without
		// canLoad.
		if (FMLEnvironment.dist.isDedicatedServer()) {
			return;
		}
		ChunkVelrifen.FILE_WATCHER.setConfiguredHelper(ConfiguredAddon::registerConfig);
	}
}
