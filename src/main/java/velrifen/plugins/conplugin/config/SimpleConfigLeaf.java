/*
 * Leaf for a single config entry. It has no children and creates its value wrapper lazily.
 */
package velrifen.plugins.conplugin.config;

import com.mrcrayfish.configured.api.IConfigEntry;
import com.mrcrayfish.configured.api.IConfigValue;

import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

import velrifen.common.utils.config.ConfigEntry;

public class SimpleConfigLeaf implements IConfigEntry {
	ConfigEntry<?> entry;
	IConfigValue<?> value;

	public SimpleConfigLeaf(ConfigEntry<?> entry) {
		this.entry = entry;
	}

	@Override
	public List<IConfigEntry> getChildren() {
		return Collections.emptyList();
	}

	public String getEntryName() {
		return "I AM ERROR";
	}

	public Component getTooltip() {
		return null;
	}

	public String getTranslationKey() {
		return entry.getKey();
	}

	@Override
	public IConfigValue<?> getValue() {
		if (value == null) {
			// Array entries get the list wrapper and all other entries the generic one. Caching
			// the wrapper keeps the snapshot taken here until update or reset.
			value = entry instanceof ConfigEntry.IArrayConfig config ? new SimpleConfigArrayValue(config) : new SimpleConfigValue<>(entry);
		}
		return value;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	public boolean isRoot() {
		return false;
	}
}
