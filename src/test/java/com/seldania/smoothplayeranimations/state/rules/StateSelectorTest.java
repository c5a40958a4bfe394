/*
 * Tests StateSelector on a hand-built rule set and then on the rules from LocomotionRules.build().
 * The selector is asked for a state given an environment and a snapshot.
 */
package com.seldania.smoothplayeranimations.state.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seldania.smoothplayeranimations.state.PlayerSnapshot;

import org.junit.jupiter.api.Test;

class StateSelectorTest {

    @Test
    void highestPriorityMatchWinsFirstAddedOnTiesElseFallback() {
        // The constructor argument is the fallback, returned when no rule for the asked
        // environment matches.
        StateSelector sel = new StateSelector(LocomotionState.GROUND_MOVE)
                .add(Environment.GROUND, LocomotionState.SNEAK_IDLE, 40, s -> s.sneaking)
                .add(Environment.GROUND, LocomotionState.WALK_BACK, 40, s -> s.sneaking)
                .add(Environment.GROUND, LocomotionState.CRAWL, 70, s -> s.crawling);
        PlayerSnapshot s = new PlayerSnapshot();
        assertEquals(LocomotionState.GROUND_MOVE, sel.select(Environment.GROUND, s));
        s.sneaking = true;
        assertEquals(LocomotionState.SNEAK_IDLE, sel.select(Environment.GROUND, s));
        s.crawling = true;
        assertEquals(LocomotionState.CRAWL, sel.select(Environment.GROUND, s));
        // All three rules are registered under GROUND, so WATER gets the fallback even with both
        // flags set.
        assertEquals(LocomotionState.GROUND_MOVE, sel.select(Environment.WATER, s));
    }

    @Test
    void groundRulesRankCrawlOverSneakOverWalkBack() {
        StateSelector sel = LocomotionRules.build();
        PlayerSnapshot s = new PlayerSnapshot();
        s.onGround = true;
        assertEquals(LocomotionState.GROUND_MOVE, sel.select(Environment.GROUND, s));
        s.moving = true;
        s.movingBackward = true;
        assertEquals(LocomotionState.WALK_BACK, sel.select(Environment.GROUND, s));
        s.sneaking = true;
        // Sneaking while moving backward expects SNEAK_WALK over WALK_BACK.
        assertEquals(LocomotionState.SNEAK_WALK, sel.select(Environment.GROUND, s));
        s.crawling = true;
        assertEquals(LocomotionState.CRAWL, sel.select(Environment.GROUND, s));
        // The same flags under WATER expect WATER_MOVE, so the built rules key on the environment
        // and not only on the flags.
        assertEquals(LocomotionState.WATER_MOVE, sel.select(Environment.WATER, s));
    }

    @Test
    void airRulesGoJumpThenStepDownThenFallThenLongFall() {
        StateSelector sel = LocomotionRules.build();
        PlayerSnapshot s = new PlayerSnapshot();
        s.jumpedThisAir = true;
        s.jumpFootLeft = true;
        s.airTimeTicks = 3;
        assertEquals(LocomotionState.JUMP_FIRST, sel.select(Environment.AIR, s));
        s.slowJumpLatched = true;
        s.jumpFootLeft = false;
        // jumpFootLeft chooses first or second, and slowJumpLatched chooses the slow variant.
        assertEquals(LocomotionState.JUMP_SLOW_SECOND, sel.select(Environment.AIR, s));
        // Past the 14-tick jump clip (no clip loaded: the fallback length), coming down.
        s.airTimeTicks = 15;
        s.descending = true;
        s.velocityY = -0.3;
        s.jumpFootLeft = true;
        // A latched slow jump that is still descending past the jump clip expects a step-down on
        // the jump foot.
        assertEquals(LocomotionState.STEP_DOWN_LEFT, sel.select(Environment.AIR, s));
        s.slowJumpLatched = false;
        // Clearing the latch turns the same descent into FALL_FIRST.
        assertEquals(LocomotionState.FALL_FIRST, sel.select(Environment.AIR, s));
        s.fallDistance = 4f;
        // A fall distance of 4 while descending goes straight to FALLING_LONG, unlike 3.5 while
        // rising in LocomotionRulesTest.
        assertEquals(LocomotionState.FALLING_LONG, sel.select(Environment.AIR, s));
        s.slowFalling = true;
        // slowFalling outranks every other air state tested here.
        assertEquals(LocomotionState.SLOW_FALLING, sel.select(Environment.AIR, s));
    }
}
