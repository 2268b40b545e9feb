/*
 * Generic counterpart of the array wrapper. get, set and validation go through the ConfigEntry,
 * while prev records the value at construction or at the last update, and isChanged compares
 * against it.
 */
package velrifen.plugins.conplugin.config;

import com.google.common.base.Objects;
import com.mrcrayfish.configured.api.IConfigValue;

import java.util.StringJoiner;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.apache.logging.log4j.util.Strings;

import velrifen.common.utils.config.ConfigEntry;

public class SimpleConfigValue<T> implements IConfigValue<T>, IConfigSyncer {
	ConfigEntry<T> value;
	T prev;

	public SimpleConfigValue(ConfigEntry<T> value) {
		this.value = value;
		this.prev = value.getValue();
	}

	@Override
	public T get() {
		return this.value.getValue();
	}

	@Override
	public T getDefault() {
		return this.value.getDefault();
	}

	public void set(T value) {
		this.value.set(value);
	}

	public boolean isValid(T value) {
		return this.value.canSet(value);
	}

	public boolean isDefault() {
		return Objects.equal(getDefault(), this.get());
	}

	@Override
	public boolean isChanged() {
		// Compares against the snapshot, not the default. Guava's equal treats two nulls as equal.
		return !Objects.equal(value.getValue(), this.prev);
	}

	/**
	 * Leaves prev untouched. With prev 5 and default 10, restore sets 10, isChanged becomes true,
	 * and a later reset returns the value to 5.
	 */
	public void restore() {
		this.value.set(value.getDefault());
	}

	public Component getComment() {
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
	public void reset() {
		// Writes through the entry, so the value must still pass whatever set enforces.
		this.value.set(this.prev);
	}

	@Override
	public void update() {
		this.prev = this.get();
	}

	public String getTranslationKey() {
		return null;
	}

	public Component getValidationHint() {
		return null;
	}

	public String getName() {
		return value.getKey();
	}

	public void cleanCache() {

	}

	public boolean requiresWorldRestart() {
		return value.needsWorldReload();
	}

	public boolean requiresGameRestart() {
		return value.needsGameReload();
	}
}
