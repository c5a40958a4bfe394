// Stand-in for Sitting Plus's SittingPlusClient (optional mod): what this mod reflects on, plus scenario state.
package com.saltywater.sittingplus;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import java.util.Map;

/** The local player's sit pose. */
public final class SittingPlusClient {
    /** The playing sit pose, or null while standing. */
    private static IAnimation sitAnimationPlayer;

    private SittingPlusClient() {}

    /** Scenario: the local player sits down (the looping sit pose plays) or stands up. */
    public static void sit(boolean sitting) {
        sitAnimationPlayer = sitting ? new KeyframeAnimationPlayer(sitPose()) : null;
    }

    /** Both legs forward, held. */
    private static KeyframeAnimation sitPose() {
        KeyframeAnimation.StateCollection right = new KeyframeAnimation.StateCollection(-1.9f, 12, 0);
        KeyframeAnimation.StateCollection left = new KeyframeAnimation.StateCollection(1.9f, 12, 0);
        right.pitch.addKeyFrame(0, -1.4f, Ease.LINEAR);
        left.pitch.addKeyFrame(0, -1.4f, Ease.LINEAR);
        return new KeyframeAnimation(0, 1, 1, true, 0, Map.of("rightLeg", right, "leftLeg", left),
                Map.of("name", "\"sittingplus:sit\""));
    }
}
