// Stand-in for PlayerAnimator's IAnimatedPlayer (no registry serves it): the per-player data PlayerAnimator adds to every client player.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.resources.ResourceLocation;

/** A player carrying an animation stack, its applier and the layers registered by id. */
public interface IAnimatedPlayer {
    AnimationStack getAnimationStack();

    AnimationApplier playerAnimator_getAnimation();

    IAnimation playerAnimator_getAnimation(ResourceLocation id);
}
