/*
 * Checks the additive chain on two hand-built clips. An arm's keyed position must add only its
 * difference from rest, carry over mirrored to the other arm, and fade across the blend-out.
 * AnimationSmoothing.optimize must choose eases from the shape of a channel's run while keeping
 * authored ones.
 */
package com.seldania.smoothplayeranimations.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AdditiveClipTest {

    /** The additive chain PlayerAnimManager builds, without the aim follow. */
    private static IAnimation additive(KeyframeAnimation clip, boolean mirror) {
        // The wrapper order matters: the keyframe player is wrapped by item rotation, then by the
        // additive position, then optionally by the mirror, so the mirror flips what both inner
        // wrappers produce; no bone group and a fade of 0 are passed.
        IAnimation src = new KosmxAdditivePosition(
                new KosmxItemRotation(new KeyframeAnimationPlayer(clip), clip), clip);
        if (mirror) src = new MirrorAnimation(src, clip);
        return new AdditiveAnimation(src, clip, null, mirror, 0f);
    }

    private static void advance(int ticks, IAnimation... anims) {
        for (int i = 0; i < ticks; i++) for (IAnimation a : anims) a.tick();
    }

    private static void assertVec(float x, float y, float z, Vec3f v) {
        assertEquals(List.of(x, y, z), List.of(v.getX(), v.getY(), v.getZ()));
    }

    @Test
    void clipPositionAddsOnlyItsOffsetFromRest() {
        // Right arm held 1 px inward (rest x -5) from tick 4 to the end at 10, blended out by 20.
        KeyframeAnimation.StateCollection arm = new KeyframeAnimation.StateCollection(-5f, 2f, 0f);
        arm.x.addKeyFrame(4, -4f, Ease.LINEAR);
        arm.x.addKeyFrame(10, -4f, Ease.LINEAR);
        KeyframeAnimation clip = new KeyframeAnimation(0, 10, 20, false, 0, Map.of("rightArm", arm), Map.of());
        IAnimation plain = additive(clip, false);
        IAnimation mirrored = additive(clip, true);
        Vec3f rightRest = new Vec3f(-5f, 2f, 0f);
        Vec3f leftRest = new Vec3f(5f, 2f, 0f);

        // Lead-in starts from rest: no offset yet, and the unkeyed y never moves.
        assertVec(-5f, 2f, 0f, plain.get3DTransform("rightArm", TransformType.POSITION, 0f, rightRest));
        advance(4, plain, mirrored);
        // At tick 4 the keyed x is -4, one more than the rest -5, so rest plus offset gives -4;
        // the mirror negates x, so the left arm's rest 5 plus -1 gives 4.
        assertVec(-4f, 2f, 0f, plain.get3DTransform("rightArm", TransformType.POSITION, 0f, rightRest));
        // Mirrored onto the left arm: also 1 px inward.
        assertVec(4f, 2f, 0f, mirrored.get3DTransform("leftArm", TransformType.POSITION, 0f, leftRest));
        // Halfway through the blend-out the offset is halved, back toward rest.
        advance(11, plain);
        // plain has now run 4 + 11 = 15 ticks, halfway from end 10 to stop 20, so the 1 px offset
        // is 0.5 and x is -5 + 0.5; mirrored is not advanced any further.
        assertVec(-4.5f, 2f, 0f, plain.get3DTransform("rightArm", TransformType.POSITION, 0f, rightRest));
    }

    @Test
    void smoothingEasesTurnsKeepsRunsAndAuthoredEases() {
        KeyframeAnimation.StateCollection arm = new KeyframeAnimation.StateCollection(-5f, 2f, 0f);
        float[] values = {0f, 1f, 2f, 0f, 1f};
        for (int i = 0; i < values.length; i++) {
            // Pitch keys every 5 ticks run 0, 1, 2, 0, 1, all LINEAR except the last, which is
            // authored OUTCUBIC.
            arm.pitch.addKeyFrame(i * 5, values[i], i == 4 ? Ease.OUTCUBIC : Ease.LINEAR);
        }
        KeyframeAnimation clip = new KeyframeAnimation(0, 20, 20, true, 0, Map.of("rightArm", arm), Map.of());
        KeyframeAnimation smooth = AnimationSmoothing.optimize(clip);
        // Expected: the key at value 1 between 0 and 2 gets INSINE, the peak at 2 OUTSINE, the
        // first key and the valley at 0 INOUTSINE, and the authored OUTCUBIC is kept.
        assertEquals(List.of(Ease.INOUTSINE, Ease.INSINE, Ease.OUTSINE, Ease.INOUTSINE, Ease.OUTCUBIC),
                smooth.getBodyParts().get("rightArm").pitch.keyFrames.stream()
                        .map(KeyframeAnimation.KeyFrame::ease).toList());
        // The source collection still holds LINEAR, so optimize must leave the keyframes of the
        // clip it was given unchanged.
        assertEquals(Ease.LINEAR, arm.pitch.keyFrames.get(1).ease());
    }
}
