/*
 * Node for one config section in Configured's tree. Its children are the section's subsections
 * followed by its entries, wrapped as SimpleConfigEntry and SimpleConfigLeaf.
 */
package velrifen.plugins.conplugin.config;

import com.mrcrayfish.configured.api.IConfigEntry;
import com.mrcrayfish.configured.api.IConfigValue;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.network.chat.Component;

import velrifen.common.utils.config.ConfigEntry;
import velrifen.common.utils.config.ConfigSection;

public class SimpleConfigEntry implements IConfigEntry {
	ConfigSection section;
	List<IConfigEntry> children;

	public SimpleConfigEntry(ConfigSection section) {
		this.section = section;
	}

	@Override
	public List<IConfigEntry> getChildren() {
		// Built once and then cached, so the same leaves and their snapshots persist across calls.
		// Sections or entries added later do not appear.
		if (children == null) {
			children = new ObjectArrayList<>();
			for (ConfigSection sub : section.getChildren()) {
				children.add(new SimpleConfigEntry(sub));
			}
			for (ConfigEntry<?> sub : section.getEntries()) {
				children.add(new SimpleConfigLeaf(sub));
			}
		}
		return children;
	}

	public String getEntryName() {
		return section.getName();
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
		return false;
	}
}
