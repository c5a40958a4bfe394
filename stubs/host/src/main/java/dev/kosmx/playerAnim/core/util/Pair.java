// Stand-in for PlayerAnimator's Pair (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.core.util;

/** Immutable pair; AnimationStack keeps its layers as (priority, layer) pairs. */
public final class Pair<L, R> {
    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
