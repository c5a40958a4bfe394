/*
 * Checks small pure helpers behind the CEM animation. CemMath wraps angles and ramps a weight,
 * AirPhase picks the takeoff leg and tells rising from falling, CemMove splits world motion into
 * forward and sideways parts by yaw, and HeadLookComposition combines head-look offsets on one
 * axis.
 */
package com.seldania.smoothplayeranimations.cem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CemRulesTest {

    @Test
    void wrapAndRampStayInRange() {
        assertEquals(-170f, CemMath.wrap180(190f));
        assertEquals(170f, CemMath.wrap180(-190f));
        // 540 lands exactly on the boundary and comes out as -180, so the wrapped range holds -180
        // but not 180.
        assertEquals(-180f, CemMath.wrap180(540f));
        // Rising by rate times step: 0.25 + 5 * 0.05 = 0.5.
        assertEquals(0.5f, CemMath.ramp(0.25f, true, 5f, 0.05f));
        // 0.9 + 0.25 = 1.15 is clamped to 1.
        assertEquals(1f, CemMath.ramp(0.9f, true, 5f, 0.05f));
        // With the flag false the value falls instead: 0.1 - 0.25 is clamped to 0.
        assertEquals(0f, CemMath.ramp(0.1f, false, 5f, 0.05f));
    }

    @Test
    void takeoffLegAlternatesOnQuickHopsElseFollowsTheStride() {
        // These are the times at which t * 0.58 reaches π/2 and 3π/2.
        float quarter = (float) (Math.PI / 2 / 0.58), threeQuarters = 3 * quarter;
        assertTrue(AirPhase.takeoffPlantRight(false, true, 0.1f, threeQuarters));
        assertFalse(AirPhase.takeoffPlantRight(true, true, 0.1f, quarter));
        assertTrue(AirPhase.takeoffPlantRight(false, true, 1f, quarter));
        assertFalse(AirPhase.takeoffPlantRight(true, false, 0.1f, threeQuarters));
        // Rising needs the first flag false and a positive second value, and a value of 0 counts
        // as not rising.
        assertTrue(AirPhase.isRising(false, 0.1f));
        assertFalse(AirPhase.isRising(true, 0.1f) || AirPhase.isRising(false, 0f));
    }

    @Test
    void movementSplitsByFacingAndHeadAxisYieldsToCameraMods() {
        float[] out = new float[2];
        // Yaw 90 faces -x: moving -x is forward, moving +z is to the left.
        CemMove.project(-0.2, 0, 90f, out);
        assertEquals(0.2f, out[0], 1e-6f);
        assertEquals(0f, out[1], 1e-6f);
        CemMove.project(0, 0.3, 90f, out);
        assertEquals(0.3f, out[1], 1e-6f);
        // Without the flag the two offsets add up (0.5 + 0.2 = 0.7). With it, the 9 passes through
        // unchanged.
        assertEquals(0.7f, HeadLookComposition.axis(false, 9f, 0.5f, 0.2f), 1e-6f);
        assertEquals(9f, HeadLookComposition.axis(true, 9f, 0.5f, 0.2f));
    }
}
