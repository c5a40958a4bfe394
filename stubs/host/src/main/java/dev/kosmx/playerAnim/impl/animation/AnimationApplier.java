// Stand-in for PlayerAnimator's AnimationApplier (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.model.geom.ModelPart;

/** Poses model parts from a player's animation stack at the frame's partial tick. */
public final class AnimationApplier {
    private final AnimationStack stack;
    private float tickDelta;

    public AnimationApplier(AnimationStack stack) {
        this.stack = stack;
    }

    public boolean isActive() {
        return stack.isActive();
    }

    /** Advances the stack one game tick. */
    public void tick() {
        stack.tick();
    }

    /** Starts a frame: stores the partial tick and sets the stack up for it. */
    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
        stack.setupAnim(tickDelta);
    }

    /** Replaces the part's position and rotation with the stack's transform of its current pose. */
    public void updatePart(String partName, ModelPart part) {
        if (!isActive()) return;
        Vec3f pos = stack.get3DTransform(partName, TransformType.POSITION, tickDelta,
                new Vec3f(part.f_104200_, part.f_104201_, part.f_104202_));
        part.f_104200_ = pos.getX();
        part.f_104201_ = pos.getY();
        part.f_104202_ = pos.getZ();
        Vec3f rot = stack.get3DTransform(partName, TransformType.ROTATION, tickDelta,
                new Vec3f(part.f_104203_, part.f_104204_, part.f_104205_));
        part.f_104203_ = rot.getX();
        part.f_104204_ = rot.getY();
        part.f_104205_ = rot.getZ();
    }
}
