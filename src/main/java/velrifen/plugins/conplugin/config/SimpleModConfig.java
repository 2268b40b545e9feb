/*
 * Exposes a ConfigHandler's Config to Configured, with a SimpleConfigRoot tree as root.
 * stopEditing reverts every changed value to its snapshot. update makes the changed values the new
 * snapshots, then saves and calls onSynced. isChanged and restoreDefaults work on the Config
 * directly, not on the snapshots.
 */
package velrifen.plugins.conplugin.config;

import com.mrcrayfish.configured.api.ConfigType;
import com.mrcrayfish.configured.api.IConfigEntry;
import com.mrcrayfish.configured.api.IConfigValue;
import com.mrcrayfish.configured.api.IModConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

import velrifen.common.utils.config.Config;
import velrifen.common.utils.config.ConfigHandler;

public class SimpleModConfig implements IModConfig {
	ConfigType type;
	ConfigHandler handler;
	Config config;
	String modId;
	IConfigEntry root;

	public SimpleModConfig(ConfigHandler handler, String modId) {
		// Defaults to ConfigType.UNIVERSAL.
		this(handler, modId, ConfigType.UNIVERSAL);
	}

	public SimpleModConfig(ConfigHandler handler, String modId, ConfigType type) {
		this.handler = handler;
		this.config = handler.getConfig();
		this.modId = modId;
		this.type = type;
		this.root = new SimpleConfigRoot(config);
	}

	/**
	 * Depth-first walk. A leaf reaches the processor only if it has a value, that value reports a
	 * change, and it implements IConfigSyncer.
	 */
	private void processChanges(IConfigEntry myRoot, Consumer<IConfigSyncer> processor) {
		if (myRoot.isLeaf()) {
			IConfigValue<?> value = myRoot.getValue();
			if (value == null) {
				return;
			}
			if (!value.isChanged()) {
				return;
			}
			if (value instanceof IConfigSyncer) {
				processor.accept((IConfigSyncer) value);
			}
			return;
		}
		for (IConfigEntry entry : myRoot.getChildren()) {
			processChanges(entry, processor);
		}
	}

	public String getFileName() {
		return config.getName().concat(".cfg");
	}

	public String getModId() {
		return modId;
	}

	public IConfigEntry getRoot() {
		return root;
	}

	public ConfigType getType() {
		return type;
	}

	public void loadWorldConfig(Path path, Consumer<IModConfig> result) throws IOException {
	}

	public void stopEditing() {
		processChanges(root, IConfigSyncer::reset);
	}

	public void update(IConfigEntry entry) {
		// The entry argument is not used: the whole tree is walked, and snapshots move before the
		// save.
		processChanges(root, IConfigSyncer::update);
		handler.save();
		handler.onSynced();
	}

	public boolean isChanged() {
		return this.config.hasChanged();
	}

	public void restoreDefaults() {
		config.resetDefault();
	}
}
