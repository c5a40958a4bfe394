// Stand-in for Better Combat's AttackAnimationSubStack (optional mod): what this mod reflects on, plus scenario state.
package net.bettercombat.client.animation;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;

/** A player's attack animation, held in the {@code attackAnimation} field Better Combat's mixin adds to the player. */
public final class AttackAnimationSubStack {
    /** Priority of the attack layer in the player's PlayerAnimator stack. */
    private static final int PRIORITY = 2500;

    /** The attack layer; a Better Combat class of its own, as the layer the mod sees in the player's stack. */
    public final ModifierLayer<IAnimation> base = new ModifierLayer<>() {};

    /** Scenario: {@code player} swings a {@code ticks}-tick attack with both arms. */
    public static void play(AbstractClientPlayer player, int ticks) throws ReflectiveOperationException {
        Field field = AbstractClientPlayer.class.getDeclaredField("attackAnimation");
        AttackAnimationSubStack stack = (AttackAnimationSubStack) field.get(player);
        if (stack == null) {
            stack = new AttackAnimationSubStack();
            field.set(player, stack);
            player.getAnimationStack().addAnimLayer(PRIORITY, stack.base);
        }
        stack.base.setAnimation(new KeyframeAnimationPlayer(swing(ticks)));
    }

    /** Both arms raised over the first third, struck down by two thirds, back at rest at the end. */
    private static KeyframeAnimation swing(int ticks) {
        Map<String, KeyframeAnimation.StateCollection> parts = new HashMap<>();
        for (String arm : new String[]{"rightArm", "leftArm"}) {
            KeyframeAnimation.StateCollection part =
                    new KeyframeAnimation.StateCollection(arm.startsWith("r") ? -5 : 5, 2, 0);
            part.pitch.addKeyFrame(ticks / 3, -2.6f, Ease.OUTQUAD);
            part.pitch.addKeyFrame(ticks * 2 / 3, 0.5f, Ease.INQUAD);
            part.pitch.addKeyFrame(ticks, 0f, Ease.LINEAR);
            parts.put(arm, part);
        }
        return new KeyframeAnimation(0, ticks, ticks, false, 0, parts, Map.of("name", "\"bettercombat:slash\""));
    }
}
