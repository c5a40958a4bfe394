package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Forward a keyframed animation with left and right parts <em>swapped and mirrored</em>:
 * <ul>
 *   <li>a part whose name contains {@code "right"} is fed the corresponding <em>left</em> part's
 *       animation ({@code rightArm → leftArm}), and vice versa; other names map to themselves;</li>
 *   <li>POSITION {@code x} is <em>negated</em>;</li>
 *   <li>ROTATION {@code y} &amp; {@code z} are negated ({@code x} is kept).</li>
 * </ul>
 * Other transform types pass through unchanged. The source part is gated on the clip's
 * {@link KeyframeAnimation#getBodyParts()} keys, so a part whose source the clip does not animate
 * keeps its incoming value.
 */
public final class MirrorAnimation implements IAnimation {
    private final IAnimation delegate;
    /**
     * The clip is only used to check which parts it keys; the transforms come from delegate.
     */
    private final KeyframeAnimation animation;

    public MirrorAnimation(IAnimation delegate, KeyframeAnimation animation) {
        this.delegate = delegate;
        this.animation = animation;
    }

    /** Mirror partner of {@code modelName} by the right-⇄-left naming convention; unchanged otherwise. */
    static String mirrorSource(String modelName) {
        if (modelName == null) {
            return null;
        }
        // The name is tested case-insensitively but rewritten only for lower, capitalised and
        // upper spellings, so "rightArm" becomes "leftArm" and "right_leg" becomes "left_leg".
        String lower = modelName.toLowerCase(Locale.ROOT);
        // Right is tested first, so a name containing both words is only rewritten right-to-left.
        if (lower.contains("right")) {
            return modelName.replace("right", "left").replace("Right", "Left").replace("RIGHT", "LEFT");
        }
        if (lower.contains("left")) {
            return modelName.replace("left", "right").replace("Left", "Right").replace("LEFT", "RIGHT");
        }
        return modelName;
    }

    private boolean isKeyframed(String source) {
        return animation != null && source != null && animation.getBodyParts().containsKey(source);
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
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta,
                                @NotNull Vec3f value0) {
        String src = mirrorSource(modelName);
        // An unkeyed partner skips the delegate entirely, so the lower layer's value shows through
        // on this part.
        if (!isKeyframed(src)) {
            return value0;
        }
        // The partner is queried with this part's incoming value, mirrored, as its base, so what
        // the clip leaves of it comes back unflipped.
        return mirror(type, delegate.get3DTransform(src, type, tickDelta, mirror(type, value0)));
    }

    private static Vec3f mirror(TransformType type, Vec3f v) {
        return switch (type) {
            // Mirroring across the body's x axis: for example, rotation (0.1, 0.2, 0.3) becomes
            // (0.1, -0.2, -0.3) and position (2, 1, 0) becomes (-2, 1, 0).
            case POSITION -> new Vec3f(-v.getX(), v.getY(), v.getZ());
            case ROTATION -> new Vec3f(v.getX(), -v.getY(), -v.getZ());
            default -> v;
        };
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
}
