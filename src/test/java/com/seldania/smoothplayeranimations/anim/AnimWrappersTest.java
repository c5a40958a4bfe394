/*
 * Exercises each layer wrapper on its own, over a probe layer or a keyframe player: the part mask
 * with its position and crouch options, yielding parts, mirroring across X, item-bone subtraction,
 * additive arm overrides with fade, and the aim follow read from a test player. Each case feeds a
 * known incoming vector and compares all components exactly. A pass-through therefore shows up as
 * BELOW, and the inner layer's own value shows up as OWN.
 */
package com.seldania.smoothplayeranimations.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seldania.smoothplayeranimations.Fixtures;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;

class AnimWrappersTest {

    /**
     * IN is the incoming value every sample starts from; BELOW is IN as a list, so a result equal
     * to it means the wrapper handed the incoming value through, and OWN is what the probe answers
     * for a keyed part.
     */
    private static final Vec3f IN = new Vec3f(0.25f, 3f, 0.5f);
    private static final List<Float> BELOW = List.of(0.25f, 3f, 0.5f);
    private static final List<Float> OWN = List.of(1f, 2f, 3f);

    /** Answers {@link #OWN} for the parts in {@code keyed}, the incoming value for the rest. */
    private static IAnimation probe(Set<String> keyed) {
        // A layer with no ticking or setup whose answer depends only on whether the part is keyed,
        // so each wrapper's routing can be read off the result.
        return new IAnimation() {
            public boolean isActive() { return true; }
            public void tick() {}
            public void setupAnim(float tickDelta) {}
            public Vec3f get3DTransform(String name, TransformType type, float d, Vec3f v) {
                return keyed.contains(name) ? new Vec3f(1f, 2f, 3f) : v;
            }
        };
    }

    /**
     * Keys both arms, rightItem, torso, head and body, but no legs and no leftItem.
     */
    private static final IAnimation ALL = probe(Set.of("rightArm", "leftArm", "rightItem", "torso", "head", "body"));

    /**
     * Flattens the result to a List<Float> so assertEquals compares all three components exactly
     * with no tolerance; expected values must be exact floats, such as 0.25 + 0.25.
     */
    private static List<Float> at(IAnimation a, String part, TransformType type, Vec3f in) {
        Vec3f v = a.get3DTransform(part, type, 0f, in);
        return List.of(v.getX(), v.getY(), v.getZ());
    }

    private static List<Float> at(IAnimation a, String part, TransformType type) {
        return at(a, part, type, IN);
    }

    @Test
    void maskDrivesOnlyAllowedPartsAndCanLeavePositionsBelow() {
        // The mask is given as right_arm yet drives rightArm, and crouch compensation is switched
        // on unconditionally here.
        IAnimation plain = new PartMaskAnimation(ALL, Set.of("right_arm", "torso"))
                .armCrouchCompensation(() -> true);
        assertEquals(OWN, at(plain, "rightArm", TransformType.ROTATION));
        assertEquals(BELOW, at(plain, "head", TransformType.ROTATION));
        // A crouching arm outside the mask is raised to the crouch pivot, never lowered.
        assertEquals(List.of(0.25f, 5.2f, 0.5f), at(plain, "leftArm", TransformType.POSITION));
        // Worked: the pivot height here is 5.2, so an incoming y of 3 is raised to 5.2, while 6 is
        // already above it and comes back as is, with x and z untouched.
        assertEquals(List.of(0f, 6f, 0f), at(plain, "leftArm", TransformType.POSITION, new Vec3f(0f, 6f, 0f)));
        assertEquals(OWN, at(plain, "rightArm", TransformType.POSITION));

        // The third argument hands the arms' positions to the layer below while their rotations
        // stay with this layer; rightItem is not affected and keeps its own position.
        IAnimation below = new PartMaskAnimation(ALL, Set.of("rightArm", "rightItem", "torso"), true);
        assertEquals(BELOW, at(below, "rightArm", TransformType.POSITION));
        assertEquals(OWN, at(below, "rightArm", TransformType.ROTATION));
        assertEquals(OWN, at(below, "rightItem", TransformType.POSITION));
        // The fourth argument narrows that to the listed parts: only torso leaves its position
        // below, and rightArm now keeps OWN.
        IAnimation some = new PartMaskAnimation(ALL, Set.of("rightArm", "torso"), true, Set.of("torso"));
        assertEquals(OWN, at(some, "rightArm", TransformType.POSITION));
        assertEquals(BELOW, at(some, "torso", TransformType.POSITION));
    }

