/*
 * Tests keyframe sampling in ClipSet and in HybridRig, which also runs variables, controls and
 * expression keys. A clip adds into an accumulator that holds six floats per part, rotation first
 * and then position. Rotations are converted to radians and every value is scaled by the layer
 * weight. Looping clips wrap time, and one-shot clips hold their end keys.
 */
package com.seldania.smoothplayeranimations.cem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClipSetTest {

    /**
     * Degrees-to-radians factor for comparing sampled rotations.
     */
    private static final float D = (float) Math.PI / 180f;

    /**
     * Samples into a fresh zeroed accumulator, so each result shows only this one clip.
     */
    private static float[] sample(ClipSet.Clip clip, float t, float w) {
        float[] acc = new float[ClipSet.PARTS.length * 6];
        clip.add(t, w, acc);
        return acc;
    }

    @Test
    void samplesLinearlyWrapsLoopsAndHoldsOneShotEnds() {
        ClipSet set = new ClipSet(JsonParser.parseString("{\"animations\":{"
                + "\"walk\":{\"loop\":true,\"animation_length\":1,\"bones\":{\"rightLeg\":{\"rotation\":"
                + "{\"0\":[-20,0,0],\"0.5\":[20,0,0],\"1\":[-20,0,0]}},\"hand\":{\"rotation\":[9,9,9]}}},"
                + "\"land\":{\"bones\":{\"torso\":{\"position\":{\"0.2\":[0,2,0],\"0.6\":[0,0,4]}}}}}}").getAsJsonObject());
        ClipSet.Clip walk = set.get("walk"), land = set.get("land");
        // size counts clips, not bones.
        assertEquals(2, set.size());
        // rightLeg is part 4: rotation x at slot 24, in radians, weighted.
        assertEquals(0f, sample(walk, 0.25f, 1f)[24], 1e-6f);
        // Time 0.375 is three quarters of the way from 0 to 0.5: -20 + 0.75 * 40 = 10 degrees.
        assertEquals(10f * D, sample(walk, 0.375f, 1f)[24], 1e-6f);
        // With a length of 1 the loop wraps 1.375 back to 0.375.
        assertEquals(10f * D, sample(walk, 1.375f, 1f)[24], 1e-6f);
        // A weight of 0.5 halves the 10 degrees to 5.
        assertEquals(5f * D, sample(walk, 0.375f, 0.5f)[24], 1e-6f);
        // No length given: the last key (0.6). Before the first key and past the last the ends hold.
        assertEquals(0.6f, land.length);
        assertArrayEquals(new float[]{0, 2, 0}, slice(sample(land, 0f, 1f), 3), 1e-6f);
        // Time 0.4 is halfway from the key at 0.2 to the key at 0.6: (0,2,0) to (0,0,4) gives
        // (0,1,2).
        assertArrayEquals(new float[]{0, 1, 2}, slice(sample(land, 0.4f, 1f), 3), 1e-6f);
        assertArrayEquals(new float[]{0, 0, 4}, slice(sample(land, 5f, 1f), 3), 1e-6f);
        // Adds into what acc already holds.
        float[] acc = sample(land, 5f, 1f);
        land.add(5f, 1f, acc);
        // Position z of part 0 is 4 + 4 = 8.
        assertEquals(8f, acc[5]);
        // A clip name that is not in the set returns null.
        assertEquals(null, set.get("run"));
    }

    private static float[] slice(float[] a, int from) {
        return new float[]{a[from], a[from + 1], a[from + 2]};
    }

    @Test
    void rigRunsVariablesInOrderExpressionsAtAnimTimeAndControls() {
        // variable.b refers to v.a, so variables run in the order they are listed, and the two
        // prefixes share one store.
        HybridRig rig = new HybridRig(JsonParser.parseString("{"
                + "\"variables\":{\"v.a\":\"vertical_speed * 2\",\"variable.b\":\"v.a + 1\"},"
                + "\"controls\":{\"strideRate\":2.5},"
                + "\"animations\":{\"bob\":{\"loop\":true,\"animation_length\":2,\"bones\":{\"head\":"
                + "{\"rotation\":[\"q.anim_time * 10\",\"v.b\",0]}}}}}").getAsJsonObject());
        EvalContext c = new EvalContext();
        c.set("vertical_speed", 1f);
        rig.evalVars(c);
        // vertical_speed 1 gives v.a = 2, then v.b = 2 + 1 = 3, which is read back under the short
        // prefix.
        assertEquals(3f, c.get("v.b"));
        // ctrl returns the control from the JSON when it exists and the given default when it does
        // not.
        assertEquals(2.5f, rig.ctrl("strideRate", 1.6f));
        assertEquals(4f, rig.ctrl("leanClamp", 4f));
        float[] acc = new float[HybridRig.PARTS.length * 6];
        // A leftover value in a slot that no clip touches shows whether pose clears the
        // accumulator first.
        acc[0] = 99f;
        HybridRig.Clip bob = rig.clip("bob");
        // Both layers use the same looping clip, and pose sums them.
        rig.pose(List.of(new HybridRig.Layer(bob, 2.5f, 1f), new HybridRig.Layer(bob, 0.5f, 1f)), c, acc);
        // Looped time 0.5 both times: 2 * 5 degrees on x, 2 * 3 degrees on y; the old 99 is cleared.
        assertEquals(0f, acc[0]);
        // The head's rotation starts at slot 6, one part past slot 0.
        assertEquals(10f * D, acc[6], 1e-6f);
        assertEquals(6f * D, acc[7], 1e-6f);
    }
}
