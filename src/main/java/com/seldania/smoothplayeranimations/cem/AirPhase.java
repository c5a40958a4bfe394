package com.seldania.smoothplayeranimations.cem;

/** Jump phase rules shared by the clip runtimes. */
public final class AirPhase {
    /** Seconds on the ground under which a new jump counts as a hop after the last one. */
    private static final float HOP_GROUND_TIME = 0.3f;

    private AirPhase() {}

    /** Airborne and moving up this tick; its first frame is the jump start. */
    public static boolean isRising(boolean onGround, float velY) {
        return !onGround && velY > 0f;
    }

    /**
     * Which leg plants at take-off: hops right after a landing alternate from the previous jump;
     * otherwise the stride phase decides (first half of the stride, the right leg).
     */
    public static boolean takeoffPlantRight(boolean prev, boolean hadJump, float groundTime, float limbSwing) {
        if (hadJump && groundTime < HOP_GROUND_TIME) return !prev;
        float phase = limbSwing * 0.58f / (2f * (float) Math.PI);
        return phase - (float) Math.floor(phase) < 0.5f;
    }
}
