// Stand-in for PlayerAnimator's AbstractFadeModifier (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

/** A crossfade of {@link #getLength()} ticks whose weight of the new animation follows {@link #getAlpha}. */
public abstract class AbstractFadeModifier {
    private final int length;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    /** Fade length in ticks; 0 swaps at once. */
    public int getLength() {
        return length;
    }

    /** Weight of the new animation at fade progress 0..1. */
    public abstract float getAlpha(float progress);

    /** A fade of {@code length} ticks along {@code ease}. */
    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            public float getAlpha(float progress) {
                return ease.ease(progress);
            }
        };
    }
}
