/*
 * Typed config values that each keep a default, a current value and the value last synced or
 * saved. File text enters through load, which parses it per type and keeps the result only if
 * canSet accepts it, while set applies the same check to values from code. Subclasses narrow
 * parse, canSet and getLimitations, and ConfigHandler writes the limitation text beside each
 * default. onSynced copies value into synced, and hasChanged stays false until value differs from
 * it again.
 */
package velrifen.common.utils.config;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A keyed value of a section. hasChanged compares the value with the one last synced or saved.
 */
public abstract class ConfigEntry<T> {

    final String key;
    final String[] comment;
    final T defaultValue;
    T value;
    /**
     * Starts at the default, like value, so a new entry counts as unchanged until set or load
     * moves value.
     */
    T synced;

    ConfigEntry(String key, T defaultValue, String[] comment) {
        this.key = key;
        this.comment = comment;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.synced = defaultValue;
    }

    /**
     * Returns null when the text holds no value of this type.
     */
    abstract T parse(String text);

    public String getKey() {
        return key;
    }

    public String[] getComment() {
        return comment;
    }

    public String getLimitations() {
        return "";
    }

    public T getValue() {
        return value;
    }

    public T getDefault() {
        return defaultValue;
    }

    /**
     * Values that canSet refuses are ignored.
     */
    public void set(T value) {
        if (canSet(value)) {
            this.value = value;
        }
    }

    public boolean canSet(T value) {
        // The base rule refuses only null; IntValue and DoubleValue add their inclusive bounds on
        // top.
        return value != null;
    }

    boolean load(String text) {
        T read = parse(text);
        // A parse failure and a refused value both return false without touching value, and
        // ConfigHandler.load then resets such an entry to its default and rewrites the file.
        if (read == null || !canSet(read)) return false;
        this.value = read;
        return true;
    }

    void reset() {
        this.value = defaultValue;
    }

    public boolean hasChanged() {
        // Compares with equals, so after syncing 5, setting a new Integer 5 still gives false.
        return !value.equals(synced);
    }

    public void onSynced() {
        this.synced = value;
    }

    public void serialize(FriendlyByteBuf buffer) {
        // Writes the value in its String.valueOf form, the same form parse reads back on the other
        // side.
        buffer.m_130070_(String.valueOf(value));
    }

    public void deserialize(FriendlyByteBuf buffer) {
        // Goes through load, so text that fails parse or canSet here is dropped and the previous
        // value stays.
        load(buffer.m_130136_(32767));
    }

    public boolean needsWorldReload() {
        return false;
    }

    public boolean needsGameReload() {
        return false;
    }

    public interface IArrayConfig {
        List<String> getEntries();

        List<String> getDefaults();

        void set(List<String> value);

        boolean canSet(List<String> value);
    }

    public static class BoolValue extends ConfigEntry<Boolean> {

        BoolValue(String key, boolean defaultValue, String[] comment) {
            super(key, defaultValue, comment);
        }

        @Override
        Boolean parse(String text) {
            // Case-insensitive, so "TRUE" and "False" parse, while "yes" or "1" give null.
            return text.equalsIgnoreCase("true") ? Boolean.TRUE : text.equalsIgnoreCase("false") ? Boolean.FALSE : null;
        }

        public boolean get() {
            return value;
        }
    }

    public static class IntValue extends ConfigEntry<Integer> {

        int min = Integer.MIN_VALUE;
        int max = Integer.MAX_VALUE;

        IntValue(String key, int defaultValue, String[] comment) {
            super(key, defaultValue, comment);
        }

        public IntValue setRange(int min, int max) {
            this.min = min;
            this.max = max;
            return this;
        }

        public IntValue setMin(int min) {
            this.min = min;
            return this;
        }

        @Override
        Integer parse(String text) {
            try {
                // Takes an optional sign but no spaces or decimals, so "12.0" gives null.
                return Integer.valueOf(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public boolean canSet(Integer value) {
            // Both ends are inclusive: after setRange(0, 10), 10 is accepted and 11 refused.
            return value != null && value >= min && value <= max;
        }

        @Override
        public String getLimitations() {
            // After only setMin(0), max stays Integer.MAX_VALUE and this prints "Minimum: 0";
            // setRange(0, 10) prints "Range: 0 ~ 10".
            return max == Integer.MAX_VALUE ? "Minimum: " + min : "Range: " + min + " ~ " + max;
        }

        public int get() {
            return value;
        }
    }

    public static class DoubleValue extends ConfigEntry<Double> {

        /**
         * -Double.MAX_VALUE is the most negative finite double, whereas Double.MIN_VALUE would be
         * the smallest positive one.
         */
        double min = -Double.MAX_VALUE;
        double max = Double.MAX_VALUE;

        DoubleValue(String key, double defaultValue, String[] comment) {
            super(key, defaultValue, comment);
        }

        public DoubleValue setRange(double min, double max) {
            this.min = min;
            this.max = max;
            return this;
        }

        @Override
        Double parse(String text) {
            try {
                // "NaN" parses, but NaN fails both comparisons in canSet, so load refuses it.
                return Double.valueOf(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public boolean canSet(Double value) {
            return value != null && value >= min && value <= max;
        }

        @Override
        public String getLimitations() {
            return "Range: " + min + " ~ " + max;
        }

        public double get() {
            return value;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigEntry<E> {

        final Class<E> type;

        EnumValue(String key, E defaultValue, Class<E> type, String[] comment) {
            super(key, defaultValue, comment);
            this.type = type;
        }

        @Override
        E parse(String text) {
            try {
                // Matches the constant name exactly and case-sensitively, so "square" gives null
                // for GenShape.
                return Enum.valueOf(type, text);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        public String getLimitations() {
            // For GenShape this builds "Values: SQUARE CIRCLE".
            StringBuilder builder = new StringBuilder("Values:");
            for (E constant : type.getEnumConstants()) {
                builder.append(' ').append(constant.name());
            }
            return builder.toString();
        }

        public E get() {
            return value;
        }
    }

    public static class StringValue extends ConfigEntry<String> {

        StringValue(String key, String defaultValue, String[] comment) {
            super(key, defaultValue, comment);
        }

        @Override
        String parse(String text) {
            // Any text is taken as it stands, so only null is ever refused.
            return text;
        }

        public String get() {
            return value;
        }
    }
}
