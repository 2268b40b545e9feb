// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.material.MaterialColor: map colours by id.
package net.minecraft.world.level.material;

public class MaterialColor {
    private static final MaterialColor[] BY_ID = new MaterialColor[64];
    public static final MaterialColor f_76398_ = new MaterialColor(0, 0);
    public final int f_76397_;
    private final int rgb;

    public MaterialColor(int id, int rgb) {
        this.f_76397_ = id;
        this.rgb = rgb;
        BY_ID[id] = this;
    }

    public static MaterialColor m_192919_(int id) {
        return BY_ID[id] == null ? f_76398_ : BY_ID[id];
    }

    // The colour darkened by the brightness, as ABGR
    public int m_192921_(Brightness brightness) {
        if (f_76397_ == 0) return 0;
        int r = (rgb >> 16 & 255) * brightness.modifier / 255;
        int g = (rgb >> 8 & 255) * brightness.modifier / 255;
        int b = (rgb & 255) * brightness.modifier / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    public enum Brightness {
        /**
         * Only LOW exists here; the game's enum also has NORMAL, HIGH and LOWEST, with other
         * modifiers.
         */
        LOW(180);

        private final int modifier;

        Brightness(int modifier) {
            this.modifier = modifier;
        }
    }
}
