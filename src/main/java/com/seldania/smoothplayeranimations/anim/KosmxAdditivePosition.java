package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a clip's absolute POSITION into an offset from the part's rest position, added to the
 * incoming value, so {@link AdditiveAnimation} does not add the rest position a second time.
 * Other transforms pass straight through.
 */
public final class KosmxAdditivePosition implements IAnimation {
    private final IAnimation delegate;
    private final KeyframeAnimation data;

    public KosmxAdditivePosition(IAnimation delegate, KeyframeAnimation data) {
        this.delegate = delegate;
        this.data = data;
    }

    @Override public boolean isActive() { return delegate.isActive(); }
    @Override public void tick() { delegate.tick(); }
    @Override public void setupAnim(float tickDelta) { delegate.setupAnim(tickDelta); }

    @Override @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type,
                                float tickDelta, @NotNull Vec3f value0) {
        KeyframeAnimation.StateCollection sc = data.getBodyParts().get(modelName);
        if (type != TransformType.POSITION || sc == null) {
            return delegate.get3DTransform(modelName, type, tickDelta, value0);
        }
        // Sampled from the rest position, so unkeyed axes, the lead-in and the blend-out all
        // come back as rest and give no offset.
        float rx = sc.x.defaultValue, ry = sc.y.defaultValue, rz = sc.z.defaultValue;
        Vec3f p = delegate.get3DTransform(modelName, type, tickDelta, new Vec3f(rx, ry, rz));
        return new Vec3f(value0.getX() + p.getX() - rx, value0.getY() + p.getY() - ry,
                value0.getZ() + p.getZ() - rz);
    }

    @Override @NotNull public FirstPersonMode getFirstPersonMode(float tickDelta) { return delegate.getFirstPersonMode(tickDelta); }
    @Override @NotNull public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) { return delegate.getFirstPersonConfiguration(tickDelta); }
}
