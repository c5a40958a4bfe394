package com.seldania.smoothplayeranimations.anim;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import java.util.List;

/** Builds the smoothed variant of a clip, played while {@code general.smoothInterpolation} is on. */
public final class AnimationSmoothing {

    private AnimationSmoothing() {}

    /**
     * A copy whose linear keyframes ease in and out where the motion turns or rests and stay
     * linear where it passes straight through, so no corner is left and no run is braked. Other
     * eases are kept as authored; the clip passed in is not touched.
     */
    public static KeyframeAnimation optimize(KeyframeAnimation clip) {
        KeyframeAnimation smooth = clip.copy();
        for (KeyframeAnimation.StateCollection part : smooth.getBodyParts().values()) {
            for (KeyframeAnimation.State axis : List.of(part.x, part.y, part.z, part.pitch, part.yaw,
                    part.roll, part.bend, part.bendDirection)) {
                smooth(axis.keyFrames);
            }
        }
        return smooth;
    }

    /** A keyframe's ease shapes the segment arriving at it, so it is chosen from both ends. */
    private static void smooth(List<KeyframeAnimation.KeyFrame> frames) {
        boolean startStill = true;
        for (int i = 0; i < frames.size(); i++) {
            KeyframeAnimation.KeyFrame f = frames.get(i);
            boolean endStill = !passesThrough(frames, i);
            if (f.ease() == Ease.LINEAR) {
                Ease ease = startStill ? (endStill ? Ease.INOUTSINE : Ease.INSINE)
                        : (endStill ? Ease.OUTSINE : Ease.LINEAR);
                frames.set(i, new KeyframeAnimation.KeyFrame(f.tick(), f.value(), ease));
            }
            startStill = endStill;
        }
    }

    /** Whether the motion keeps its direction through keyframe {@code i}; ends and turns don't. */
    private static boolean passesThrough(List<KeyframeAnimation.KeyFrame> frames, int i) {
        if (i == 0 || i == frames.size() - 1) return false;
        float in = frames.get(i).value() - frames.get(i - 1).value();
        float out = frames.get(i + 1).value() - frames.get(i).value();
        return in * out > 0f;
    }
}
