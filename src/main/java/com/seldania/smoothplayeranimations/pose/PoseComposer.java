package com.seldania.smoothplayeranimations.pose;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * {@link IAnimation} built from contributors: for each bone's position or rotation they edit a
 * scratch {@link PoseBuilder} seeded with the incoming value, and the result is returned.
 * Other transform types pass through unchanged.
 */
public final class PoseComposer implements IAnimation {

    private final List<PoseContributor> contributors = new ArrayList<>();
    private final PoseBuilder builder = new PoseBuilder();
    /** The partial tick of the current frame's {@link #setupAnim}. */
    private float framePartialTick;

    /** Adds a contributor; contributors run in ascending {@link PoseContributor#order()}. */
    public PoseComposer add(PoseContributor contributor) {
        contributors.add(contributor);
        // The list is re-sorted on every add. List.sort is stable, so contributors with equal
        // order keep their insertion order.
        contributors.sort(Comparator.comparingInt(PoseContributor::order));
        return this;
    }

    @Override
    public boolean isActive() {
        for (PoseContributor c : contributors) {
            if (c.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        for (PoseContributor c : contributors) {
            // Uses the partial tick from the last setupAnim, which is 0 before the first frame.
            c.tick(framePartialTick);
        }
    }

    @Override
    public void setupAnim(float tickDelta) {
        framePartialTick = tickDelta;
    }

    @Override
    @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type,
                                float tickDelta, @NotNull Vec3f value) {
        // One shared builder is reused, so this method is not reentrant. Only the axis group for
        // this type is seeded and returned, so edits to the other group are discarded.
        builder.begin(modelName);
        switch (type) {
            case POSITION -> {
                builder.posX = value.getX();
                builder.posY = value.getY();
                builder.posZ = value.getZ();
            }
            case ROTATION -> {
                builder.rotX = value.getX();
                builder.rotY = value.getY();
                builder.rotZ = value.getZ();
            }
            default -> {
                return value;
            }
        }
        for (PoseContributor c : contributors) {
            // Inactive contributors are skipped per bone, so a toggle takes effect on the next
            // call.
            if (c.isActive()) {
                c.contribute(builder, framePartialTick);
            }
        }
        return switch (type) {
            case POSITION -> new Vec3f(builder.posX, builder.posY, builder.posZ);
            case ROTATION -> new Vec3f(builder.rotX, builder.rotY, builder.rotZ);
            default -> value;
        };
    }

}
