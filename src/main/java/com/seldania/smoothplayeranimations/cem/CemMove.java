package com.seldania.smoothplayeranimations.cem;

/** Projects horizontal movement onto a facing. */
public final class CemMove {
    private CemMove() {}

    /**
     * Splits the velocity (vx, vz) by the facing {@code yawDeg}: out[0] along the facing (forward
     * positive), out[1] across it (left positive, as Minecraft's strafe input).
     */
    public static void project(double vx, double vz, float yawDeg, float[] out) {
        double r = Math.toRadians(yawDeg), s = Math.sin(r), c = Math.cos(r);
        // Facing is (-sin, cos); left of it is (cos, sin).
        out[0] = (float) (-vx * s + vz * c);
        out[1] = (float) (vx * c + vz * s);
    }
}
