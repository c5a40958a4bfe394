/*
 * For item bones the delegate is asked once with a zero start to learn the clip's own
 * contribution, and only the channels the keyframe data enables for that bone are taken off. A
 * bone missing from the keyframe data returns the incoming value without asking the delegate.
 * Lifecycle calls and first-person answers pass straight through.
 */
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
 * Wraps an animation and, for item bones, subtracts the keyframe's enabled rotation and position
 * channels from the incoming transform; every other bone and transform goes to the delegate.
 */
public final class KosmxItemRotation implements IAnimation {
    private final IAnimation delegate;
    /**
     * Consulted only to learn which channels are enabled for each bone, keyed by the bone name
     * exactly as given.
     */
    private final KeyframeAnimation data;

    public KosmxItemRotation(IAnimation delegate, KeyframeAnimation data) {
        this.delegate = delegate;
        this.data = data;
    }

    private static boolean isItemBone(String name) {
        // Underscores and case are ignored: right_item, RightItem and rightitem all match, while
        // rightArm does not.
        String norm = name.replace("_", "").toLowerCase(Locale.ROOT);
        return norm.equals("rightitem") || norm.equals("leftitem");
    }

    @Override public boolean isActive() { return delegate.isActive(); }
    @Override public void tick() { delegate.tick(); }
    @Override public void setupAnim(float tickDelta) { delegate.setupAnim(tickDelta); }

    @Override @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type,
                                float tickDelta, @NotNull Vec3f value0) {
        if (!isItemBone(modelName)
                || (type != TransformType.ROTATION && type != TransformType.POSITION)) {
            return delegate.get3DTransform(modelName, type, tickDelta, value0);
        }
        // The lookup uses modelName unchanged, so an item bone stored under another spelling finds
        // nothing and value0 is returned as it came in.
        KeyframeAnimation.StateCollection sc = data.getBodyParts().get(modelName);
        if (sc == null) return value0;
        // Starting from Vec3f.ZERO gives what the delegate produces with no incoming transform,
        // which is the amount taken off below.
        Vec3f clip = delegate.get3DTransform(modelName, type, tickDelta, Vec3f.ZERO);
        if (type == TransformType.ROTATION) {
            float pitch = sc.pitch.isEnabled() ? clip.getX() : 0f; // clip.getX()/Y/Z = PITCH, YAW, ROLL
            float yaw = sc.yaw.isEnabled() ? clip.getY() : 0f;
            float roll = sc.roll.isEnabled() ? clip.getZ() : 0f;
            // Example: value0 (0.3, 0.1, 0), clip (0.2, 0.5, 0.1) and yaw disabled give (0.1, 0.1,
            // -0.1).
            return new Vec3f(value0.getX() - pitch, value0.getY() - yaw, value0.getZ() - roll);
        }
        // POSITION: each enabled axis is taken off the same axis of the incoming value.
        float bx = sc.x.isEnabled() ? clip.getX() : 0f;
        float by = sc.y.isEnabled() ? clip.getY() : 0f;
        float bz = sc.z.isEnabled() ? clip.getZ() : 0f;
        // Example with all channels enabled: value0 (1, 2, 3) and clip (0.5, 0.2, 0.4) give (0.5,
        // 1.8, 2.6).
        return new Vec3f(value0.getX() - bx, value0.getY() - by, value0.getZ() - bz);
    }

    @Override @NotNull public FirstPersonMode getFirstPersonMode(float tickDelta) { return delegate.getFirstPersonMode(tickDelta); }
    @Override @NotNull public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) { return delegate.getFirstPersonConfiguration(tickDelta); }
}
