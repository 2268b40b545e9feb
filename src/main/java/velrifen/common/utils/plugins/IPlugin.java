package velrifen.common.utils.plugins;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Implemented by classes marked with {@link IPregenPlugin}; they need a public no-argument
 * constructor.
 */
public interface IPlugin {
	boolean canLoad(Dist side);

	void load();
}
