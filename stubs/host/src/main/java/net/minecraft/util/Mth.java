// Stand-in for Minecraft's Mth (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.util;

/** Float helpers. */
public final class Mth {
    private Mth() {}

    /** Clamps {@code value} into [min, max]. */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Linear interpolation from {@code start} to {@code end}. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
