// Stand-in for PlayerAnimator's Ease (no registry serves it): only the eases this mod and its clips name.
package dev.kosmx.playerAnim.core.util;

/** Easing curves mapping progress 0..1 to 0..1. */
public enum Ease {
    LINEAR, CONSTANT,
    INSINE, OUTSINE, INOUTSINE,
    INQUAD, OUTQUAD, INOUTQUAD,
    INCUBIC, OUTCUBIC, INOUTCUBIC;

    /** The eased progress for {@code t} in 0..1. */
    public float ease(float t) {
        return switch (this) {
            case LINEAR -> t;
            case CONSTANT -> t < 1f ? 0f : 1f;
            case INSINE -> 1f - (float) Math.cos(t * Math.PI / 2);
            case OUTSINE -> (float) Math.sin(t * Math.PI / 2);
            case INOUTSINE -> (1f - (float) Math.cos(t * Math.PI)) / 2f;
            case INQUAD -> t * t;
            case OUTQUAD -> 1f - (1f - t) * (1f - t);
            case INOUTQUAD -> t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
            case INCUBIC -> t * t * t;
            case OUTCUBIC -> 1f - (1f - t) * (1f - t) * (1f - t);
            case INOUTCUBIC -> t < 0.5f ? 4f * t * t * t : 1f - 4f * (1f - t) * (1f - t) * (1f - t);
        };
    }
}
