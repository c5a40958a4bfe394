// Stand-in helper (PlayerAnimator adds this state by a mixin): the animation data a client player delegates to.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** One player's stack, applier and associated layers, built by every registered layer factory. */
public final class AnimatedPlayerData implements IAnimatedPlayer {
    private final AnimationStack stack = new AnimationStack();
    private final AnimationApplier applier = new AnimationApplier(stack);
    private final Map<ResourceLocation, IAnimation> data = new HashMap<>();

    public AnimatedPlayerData(AbstractClientPlayer player) {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.prepareAnimations(player, stack, data);
    }

    @Override
    public AnimationStack getAnimationStack() {
        return stack;
    }

    @Override
    public AnimationApplier playerAnimator_getAnimation() {
        return applier;
    }

    @Override
    public IAnimation playerAnimator_getAnimation(ResourceLocation id) {
        return data.get(id);
    }
}
