/*
 * Walks one snapshot through the AIR and BOUNCE rules of LocomotionRules.build(), changing one or
 * two fields between assertions.
 */
package com.seldania.smoothplayeranimations.state.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seldania.smoothplayeranimations.state.PlayerSnapshot;

import org.junit.jupiter.api.Test;

class LocomotionRulesTest {

    @Test
    void edgeStepsUseTheTrailingFootHighFallsSkipThemAndLateFallsGoLong() {
        StateSelector sel = LocomotionRules.build();
        PlayerSnapshot s = new PlayerSnapshot();
        s.steppedOffThisAir = true;
        s.descending = true;
        s.leftFootLead = true;
        // With the left foot leading, the expected step-down is the right one, and with the right
        // foot leading it is the left one.
        assertEquals(LocomotionState.STEP_DOWN_RIGHT, sel.select(Environment.AIR, s));
        s.leftFootLead = false;
        assertEquals(LocomotionState.STEP_DOWN_LEFT, sel.select(Environment.AIR, s));
        // Still rising past 3 blocks: no step-down and not yet the long fall.
        s.fallDistance = 3.5f;
        s.velocityY = 0.1;
        assertEquals(LocomotionState.FALL_SECOND, sel.select(Environment.AIR, s));
        // Only once reachedFallingHeight is set and descentTicks is large does the same rising
        // snapshot move on to FALLING_LONG.
        s.reachedFallingHeight = true;
        s.descentTicks = 1000;
        assertEquals(LocomotionState.FALLING_LONG, sel.select(Environment.AIR, s));

        // The snapshot from the AIR cases, with velocityY 0.1, expects BOUNCE_JUMP under BOUNCE.
        assertEquals(LocomotionState.BOUNCE_JUMP, sel.select(Environment.BOUNCE, s));
        // A velocityY of exactly zero already counts as not rising and gives BOUNCE_FALL.
        s.velocityY = 0.0;
        assertEquals(LocomotionState.BOUNCE_FALL, sel.select(Environment.BOUNCE, s));
    }
}
