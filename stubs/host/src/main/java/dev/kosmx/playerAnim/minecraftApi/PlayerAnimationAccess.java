// Stand-in for PlayerAnimator's PlayerAnimationAccess (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Reaches a client player's animation stack and its layers by id. */
public final class PlayerAnimationAccess {
    private PlayerAnimationAccess() {}

    /** The player's animation stack. */
    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return ((IAnimatedPlayer) player).getAnimationStack();
    }

    /** The layers registered for the player, by id. */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return new PlayerAssociatedAnimationData((IAnimatedPlayer) player);
    }

    /** A player's layers by id. */
    public static final class PlayerAssociatedAnimationData {
        private final IAnimatedPlayer player;

        private PlayerAssociatedAnimationData(IAnimatedPlayer player) {
            this.player = player;
        }

        /** The layer registered under {@code id}, or null. */
        public IAnimation get(ResourceLocation id) {
            return player.playerAnimator_getAnimation(id);
        }
    }
}
