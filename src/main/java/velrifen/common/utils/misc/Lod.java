package velrifen.common.utils.misc;

/**
 * Level of detail of the minimap. The scale indexes the chunk pixel tables: 16, 8 or 4 pixels a
 * chunk side. AUTO picks one from the radius and has no scale of its own.
 */
public enum Lod {
    AUTO(-1),
    HIGH(0),
    MEDIUM(1),
    LOW(2);

    final int scale;

    Lod(int scale) {
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }
}
