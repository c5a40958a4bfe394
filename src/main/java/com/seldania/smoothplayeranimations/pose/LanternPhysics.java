package com.seldania.smoothplayeranimations.pose;

/**
 * A held lantern as a damped pendulum hanging from the hand, one step per game tick. The hand's
 * acceleration (from the positions passed in) pushes it the other way and turning swings it
 * against the turn. Angles are in radians: pitch positive swings it forward, roll positive toward
 * the player's right, both as seen in the right hand.
 */
public final class LanternPhysics {

    /** Entity gravity, blocks per tick squared. */
    private static final double GRAVITY = 0.08;
    /** Distance from the hand to the lantern's centre of mass, in blocks. */
    private static final double LENGTH = 0.5;
    /** Share of the hand's acceleration that reaches the lantern. */
    private static final double DRIVE = 0.35;
    /** Roll speed (radians per tick) given per radian of body turn. */
    private static final double TURN_DRIVE = 0.08;
    /** Angular velocity kept per tick. */
    private static final double DAMPING = 0.88;
    private static final double MAX_ANGLE = 0.7;
    /** Hanging point above the item's pivot, in blocks. */
    static final float ANCHOR = 0.375f;

    private double pitch, roll, pitchVel, rollVel;
    private float prevPitch, prevRoll;
    private double lastX, lastY, lastZ, velX, velY, velZ;
    private float lastYaw;
    private int lastTick;
    /** Motion samples seen since the last reset or gap: 0 none, 1 position, 2 position and velocity. */
    private int history;

    /** Advances one game tick with the player's position, body yaw (degrees) and tick count. */
    public void tick(double x, double y, double z, float bodyYaw, int tick) {
        prevPitch = (float) pitch;
        prevRoll = (float) roll;
        // A skipped tick (pause, teleport, reload) restarts the motion history, not the swing.
        if (history > 0 && tick != lastTick + 1) history = 0;
        double vx = x - lastX, vy = y - lastY, vz = z - lastZ;
        double ax = vx - velX, ay = vy - velY, az = vz - velZ;
        double turn = Math.toRadians(wrapDegrees(bodyYaw - lastYaw));
        if (history < 2) {
            ax = ay = az = 0.0;
            if (history == 0) vx = vy = vz = turn = 0.0;
            history++;
        }
        lastX = x; lastY = y; lastZ = z;
        velX = vx; velY = vy; velZ = vz;
        lastYaw = bodyYaw;
        lastTick = tick;

        double yaw = Math.toRadians(bodyYaw);
        double forward = -Math.sin(yaw) * ax + Math.cos(yaw) * az;
        double right = -Math.cos(yaw) * ax - Math.sin(yaw) * az;
        // Rising acceleration weighs the lantern down; free fall leaves it weightless.
        double g = Math.max(0.0, GRAVITY + ay);
        pitchVel = step(pitch, pitchVel, g, DRIVE * forward);
        rollVel = step(roll, rollVel, g, DRIVE * right) - TURN_DRIVE * turn;
        pitch = clamp(pitch + pitchVel);
        roll = clamp(roll + rollVel);
    }

    /** Back to hanging still, with no motion history. */
    public void reset() {
        pitch = roll = pitchVel = rollVel = 0.0;
        prevPitch = prevRoll = 0f;
        velX = velY = velZ = 0.0;
        history = 0;
    }

    /** Forward swing in radians, interpolated between the last two ticks. */
    public float pitch(float partial) {
        return prevPitch + (float) (pitch - prevPitch) * partial;
    }

    /** Sideways swing in radians, interpolated between the last two ticks. */
    public float roll(float partial) {
        return prevRoll + (float) (roll - prevRoll) * partial;
    }

    /**
     * Offset (blocks, into {@code out}) that puts the hanging point back where it was after the
     * item turns by {@code -pitch} about x and then {@code -roll} about the second axis, as
     * {@link LanternPhysicsAnimation} applies them; the third axis runs from pivot to anchor.
     */
    public static void fixedAnchorCorrection(float pitch, float roll, float[] out) {
        float cp = (float) Math.cos(pitch);
        out[0] = ANCHOR * cp * (float) Math.sin(roll);
        out[1] = -ANCHOR * (float) Math.sin(pitch);
        out[2] = ANCHOR * (1f - cp * (float) Math.cos(roll));
    }

    /** New angular velocity: gravity pulls back, the hand's acceleration pushes the other way. */
    private static double step(double angle, double vel, double g, double accel) {
        return (vel - (g * Math.sin(angle) + accel * Math.cos(angle)) / LENGTH) * DAMPING;
    }

    private static double clamp(double a) {
        return Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, a));
    }

    private static float wrapDegrees(float d) {
        d %= 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
}
