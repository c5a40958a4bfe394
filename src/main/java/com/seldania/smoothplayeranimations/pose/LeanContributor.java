/*
 * Leans the body bone around Z in proportion to the per-tick yaw change while the player is on the
 * ground and moving horizontally. tick turns the wrapped yaw delta into a clamped target and eases
 * currentLean toward it, and contribute adds that lean in radians to the body bone only.
 * Suppression resets the state so the next tick starts from a fresh yaw baseline.
 */
package com.seldania.smoothplayeranimations.pose;

import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import java.util.function.BooleanSupplier;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Leans the body bone sideways in proportion to the yaw turn rate while the player moves on the
 * ground.
 */
public final class LeanContributor implements PoseContributor {

    /** Contributor order. */
    public static final int ORDER = 100;

    private final AbstractClientPlayer player;
    private final BooleanSupplier suppressed;

    private float prevYaw;
    private boolean hasPrev;
    private float currentLean; // eased lean angle (degrees)

    /** Yaw-rate → target lean scaling and easing (tuning knobs). */
    private static final float YAW_TO_LEAN = 0.5f;
    private static final float SMOOTH = 0.25f;

    public LeanContributor(AbstractClientPlayer player, BooleanSupplier suppressed) {
        this.player = player;
        this.suppressed = suppressed;
    }

    @Override
    public void tick(float partialTick) {
        if (suppressed.getAsBoolean()) {
            reset();
            return;
        }

        // Per-tick yaw change, wrapped into [-180, 180].
        float yaw = player.m_146908_();
        // After a reset, seeding prevYaw with the current yaw makes the first delta 0 instead of
        // the whole heading.
        if (!hasPrev) {
            prevYaw = yaw;
            hasPrev = true;
        }
        float dYaw = yaw - prevYaw;
        // Wrapping keeps a seam crossing small: going from 179 to -179 gives raw -358, which
        // becomes 2.
        while (dYaw > 180f) {
            dYaw -= 360f;
        }
        while (dYaw < -180f) {
            dYaw += 360f;
        }
        prevYaw = yaw;

        SmoothAnimConfig cfg = SmoothAnimConfig.get();
        boolean enabled = cfg.enabled && cfg.procedural.bodyLean;
        float maxLean = cfg.procedural.bodyLeanDegrees;
        float target = 0f;
        // When disabled or standing still, the target stays 0 and the lean eases back to upright.
        if (enabled && isMovingHorizontally() && player.m_20096_()) {
            // Negated, so a positive yaw change leans negative; dYaw 10 gives -5, while dYaw 40
            // gives -20, clamped to -12 at the default limit.
            target = clamp(-dYaw * YAW_TO_LEAN, -maxLean, maxLean);
        }

        // Closes 25% of the remaining gap each tick: easing from 0 toward -5 gives -1.25, then
        // -2.1875.
        currentLean += (target - currentLean) * SMOOTH;
    }

    @Override
    public void contribute(PoseBuilder builder, float partialTick) {
        if (suppressed.getAsBoolean()) {
            return;
        }
        if ("body".equals(builder.boneName())) {
            // Additive Z-roll of the body, in radians.
            float roll = (float) Math.toRadians(currentLean);
            builder.add(BoneOffset.additive().rot(0f, 0f, roll));
        }
    }

    private void reset() {
        currentLean = 0f;
        hasPrev = false;
    }

    @Override
    public boolean isActive() {
        SmoothAnimConfig cfg = SmoothAnimConfig.get();
        return cfg.enabled && cfg.procedural.bodyLean;
    }

    @Override
    public int order() {
        return ORDER;
    }

    private boolean isMovingHorizontally() {
        Vec3 v = player.m_20184_();
        // The squared horizontal speed is compared with 0.0004, so only a speed above 0.02 counts
        // as moving.
        return v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_ > 0.0004;
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
