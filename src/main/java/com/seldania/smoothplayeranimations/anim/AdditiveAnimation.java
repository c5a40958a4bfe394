package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Additive wrapper around a replacement animation. For non-override bones (and
 * non-rotation/bend transforms) the delegate's sample is added to the incoming
 * value. For override bones, the keyframed rotation/bend axes are blended from
 * the incoming value toward the delegate's sample, fading in over
 * {@code attackTicks}; axes the clip doesn't key are held at the incoming value.
 * When mirrored, keyframe channels are looked up on the mirrored source bone.
 */
public final class AdditiveAnimation implements IAnimation {

    private final IAnimation delegate;
    private final KeyframeAnimation animation;
    /** Bone names whose rotation/bend the replacement overrides. */
    private final Set<String> overrideRotBones;
    /** Play the replacement mirrored; channels are read from the opposite bone. */
    private final boolean mirrored;
    /** Fade-in duration for override bones, in ticks. */
    private final float attackTicks;
    /**
     * 0 means the fade has not started. The clock starts on the first override sample, not at
     * construction.
     */
    private long startNanos;

    public AdditiveAnimation(IAnimation delegate, KeyframeAnimation animation,
                             Set<String> overrideRotBones, boolean mirrored, float attackTicks) {
        this.delegate = delegate;
        this.animation = animation;
        this.overrideRotBones = overrideRotBones;
        this.mirrored = mirrored;
        this.attackTicks = attackTicks;
    }

    /** Ease-out cubic 0→1 over {@code attackTicks} (50 ms per tick), starting at first use. */
    private float attackAlpha() {
        // A non-positive fade length means full override immediately.
        if (attackTicks <= 0) return 1f;
        long now = System.nanoTime();
        if (startNanos == 0L) startNanos = now;
        // Example: attackTicks = 4 and 100 ms elapsed gives t = 100e6 / 50e6 / 4 = 0.5, so alpha =
        // 1 - 0.5³ = 0.875.
        float t = Math.min(1f, (now - startNanos) / 50_000_000f / attackTicks);
        float inv = 1f - t;
        return 1f - inv * inv * inv;
    }

    private static float lerp(float from, float to, float a) {
        return from + (to - from) * a;
    }

    private KeyframeAnimation.StateCollection sourceState(String modelName) {
        // Mirrored playback reads the keyframe channels of the mirrored source bone.
        String source = mirrored ? MirrorAnimation.mirrorSource(modelName) : modelName;
        // A null mirror source or null animation yields no state, and the caller then returns the
        // base value.
        return animation != null && source != null ? animation.getBodyParts().get(source) : null;
    }

    /**
     * Does the replacement override this bone? Matches exactly, or ignoring
     * underscores and case ({@code right_arm} ↔ {@code rightArm}).
     */
    private boolean isOverride(String name) {
        if (overrideRotBones == null || overrideRotBones.isEmpty()) return false;
        if (overrideRotBones.contains(name)) return true;
        // Example: "Right_Arm" and "rightarm" both normalize to "rightarm" and match. The loop
        // runs on every call that misses the exact lookup.
        String norm = name.replace("_", "").toLowerCase(Locale.ROOT);
        for (String b : overrideRotBones) {
            if (b.replace("_", "").toLowerCase(Locale.ROOT).equals(norm)) return true;
        }
        return false;
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    @Override
    public void tick() {
        delegate.tick();
    }

    @Override
    public void setupAnim(float tickDelta) {
        delegate.setupAnim(tickDelta);
    }

    @Override
    public @NotNull Vec3f get3DTransform(@NotNull String modelName,
                                         @NotNull TransformType type,
                                         float tickDelta,
                                         @NotNull Vec3f value0) {
        // Sampled against ZERO, so the result is the delegate's own contribution and can be added
        // to value0 without counting the base twice.
        Vec3f sampled = delegate.get3DTransform(modelName, type, tickDelta, Vec3f.ZERO);
        if ((type != TransformType.ROTATION && type != TransformType.BEND) || !isOverride(modelName)) {
            return new Vec3f(value0.getX() + sampled.getX(),
                             value0.getY() + sampled.getY(),
                             value0.getZ() + sampled.getZ());
        }
        KeyframeAnimation.StateCollection state = sourceState(modelName);
        // With no channels for the source bone, the delegate is ignored for this bone entirely.
        if (state == null) return value0;
        // Read only on the override path, so non-override bones never start the fade clock.
        float a = attackAlpha();
        // Only keyframed axes lerp toward the sampled value; disabled axes are held at the base.
        if (type == TransformType.ROTATION) {
            float x = state.pitch.isEnabled() ? lerp(value0.getX(), sampled.getX(), a) : value0.getX();
            float y = state.yaw.isEnabled()   ? lerp(value0.getY(), sampled.getY(), a) : value0.getY();
            float z = state.roll.isEnabled()  ? lerp(value0.getZ(), sampled.getZ(), a) : value0.getZ();
            return new Vec3f(x, y, z);
        }
        // BEND: blend bend and bend direction; z holds the base.
        float x = state.bend.isEnabled()          ? lerp(value0.getX(), sampled.getX(), a) : value0.getX();
        float y = state.bendDirection.isEnabled() ? lerp(value0.getY(), sampled.getY(), a) : value0.getY();
        return new Vec3f(x, y, value0.getZ());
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
