package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Restrict an animation to a <em>subset</em> of body parts.
 *
 * <p>An allowed part is delegated as usual; any <em>other</em> part returns the incoming value
 * unchanged, so a layer using this is a pure <em>overlay</em> limited to {@code allowedBones}.
 *
 * <p>When {@code positionFromBelow} is set, the overlay's {@code POSITION} for the allowed parts is
 * ignored too (the incoming value is returned), except for item bones and, when a passthrough set
 * is given, for parts not in that set.
 */
public final class PartMaskAnimation implements IAnimation {
    private final IAnimation delegate;
    /** Part names this overlay drives. */
    private final Set<String> allowedBones;
    private final boolean positionFromBelow;
    /** Optional set of bones whose POSITION is taken from below when {@code positionFromBelow} is set; null means all. */
    private final Set<String> positionPassthroughBones;
    /** Normalized allowed/passthrough bone names, precomputed to avoid per-lookup normalization. */
    private final Set<String> allowedNormalized;
    private final Set<String> passthroughNormalized;
    private final Predicate<String> rotationFromBelowTest;
    private BooleanSupplier yieldPositionWhenDisplacing; // null = never yield
    private static final float CROUCH_ARM_PIVOT_Y = 5.2f;
    private BooleanSupplier armCrouchCompensation; // null = off

    public PartMaskAnimation(IAnimation delegate, Set<String> allowedBones) {
        this(delegate, allowedBones, false, null);
    }

    public PartMaskAnimation(IAnimation delegate, Set<String> allowedBones, boolean positionFromBelow) {
        this(delegate, allowedBones, positionFromBelow, null);
    }

    public PartMaskAnimation(IAnimation delegate, Set<String> allowedBones, boolean positionFromBelow, Set<String> positionPassthroughBones) {
        this(delegate, allowedBones, positionFromBelow, positionPassthroughBones, null);
    }

    /** {@code rotationFromBelowTest}: when non-null, an allowed bone it matches (by normalized name)
     *  keeps the incoming value for every transform other than POSITION. */
    public PartMaskAnimation(IAnimation delegate, Set<String> allowedBones, boolean positionFromBelow, Set<String> positionPassthroughBones, Predicate<String> rotationFromBelowTest) {
        this.rotationFromBelowTest = rotationFromBelowTest;
        this.delegate = delegate;
        this.allowedBones = allowedBones;
        this.positionFromBelow = positionFromBelow;
        this.positionPassthroughBones = positionPassthroughBones;
        // Normalized sets are copied once here, while allowedBones is kept by reference, so later
        // edits to the caller's set affect exact matches only.
        this.allowedNormalized = normalizeAll(allowedBones);
        this.passthroughNormalized = positionPassthroughBones == null ? null : normalizeAll(positionPassthroughBones);
    }

    /**
     * While {@code airborne} reports true, a non-arm allowed bone matched by the rotation-from-below
     * test returns the incoming POSITION instead of this layer's.
     */
    public PartMaskAnimation yieldPositionWhenDisplacing(BooleanSupplier airborne) {
        // Builder-style setter: it returns this and can be changed after construction.
        this.yieldPositionWhenDisplacing = airborne;
        return this;
    }

    /**
     * Opt-in: while {@code crouching.getAsBoolean()} is true, an arm bone that is <em>not</em>
     * allowed by this mask has its incoming POSITION {@code y} raised to at least {@code 5.2}.
     * Pass {@code null} (default) for no compensation.
     */
    public PartMaskAnimation armCrouchCompensation(BooleanSupplier crouching) {
        this.armCrouchCompensation = crouching;
        return this;
    }

    private static boolean isArm(String norm) {
        return norm.equals("rightarm") || norm.equals("leftarm");
    }

    /** Whether crouch compensation is enabled, active, and applies to this (normalized) bone. */
    private boolean compensateArm(String norm) {
        // The supplier is only evaluated for arm bones.
        return armCrouchCompensation != null && isArm(norm) && armCrouchCompensation.getAsBoolean();
    }

    /** Raises {@code y} to the crouch arm pivot; values already at or above it are kept. */
    private static Vec3f clampToCrouch(Vec3f v) {
        float y = v.getY();
        // For example, y = 3.0 becomes 5.2 and y = 6.0 is kept; x and z never change.
        return y >= CROUCH_ARM_PIVOT_Y ? v : new Vec3f(v.getX(), CROUCH_ARM_PIVOT_Y, v.getZ());
    }

    /** The wrapped animation. */
    public IAnimation delegate() {
        return delegate;
    }

    private static Set<String> normalizeAll(Set<String> bones) {
        Set<String> out = new HashSet<>();
        for (String b : bones) out.add(normalize(b));
        return out;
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
    @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta, @NotNull Vec3f value0) {
        // For example, "Right_Arm" and "rightArm" both normalize to "rightarm".
        String norm = normalize(modelName);
        if (!isAllowed(modelName, norm)) {
            // Only arms outside the mask are compensated; allowed arms take the delegate's value.
            if (type == TransformType.POSITION && compensateArm(norm)) return clampToCrouch(value0);
            return value0;
        }
        boolean yieldRot = rotationFromBelowTest != null && rotationFromBelowTest.test(norm);
        // A bone matched by the rotation test keeps its incoming ROTATION, BEND and any other
        // non-POSITION transform.
        if (type != TransformType.POSITION && yieldRot) return value0;
        // Arms matched by the rotation test always take this layer's POSITION.
        if (type == TransformType.POSITION && yieldRot && isArm(norm)) {
            return delegate.get3DTransform(modelName, type, tickDelta, value0);
        }
        if (type == TransformType.POSITION && yieldRot && yieldPositionWhenDisplacing != null && yieldPositionWhenDisplacing.getAsBoolean()) return value0;
        // With positionFromBelow, POSITION comes from the lower layer unless the bone keeps its own.
        if (type == TransformType.POSITION && positionFromBelow && passesPositionThrough(modelName, norm)) return value0;
        return delegate.get3DTransform(modelName, type, tickDelta, value0);
    }

    @Override
    @NotNull
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        return delegate.getFirstPersonMode(tickDelta);
    }

    @Override
    @NotNull
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return delegate.getFirstPersonConfiguration(tickDelta);
    }

    /**
     * POSITION suppression gate for allowed bones. Item bones keep this layer's POSITION; the other
     * bones take it from below when no passthrough set is given or they are in it.
     */
    private boolean passesPositionThrough(String modelName, String norm) {
        // Item bones keep this layer's POSITION whatever the passthrough set contains.
        if (norm.equals("rightitem") || norm.equals("leftitem")) {
            return false;
        }
        if (positionPassthroughBones == null) {
            return true;
        }
        // Tries the exact name first, then the normalized one.
        if (positionPassthroughBones.contains(modelName)) {
            return true;
        }
        return passthroughNormalized.contains(norm);
    }

    /**
     * Matches the exact part name or its normalized (case- and underscore-insensitive) form, so
     * e.g. "rightArm" and "right_arm" are treated alike.
     */
    private boolean isAllowed(String modelName, String norm) {
        // For example, an allowed "right_arm" matches a request for "rightArm".
        if (allowedBones.contains(modelName)) return true;
        return allowedNormalized.contains(norm);
    }

    private static String normalize(String s) {
        return s.replace("_", "").toLowerCase(Locale.ROOT);
    }
}
