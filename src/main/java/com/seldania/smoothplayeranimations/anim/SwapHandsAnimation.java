/*
 * Plays a seven-tick arm gesture by computing arm rotations straight from time instead of from
 * keyframes. The constructor records the player's f_19797_ value, and envelope turns the ticks
 * elapsed since then plus tickDelta into a 0-to-1-to-0 sine weight that scales fixed peak
 * rotations. tick and setupAnim do nothing.
 */
package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Locale;

import net.minecraft.client.player.AbstractClientPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * A short two-arm "swap hands" gesture: both arms rotate out and back along a sine envelope over
 * {@link #LENGTH_TICKS}.
 */
public final class SwapHandsAnimation implements IAnimation {
    public static final int LENGTH_TICKS = 7;

    private final AbstractClientPlayer player;
    private final int startTick;

    public SwapHandsAnimation(AbstractClientPlayer player) {
        this.player = player;
        this.startTick = player.f_19797_;
    }

    /** Always reports active; outside its time window the envelope is zero. */
    @Override public boolean isActive() { return true; }

    @Override public void tick() {}

    @Override public void setupAnim(float tickDelta) {}

    @Override
    @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta, @NotNull Vec3f value0) {
        // POSITION and any other non-rotation, non-bend type pass through.
        if (type != TransformType.ROTATION && type != TransformType.BEND) return value0;
        String n = modelName.replace("_", "").toLowerCase(Locale.ROOT);
        boolean right = n.equals("rightarm");
        boolean left = n.equals("leftarm");
        if (!right && !left) return value0;
        // The arms' BEND is zeroed on every call, even outside the time window.
        if (type == TransformType.BEND) return Vec3f.ZERO;
        float env = envelope(tickDelta);
        // Peak arm rotation, mirrored between the two sides on y and z.
        float x = -0.15f * env;
        float y = (right ? -0.08f : 0.08f) * env;
        float z = (right ? -0.38f : 0.38f) * env;
        return new Vec3f(x, y, z);
    }

    private float envelope(float tickDelta) {
        // Example: three ticks after start with tickDelta 0.5, elapsed is 3.5 and p is 0.5, so the
        // weight is sin(π/2) = 1 and the right arm gets (-0.15, -0.08, -0.38); from elapsed 7
        // onward the weight is 0.
        float elapsed = (player.f_19797_ - startTick) + tickDelta;
        float p = elapsed / LENGTH_TICKS;
        if (p <= 0f || p >= 1f) return 0f;
        return (float) Math.sin(p * Math.PI);
    }

    @Override
    @NotNull
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        // This layer never asks for a first-person view.
        return FirstPersonMode.NONE;
    }

    @Override
    @NotNull
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return new FirstPersonConfiguration();
    }
}
