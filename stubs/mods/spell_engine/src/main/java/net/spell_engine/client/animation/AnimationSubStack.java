// Stand-in for Spell Engine's AnimationSubStack (optional mod): what this mod reflects on, plus scenario state.
package net.spell_engine.client.animation;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;

/** A player's spell-cast layer, held in the {@code spellCastAnimation} field Spell Engine's mixin adds. */
public final class AnimationSubStack {
    /** Priority of the cast layer in the player's PlayerAnimator stack. */
    private static final int PRIORITY = 2500;

    public final ModifierLayer<IAnimation> base = new ModifierLayer<>();

    /** The player's cast layer, or null before its first cast. */
    public static AnimationSubStack of(AbstractClientPlayer player) throws ReflectiveOperationException {
        return (AnimationSubStack) field().get(player);
    }

    /** Scenario: {@code player} starts casting (both arms reach forward, looping) or stops. */
    public static void cast(AbstractClientPlayer player, boolean casting) throws ReflectiveOperationException {
        AnimationSubStack stack = of(player);
        if (stack == null) {
            stack = new AnimationSubStack();
            field().set(player, stack);
            player.getAnimationStack().addAnimLayer(PRIORITY, stack.base);
        }
        stack.base.setAnimation(casting ? new KeyframeAnimationPlayer(castPose()) : null);
    }

    private static Field field() throws NoSuchFieldException {
        return AbstractClientPlayer.class.getDeclaredField("spellCastAnimation");
    }

    private static KeyframeAnimation castPose() {
        KeyframeAnimation.StateCollection right = new KeyframeAnimation.StateCollection(-5, 2, 0);
        KeyframeAnimation.StateCollection left = new KeyframeAnimation.StateCollection(5, 2, 0);
        for (KeyframeAnimation.StateCollection arm : new KeyframeAnimation.StateCollection[]{right, left}) {
            arm.pitch.addKeyFrame(0, -1.3f, Ease.LINEAR);
            arm.pitch.addKeyFrame(10, -1.6f, Ease.INOUTSINE);
            arm.pitch.addKeyFrame(20, -1.3f, Ease.INOUTSINE);
        }
        return new KeyframeAnimation(0, 20, 20, true, 0, Map.of("rightArm", right, "leftArm", left),
                Map.of("name", "\"spell_engine:cast\""));
    }
}