    @Test
    void yieldedPartsKeepRotationsFromBelowAndArmsKeepThisLayersPosition() {
        boolean[] displacing = {false};
        // The predicate marks head and rightArm as yielding but not torso; yielding parts pass
        // rotation and bend from below, and the supplier is read on each call, so flipping the
        // array changes later results.
        IAnimation m = new PartMaskAnimation(ALL, Set.of("head", "rightArm", "torso"), false, null,
                n -> !n.equals("torso")).yieldPositionWhenDisplacing(() -> displacing[0]);
        assertEquals(BELOW, at(m, "head", TransformType.ROTATION));
        assertEquals(BELOW, at(m, "rightArm", TransformType.BEND));
        assertEquals(OWN, at(m, "torso", TransformType.ROTATION));
        assertEquals(OWN, at(m, "head", TransformType.POSITION));
        // Once displacing, a yielding head also gives up its position, but the arm keeps this
        // layer's position and the non-yielding torso keeps all of its values.
        displacing[0] = true;
        assertEquals(BELOW, at(m, "head", TransformType.POSITION));
        assertEquals(OWN, at(m, "rightArm", TransformType.POSITION));
        assertEquals(OWN, at(m, "torso", TransformType.POSITION));
    }

    @Test
    void mirrorFeedsEachSideTheOthersKeyedPartFlippedAcrossX() {
        // The clip keys only rightArm and body, which tells the mirror which parts have a keyed
        // counterpart.
        KeyframeAnimation clip = new KeyframeAnimation(0, 10, 10, true, 0,
                Map.of("rightArm", new KeyframeAnimation.StateCollection(-5f, 2f, 0f),
                        "body", new KeyframeAnimation.StateCollection(0f, 0f, 0f)), Map.of());
        IAnimation m = new MirrorAnimation(ALL, clip);
        // Rotation is flipped as (x, -y, -z) and position as (-x, y, z), while bend passes
        // unchanged; body, a centre part, is flipped in place.
        assertEquals(List.of(1f, -2f, -3f), at(m, "leftArm", TransformType.ROTATION));
        assertEquals(List.of(-1f, 2f, 3f), at(m, "leftArm", TransformType.POSITION));
        assertEquals(OWN, at(m, "leftArm", TransformType.BEND));
        assertEquals(List.of(1f, -2f, -3f), at(m, "body", TransformType.ROTATION));
        // The clip keys no left arm, so the right arm keeps what comes from below.
        assertEquals(BELOW, at(m, "rightArm", TransformType.ROTATION));
        // What a keyed part's clip leaves of the incoming value comes back unflipped.
        KeyframeAnimation.StateCollection pitch = new KeyframeAnimation.StateCollection(-5f, 2f, 0f);
        pitch.pitch.addKeyFrame(0, 1f, Ease.LINEAR);
        KeyframeAnimation pitchOnly = new KeyframeAnimation(0, 10, 10, true, 0, Map.of("rightArm", pitch), Map.of());
        IAnimation keyed = new MirrorAnimation(new KeyframeAnimationPlayer(pitchOnly), pitchOnly);
        // Only the pitch 1 comes from the clip; yaw 3 and roll 0.5 are IN's own values and stay
        // unnegated, and because no position axis is keyed the position is IN.
        assertEquals(List.of(1f, 3f, 0.5f), at(keyed, "leftArm", TransformType.ROTATION));
        assertEquals(BELOW, at(keyed, "leftArm", TransformType.POSITION));
    }

    @Test
    void itemBonesTakeEachKeyedAxisOffTheSameAxis() {
        KeyframeAnimation.StateCollection item = new KeyframeAnimation.StateCollection(0f, 0f, 0f);
        item.yaw.addKeyFrame(0, 0.5f, Ease.LINEAR);
        item.z.addKeyFrame(0, 2f, Ease.LINEAR);
        KeyframeAnimation clip = new KeyframeAnimation(0, 10, 10, true, 0, Map.of("rightItem", item), Map.of());
        IAnimation items = new KosmxItemRotation(new KeyframeAnimationPlayer(clip), clip);
        // Keyed axes are subtracted from the incoming value: yaw 3 - 0.5 = 2.5 and z 0.5 - 2 =
        // -1.5, while unkeyed axes stay as in IN.
        assertEquals(List.of(0.25f, 2.5f, 0.5f), at(items, "rightItem", TransformType.ROTATION));
        assertEquals(List.of(0.25f, 3f, -1.5f), at(items, "rightItem", TransformType.POSITION));
    }

