/*
 * Presents two IAnimation instances as one. Lifecycle calls reach the first and then the second,
 * the pair counts as active while either part is, and first-person questions favour the first.
 */
package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** Chains two animations, feeding the first one's transform into the second. */
public final class LayeredAnimation implements IAnimation {
    private final IAnimation first;
    private final IAnimation second;

    public LayeredAnimation(IAnimation first, IAnimation second) {
        // A null for either argument fails here with a NullPointerException naming it, so no later
        // method needs a null check.
        this.first = Objects.requireNonNull(first, "first");
        this.second = Objects.requireNonNull(second, "second");
    }

    @Override
    public boolean isActive() {
        return first.isActive() || second.isActive();
    }

    @Override
    public void tick() {
        first.tick();
        second.tick();
    }

    @Override
    public void setupAnim(float tickDelta) {
        first.setupAnim(tickDelta);
        second.setupAnim(tickDelta);
    }

    @Override
    public @NotNull Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type,
                                         float tickDelta, @NotNull Vec3f value0) {
        Vec3f afterFirst = first.get3DTransform(modelName, type, tickDelta, value0);
        // The second receives the first's output as its value0, so its changes land on top of the
        // first's; both are asked even when one is inactive.
        return second.get3DTransform(modelName, type, tickDelta, afterFirst);
    }

    @Override
    public @NotNull FirstPersonMode getFirstPersonMode(float tickDelta) {
        FirstPersonMode mode = first.getFirstPersonMode(tickDelta);
        // Example: if the first reports NONE and the second reports another mode, the second's
        // mode is used; any mode other than NONE from the first is returned as is.
        return mode != FirstPersonMode.NONE ? mode : second.getFirstPersonMode(tickDelta);
    }

    @Override
    public @NotNull FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        // Only the first is asked, even when the mode came from the second.
        return first.getFirstPersonConfiguration(tickDelta);
    }
}
