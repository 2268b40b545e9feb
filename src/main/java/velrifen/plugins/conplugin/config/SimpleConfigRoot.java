/*
 * Top of the tree for one Config. Its children are only the config's top-level sections, each as a
 * SimpleConfigEntry, and its name is the config name plus .cfg.
 */
package velrifen.plugins.conplugin.config;

import com.mrcrayfish.configured.api.IConfigEntry;
import com.mrcrayfish.configured.api.IConfigValue;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.network.chat.Component;

import velrifen.common.utils.config.Config;
import velrifen.common.utils.config.ConfigSection;

public class SimpleConfigRoot implements IConfigEntry {
	Config config;
	List<IConfigEntry> children;

	public SimpleConfigRoot(Config config) {
		this.config = config;
	}

	@Override
	public List<IConfigEntry> getChildren() {
		// Cached like the section children, so each walk by SimpleModConfig revisits the same
		// value objects and their snapshots.
		if (children == null) {
			children = new ObjectArrayList<>();
			for (ConfigSection section : config.getChildren()) {
				children.add(new SimpleConfigEntry(section));
			}
		}
		return children;
	}

	public String getEntryName() {
		return config.getName().concat(".cfg");
	}

	public Component getTooltip() {
		return null;
	}

	public String getTranslationKey() {
		return null;
	}

	@Override
	public IConfigValue<?> getValue() {
		return null;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	public boolean isRoot() {
		return true;
	}
}
