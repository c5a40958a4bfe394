// Stand-in for PlayerAnimator's ModifierLayer (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A slot holding one animation, swapped at once or crossfaded from what the slot showed before. */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private @Nullable T animation;
    /** The running fade, or null. */
    private @Nullable AbstractFadeModifier fade;
    /** What the slot showed when the fade began (null: the incoming value). */
    private @Nullable IAnimation fadeFrom;
    private int fadeTick;

    public @Nullable T getAnimation() {
        return animation;
    }

    /** Swaps the animation at once, dropping any running fade. */
    public void setAnimation(@Nullable T animation) {
        this.animation = animation;
        fade = null;
        fadeFrom = null;
    }

    /**
     * Crossfades to {@code newAnimation} (null: to the incoming value). An empty or finished slot swaps
     * at once unless {@code fadeFromNothing}, which fades from the incoming value instead.
     */
    public void replaceAnimationWithFade(@NotNull AbstractFadeModifier fadeModifier, @Nullable T newAnimation,
                                         boolean fadeFromNothing) {
        if (fadeModifier.getLength() <= 0 || !fadeFromNothing && !isActive()) {
            setAnimation(newAnimation);
            return;
        }
        IAnimation from = null;
        if (isActive()) {
            // A fade still running goes on inside the outgoing state, so nothing jumps.
            ModifierLayer<T> before = new ModifierLayer<>();
            before.animation = animation;
            before.fade = fade;
            before.fadeFrom = fadeFrom;
            before.fadeTick = fadeTick;
            from = before;
        }
        animation = newAnimation;
        fade = fadeModifier;
        fadeFrom = from;
        fadeTick = 0;
    }

    @Override
    public boolean isActive() {
        return fade != null || animation != null && animation.isActive();
    }

    @Override
    public void tick() {
        if (fade != null) {
            if (fadeFrom != null) fadeFrom.tick();
            if (++fadeTick >= fade.getLength()) {
                fade = null;
                fadeFrom = null;
            }
        }
        if (animation != null) animation.tick();
    }

    @Override
    public void setupAnim(float tickDelta) {
        if (fadeFrom != null) fadeFrom.setupAnim(tickDelta);
        if (animation != null) animation.setupAnim(tickDelta);
    }

    @Override
    public @NotNull Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta,
                                         @NotNull Vec3f value0) {
        Vec3f to = animation != null && animation.isActive()
                ? animation.get3DTransform(modelName, type, tickDelta, value0) : value0;
        if (fade == null) return to;
        Vec3f from = fadeFrom != null && fadeFrom.isActive()
                ? fadeFrom.get3DTransform(modelName, type, tickDelta, value0) : value0;
        float a = fade.getAlpha(Math.min(1f, (fadeTick + tickDelta) / fade.getLength()));
        return new Vec3f(from.getX() + (to.getX() - from.getX()) * a, from.getY() + (to.getY() - from.getY()) * a,
                from.getZ() + (to.getZ() - from.getZ()) * a);
    }
}
