package com.seldania.smoothplayeranimations.cem;

/** Small numeric helpers shared by the CEM animations. */
public final class CemMath {
    private CemMath() {}

    /** Wraps an angle in degrees into [-180, 180). */
    public static float wrap180(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    /** Moves a 0..1 weight toward 1 while {@code on}, else toward 0, at {@code ratePerSecond}. */
    public static float ramp(float w, boolean on, float ratePerSecond, float dt) {
        float step = ratePerSecond * dt;
        return on ? Math.min(1f, w + step) : Math.max(0f, w - step);
    }
}