    @Test
    void additiveOverridesOnlyTheKeyedArmAxesAndAddsTheRest() {
        KeyframeAnimation.StateCollection arm = new KeyframeAnimation.StateCollection(-5f, 2f, 0f);
        arm.pitch.addKeyFrame(0, 1f, Ease.LINEAR);
        arm.bend.addKeyFrame(0, 0.5f, Ease.LINEAR);
        KeyframeAnimation.StateCollection head = new KeyframeAnimation.StateCollection(0f, 0f, 0f);
        head.pitch.addKeyFrame(0, 0.25f, Ease.LINEAR);
        KeyframeAnimation clip = new KeyframeAnimation(0, 10, 10, true, 0, Map.of("rightArm", arm, "head", head), Map.of());

        // With ARMS, an arm's keyed axes replace the incoming ones, while parts outside the group
        // add the clip to what comes from below.
        IAnimation add = new AdditiveAnimation(new KeyframeAnimationPlayer(clip), clip, BoneGroups.ARMS, false, 0f);
        // Pitch 1 replaces 0.25, the unkeyed yaw and roll stay 3 and 0.5, and the first bend
        // component becomes the keyed 0.5.
        assertEquals(List.of(1f, 3f, 0.5f), at(add, "rightArm", TransformType.ROTATION));
        assertEquals(List.of(0.5f, 3f, 0.5f), at(add, "rightArm", TransformType.BEND));
        // The head lies outside ARMS, so its pitch is added: 0.25 + 0.25 = 0.5.
        assertEquals(List.of(0.5f, 3f, 0.5f), at(add, "head", TransformType.ROTATION));
        assertEquals(BELOW, at(add, "leftArm", TransformType.ROTATION));

        // With the mirror inside and the mirror flag set, the arm override lands on leftArm, and
        // rightArm, which the mirrored clip does not key, passes through.
        IAnimation mirrored = new AdditiveAnimation(new MirrorAnimation(new KeyframeAnimationPlayer(clip), clip), clip,
                BoneGroups.ARMS, true, 0f);
        assertEquals(List.of(1f, 3f, 0.5f), at(mirrored, "leftArm", TransformType.ROTATION));
        assertEquals(BELOW, at(mirrored, "rightArm", TransformType.ROTATION));
        // An attack fade starts from the incoming pose on its first sample.
        IAnimation attack = new AdditiveAnimation(new KeyframeAnimationPlayer(clip), clip, BoneGroups.ARMS, false, 4f);
        // With fade 0 the same call gave (1, 3, 0.5) above; with 4 the untouched IN comes back
        // before any tick.
        assertEquals(BELOW, at(attack, "rightArm", TransformType.ROTATION));
    }

    @Test
    void aimFollowClampsAndTheMirroredLeftArmAimsLikeTheRightOne() {
        LocalPlayer p = Fixtures.player();
        p.m_146926_(80f);
        p.m_146922_(30f);
        // Both wrappers wrap a probe that keys nothing, so every rotation they return is their
        // own.
        IAnimation none = probe(Set.of());
        AimFollowAnimation right = new AimFollowAnimation(none, p, false);
        AimFollowAnimation left = new AimFollowAnimation(none, p, true);
        right.setupAnim(1f);
        left.setupAnim(1f);
        float yaw = (float) Math.toRadians(30f);
        // The second component is exactly 30 degrees in radians and the first is 1.13; the left
        // arm with mirroring on gets the same values, not a negated yaw, and the position is
        // passed through.
        assertEquals(List.of(1.13f, yaw, 0f), at(right, "rightArm", TransformType.ROTATION, Vec3f.ZERO));
        assertEquals(List.of(1.13f, yaw, 0f), at(left, "leftArm", TransformType.ROTATION, Vec3f.ZERO));
        assertEquals(BELOW, at(right, "rightArm", TransformType.POSITION));
    }
}
