package com.seldania.smoothplayeranimations.pose;

/**
 * A single source of body-pose motion (e.g. body lean).
 *
 * <p>For each bone, the {@link PoseComposer} lets every active contributor edit a shared
 * {@link PoseBuilder}. Contributors hold only per-player state that persists across frames.
 */
public interface PoseContributor {

    /**
     * Advance this contributor's per-tick state. Contributors with no per-tick state need not
     * override this.
     *
     * @param partialTick the current frame's partial tick
     */
    default void tick(float partialTick) {
    }

    /**
     * Write this contributor's pose edit for the given bone into {@code builder}. Called per bone
     * per render, so it must be cheap.
     *
     * @param partialTick the current frame's partial tick
     */
    void contribute(PoseBuilder builder, float partialTick);

    /** Cheap gate so a disabled feature contributes nothing. */
    default boolean isActive() {
        // Always active unless overridden. The composer checks this both for the whole layer and
        // before each contribute call.
        return true;
    }

    /**
     * Ordering: lower runs first and contributors accumulate, so later contributors layer on top
     * of earlier ones.
     */
    int order();
}
