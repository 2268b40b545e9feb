package velrifen.common.utils.config.impl;

import velrifen.base.api.Align;
import velrifen.common.utils.config.ConfigEntry;
import velrifen.common.utils.config.ConfigSection;

/**
 * Overlay settings: an on/off switch, horizontal and vertical alignment, and a scale. The fields
 * stay null until init adds each entry to the given section, with the caller's values as defaults
 * and the keys and descriptions given here.
 */
public class PregenOverlay {

    public ConfigEntry.BoolValue enabled;
    public ConfigEntry.EnumValue<Align> HAlign;
    public ConfigEntry.EnumValue<Align> VAlign;
    public ConfigEntry.DoubleValue scale;

    public void init(ConfigSection section, boolean enabled, Align horizontal, Align vertical, double scale) {
        this.enabled = section.addBool("isEnabled", enabled, "Defines if the Overlay is enabled");
        this.HAlign = section.addEnum("Horizontal Alignment", horizontal, Align.class, "Defines the Horizontal Alignment of the Overlay");
        this.VAlign = section.addEnum("Vertical Alignment", vertical, Align.class, "Defines the Vertical Alignment of the Overlay");
        // Scale is restricted to the range 0.1 to 100.
        this.scale = section.addDouble("Scale", scale, "Defines the scale of the Overlay").setRange(0.1, 100);
    }
}
