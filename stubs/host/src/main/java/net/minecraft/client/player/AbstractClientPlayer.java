// Stand-in for Minecraft's AbstractClientPlayer (no registry serves it): a client player with the default skin and
// the PlayerAnimator data its mixin adds.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.AnimatedPlayerData;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player implements IAnimatedPlayer {
    private AnimatedPlayerData animation;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, level.groundY, 0), 0f, profile);
    }

    /** getModelName: the default skin's model, "slim" or "default" by the UUID as vanilla picks it. */
    public String m_108564_() {
        return (m_20148_().hashCode() & 1) == 1 ? "slim" : "default";
    }

    /** getSkinTextureLocation: the default skin of the model. */
    public ResourceLocation m_108560_() {
        return new ResourceLocation("minecraft", "slim".equals(m_108564_())
                ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
    }

    /** tick: the living tick, then PlayerAnimator's stack. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        getAnimationStack().tick();
    }

    private AnimatedPlayerData animation() {
        if (animation == null) animation = new AnimatedPlayerData(this);
        return animation;
    }

    @Override
    public AnimationStack getAnimationStack() {
        return animation().getAnimationStack();
    }

    @Override
    public AnimationApplier playerAnimator_getAnimation() {
        return animation().playerAnimator_getAnimation();
    }

    @Override
    public IAnimation playerAnimator_getAnimation(ResourceLocation id) {
        return animation().playerAnimator_getAnimation(id);
    }
}
