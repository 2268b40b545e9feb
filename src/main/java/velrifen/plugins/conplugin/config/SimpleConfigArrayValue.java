/*
 * Adapts a list-valued config entry to Configured's value interface. Reads and writes go through
 * the entry, while prev keeps a snapshot that decides isChanged. reset writes the snapshot back
 * and update takes a new one.
 */
package velrifen.plugins.conplugin.config;

import com.google.common.base.Objects;
import com.mrcrayfish.configured.api.IConfigValue;

import java.util.List;
import java.util.StringJoiner;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.apache.logging.log4j.util.Strings;

import velrifen.common.utils.config.ConfigEntry;

public class SimpleConfigArrayValue implements IConfigValue<List<String>>, IConfigSyncer {
	ConfigEntry<?> value;
	ConfigEntry.IArrayConfig arrayValue;
	List<String> prev;

	public SimpleConfigArrayValue(ConfigEntry.IArrayConfig config) {
		this.arrayValue = config;
		// The argument must also be a ConfigEntry, or this cast throws ClassCastException.
		this.value = (ConfigEntry<?>) config;
		// The snapshot is taken when the wrapper is built, which SimpleConfigLeaf does on its
		// first getValue call.
		prev = arrayValue.getEntries();
	}

	public void cleanCache() {

	}

	@Override
	public void reset() {
		this.set(prev);
	}

	@Override
	public void update() {
		prev = get();
	}

	@Override
	public List<String> get() {
		return arrayValue.getEntries();
	}

	public Component getComment() {
		// Comment lines are joined with newlines, and a non-blank limitation follows on its own
		// line. With no comment array, neither is added.
		MutableComponent comp = Component.m_237119_();
		String[] array = value.getComment();
		if (array != null) {
			StringJoiner joiner = new StringJoiner("\n");
			for (int i = 0; i < array.length; i++) {
				joiner.add(array[i]);
			}
			comp.m_130946_(joiner.toString());
			String limit = value.getLimitations();
			if (!Strings.isBlank(limit)) {
				comp.m_130946_("\n").m_130946_(limit);
			}
		}
		return comp;
	}

	@Override
	public List<String> getDefault() {
		return arrayValue.getDefaults();
	}

	public String getName() {
		return value.getKey();
	}

	public String getTranslationKey() {
		return null;
	}

	public Component getValidationHint() {
		return null;
	}

	public boolean isDefault() {
		// Guava's equal is null-safe, so two null lists count as default.
		return Objects.equal(getDefault(), this.get());
	}

	@Override
	public boolean isChanged() {
		return !Objects.equal(get(), this.prev);
	}

	public void restore() {
		this.set(getDefault());
	}

	public boolean requiresGameRestart() {
		return this.value.needsGameReload();
	}

	public boolean requiresWorldRestart() {
		return this.value.needsWorldReload();
	}

	@Override
	public void set(List<String> value) {
		arrayValue.set(value);
	}

	@Override
	public boolean isValid(List<String> value) {
		return arrayValue.canSet(value);
	}
}
