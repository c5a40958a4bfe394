package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * Aim-follow arm rotation. Reads the player's head pitch and head yaw relative
 * to the body at the partial tick, clamps them, and adds them to the arm
 * rotations of the delegate. Each arm has its own axis/sign layout; when
 * {@code mirrored} is set, each arm uses the other arm's layout with
 * per-axis mirror signs applied.
 */
public final class AimFollowAnimation implements IAnimation {

    // ---- Right arm layout -----------------------------------------------------
    private static final int   R_PITCH_AXIS = 0;
    private static final int   R_YAW_AXIS   = 1;
    private static final float R_PITCH_SIGN = 1.0f;
    private static final float R_YAW_SIGN   = 1.0f;

    // ---- Left arm layout ------------------------------------------------------
    private static final int   L_PITCH_AXIS = 1;
    private static final int   L_YAW_AXIS   = 0;
    private static final float L_PITCH_SIGN = -1.0f;
    private static final float L_YAW_SIGN   = 0.35f;

    // ---- Amplitude / limits ---------------------------------------------------
    private static final float PITCH_SCALE = 1.0f; // 1:1 with head pitch
    private static final float YAW_SCALE   = 1.0f; // 1:1 with head yaw relative to body
    /**
     * Values are radians and clamp the contribution to ±PITCH_MAX / ±YAW_MAX, e.g. an 80° pitch
     * (1.396 rad) is limited to 1.13.
     */
    private static final float PITCH_MAX   = 1.13f; // ~65°
    private static final float YAW_MAX     = 0.87f; // ~50°

    private final IAnimation          delegate;
    private final AbstractClientPlayer player;
    private final boolean             mirrored;

    // Computed in setupAnim, added to the arm rotations in get3DTransform.
    private float pitchRad;
    private float yawRad;

    public AimFollowAnimation(IAnimation delegate, AbstractClientPlayer player, boolean mirrored) {
        this.delegate = delegate;
        this.player   = player;
        this.mirrored = mirrored;
    }

    /** Per-(axis,yaw_input) mirror sign: parity XOR of "axis odd" and "input yaw". */
    private static float mirrorSign(int axis, boolean yawInput) {
        // Results: axis 0 pitch +1, axis 1 pitch -1, axis 0 yaw -1, axis 1 yaw +1.
        boolean axisOdd = (axis != 0);
        return (axisOdd ^ yawInput) ? -1.0f : 1.0f;
    }

    @Override public boolean isActive() {
        return delegate.isActive();
    }

    @Override public void    tick() {
        delegate.tick();
    }

    @Override public void    setupAnim(float tickDelta) {
        delegate.setupAnim(tickDelta);

        // Pitch and yaw are read at the partial tick.
        float pitch = (float) Math.toRadians(player.m_5686_(tickDelta)) * PITCH_SCALE;
        // Stored in a field, so get3DTransform sees the value from the most recent setupAnim call.
        pitchRad = Mth.m_14036_(pitch, -PITCH_MAX, PITCH_MAX);

        float bodyYaw = Mth.m_14189_(tickDelta, player.f_20884_, player.f_20883_);
        float headYawDelta = Mth.m_14177_(player.m_5675_(tickDelta) - bodyYaw);
        yawRad = Mth.m_14036_((float) Math.toRadians(headYawDelta) * YAW_SCALE, -YAW_MAX, YAW_MAX);
    }

    @Override
    public @NotNull Vec3f get3DTransform(@NotNull String modelName,
                                          @NotNull TransformType type,
                                          float tickDelta,
                                          @NotNull Vec3f value0) {
        // The delegate's result comes first; aim follow is always added on top, never replacing
        // it.
        Vec3f v = delegate.get3DTransform(modelName, type, tickDelta, value0);
        // Only rotations are affected; position, scale and bend pass through unchanged.
        if (type != TransformType.ROTATION) return v;

        if (isRightArm(modelName)) {
            if (!mirrored) {
                return addAxes(v, R_PITCH_AXIS, pitchRad * R_PITCH_SIGN, R_YAW_AXIS, yawRad * R_YAW_SIGN);
            }
            // Mirrored: the right arm takes the left arm's layout with mirror signs applied.
            return addAxes(v,
                L_PITCH_AXIS, pitchRad * L_PITCH_SIGN * mirrorSign(L_PITCH_AXIS, false),
                L_YAW_AXIS,   yawRad   * L_YAW_SIGN   * mirrorSign(L_YAW_AXIS,   true));
        }
        if (isLeftArm(modelName)) {
            if (!mirrored) {
                return addAxes(v, L_PITCH_AXIS, pitchRad * L_PITCH_SIGN, L_YAW_AXIS, yawRad * L_YAW_SIGN);
            }
            // Net effect: +pitchRad on x and +yawRad on y, since both mirror signs here are +1.
            return addAxes(v,
                R_PITCH_AXIS, pitchRad * R_PITCH_SIGN * mirrorSign(R_PITCH_AXIS, false),
                R_YAW_AXIS,   yawRad   * R_YAW_SIGN   * mirrorSign(R_YAW_AXIS,   true));
        }
        return v;
    }

    /** Adds two per-axis (axis, amount) contributions to a Vec3f. */
    private static Vec3f addAxes(Vec3f v,
                                 int axisA, float a,
                                 int axisB, float b) {
        float x = v.getX(), y = v.getY(), z = v.getZ();
        // Axis values outside 0..2 add nothing. If both axes are equal, both amounts land on that
        // axis.
        switch (axisA) {
            case 0 -> x += a;
            case 1 -> y += a;
            case 2 -> z += a;
        }
        switch (axisB) {
            case 0 -> x += b;
            case 1 -> y += b;
            case 2 -> z += b;
        }
        return new Vec3f(x, y, z);
    }

    private static boolean isRightArm(String n) {
        // Exact, case-sensitive names only. Other spellings get no aim follow.
        return "rightArm".equals(n) || "right_arm".equals(n) || "rightarm".equals(n);
    }

    private static boolean isLeftArm(String n) {
        return "leftArm".equals(n) || "left_arm".equals(n) || "leftarm".equals(n);
    }

    @Override
    public @NotNull FirstPersonMode getFirstPersonMode(float tickDelta) {
        return delegate.getFirstPersonMode(tickDelta);
    }

    @Override
    public @NotNull FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return delegate.getFirstPersonConfiguration(tickDelta);
    }
}
