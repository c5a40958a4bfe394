/*
 * Checks that BoneGroups.parseMask turns a comma list of part and group names into bone names. It
 * also checks how those sets steer PartMaskAnimation and the arm override in AdditiveAnimation on
 * pitch-only clips.
 */
package com.seldania.smoothplayeranimations.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BoneGroupsTest {

    /** A looping clip keying the pitch of each named part at {@code pitch}. */
    static KeyframeAnimation pitchClip(float pitch, String... parts) {
        Map<String, KeyframeAnimation.StateCollection> map = new LinkedHashMap<>();
        for (String part : parts) {
            KeyframeAnimation.StateCollection sc = new KeyframeAnimation.StateCollection(0f, 0f, 0f);
            sc.pitch.addKeyFrame(0, pitch, Ease.LINEAR);
            map.put(part, sc);
        }
        // Begins at 0, runs to 20 looping, and has a single key at tick 0, so the pitch holds
        // without any ticking.
        return new KeyframeAnimation(0, 20, 20, true, 0, map, Map.of());
    }

    @Test
    void armYieldMaskLeavesArmsAndTheirItemsToBelow() {
        // Spaces and case are ignored, body and head pass as themselves, legs expands to both legs
        // and arms to both arms plus both items; an unknown name such as tail fails the whole
        // string.
        Set<String> mask = BoneGroups.parseMask("body, legs,TORSO,head");
        assertEquals(Set.of("body", "rightLeg", "leftLeg", "torso", "head"), mask);
        assertEquals(Set.of("rightArm", "leftArm", "rightItem", "leftItem"), BoneGroups.parseMask("arms"));
        assertThrows(IllegalArgumentException.class, () -> BoneGroups.parseMask("arms,tail"));

        KeyframeAnimation clip = pitchClip(1f, "torso", "rightArm", "rightItem");
        // The mask has no arm or item parts, so those come back as the very incoming instance,
        // which assertSame checks by identity, while torso takes the clip's pitch 1.
        IAnimation masked = new PartMaskAnimation(new KeyframeAnimationPlayer(clip), mask, false);
        Vec3f in = new Vec3f(0.2f, 0f, 0f);
        assertSame(in, masked.get3DTransform("rightArm", TransformType.ROTATION, 0f, in));
        assertSame(in, masked.get3DTransform("rightItem", TransformType.ROTATION, 0f, in));
        assertEquals(1f, masked.get3DTransform("torso", TransformType.ROTATION, 0f, in).getX());
    }

    @Test
    void upperClipOverridesArmRotationButAddsOntoItemSway() {
        KeyframeAnimation clip = pitchClip(0.5f, "rightArm", "rightItem");
        // Same wrapper order as the additive chain in AdditiveClipTest, without the mirror.
        IAnimation src = new KosmxAdditivePosition(
                new KosmxItemRotation(new KeyframeAnimationPlayer(clip), clip), clip);
        IAnimation upper = new AdditiveAnimation(src, clip, BoneGroups.ARMS, false, 0f);
        // The walk swing below the arm is replaced, not added to.
        assertEquals(0.5f, upper.get3DTransform("rightArm", TransformType.ROTATION, 0f,
                new Vec3f(0.3f, 0f, 0f)).getX(), 1e-6f);
        // The lantern sway below the item survives: 0.2 plus the item channel (-0.5).
        assertEquals(-0.3f, upper.get3DTransform("rightItem", TransformType.ROTATION, 0f,
                new Vec3f(0.2f, 0f, 0f)).getX(), 1e-6f);
    }
}
