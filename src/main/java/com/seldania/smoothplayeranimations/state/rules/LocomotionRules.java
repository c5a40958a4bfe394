/*
 * Builds the StateSelector that maps an environment and a snapshot to a LocomotionState,
 * defaulting to GROUND_MOVE. Each entry pairs an environment, a state, an integer and a predicate.
 * Within AIR and GROUND the integer is larger for narrower cases, such as crawling over sneaking
 * over plain ground movement. Clip lengths from PlayerAnimManager bound the jump and fall windows.
 */
package com.seldania.smoothplayeranimations.state.rules;

import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.state.PlayerSnapshot;
import com.seldania.smoothplayeranimations.state.content.Anims;

public final class LocomotionRules {

    private LocomotionRules() {
    }

    /**
     * Length in ticks of the JUMP_FIRST clip, passing 14 as the second argument. Every jump entry
     * compares airTimeTicks against it, so jump states last only as long as the clip.
     */
    private static int jumpClipTicks() {
        return PlayerAnimManager.animationLengthTicks(Anims.JUMP_FIRST, 14);
    }

    /**
     * End tick of the FALL_FIRST clip, passing 20 as the second argument. It bounds descentTicks
     * for both fall states.
     */
    private static int fallEnd() {
        return PlayerAnimManager.animationEndTick(Anims.FALL_FIRST, 20);
    }

    /**
     * Never true once fallDistance passes 3, which is FALLING_LONG's cutoff. A latched slow jump
     * that is no longer rising uses the jump foot, and stepping off an edge uses the foot opposite
     * the lead. Example: steppedOffThisAir, leftFootLead true and wantLeft false give !true ==
     * false, which is true, so STEP_DOWN_RIGHT applies.
     */
    private static boolean stepDownFoot(PlayerSnapshot s, boolean wantLeft) {
        if (s.fallDistance > 3f) {
            return false;
        }
        if (s.slowJumpLatched && s.velocityY <= 0.0) {
            return s.jumpFootLeft == wantLeft;
        }
        if (s.steppedOffThisAir) {
            return !s.leftFootLead == wantLeft;
        }
        return false;
    }

    /**
     * The four jump entries split on slowJumpLatched and jumpFootLeft, so at most one of them
     * holds. All four require not having stepped off, not descending, and airTimeTicks within the
     * jump clip length. FALLING_LONG appears twice: once for a descent with fallDistance over 3,
     * and once as a lower entry when reachedFallingHeight is set.
     */
    public static StateSelector build() {
        // WATER, CLIMB, ELYTRA and RIDING each have one always-true entry. BOUNCE gives
        // BOUNCE_JUMP while velocityY is positive and BOUNCE_FALL otherwise. GROUND's last entry
        // always matches. Example: in AIR, falling with fallDistance 4, stepDownFoot returns false
        // while the first FALLING_LONG predicate holds.
        return new StateSelector(LocomotionState.GROUND_MOVE)
                .add(Environment.WATER, LocomotionState.WATER_MOVE, 10, s -> true)
                .add(Environment.CLIMB, LocomotionState.CLIMB_MOVE, 10, s -> true)
                .add(Environment.ELYTRA, LocomotionState.ELYTRA_MOVE, 10, s -> true)
                .add(Environment.RIDING, LocomotionState.RIDE_MOVE, 10, s -> true)

                .add(Environment.AIR, LocomotionState.SLOW_FALLING, 68,
                        s -> s.velocityY < 0.0 && s.slowFalling)
                .add(Environment.AIR, LocomotionState.JUMP_FIRST, 66,
                        s -> !s.steppedOffThisAir && !s.descending && !s.slowJumpLatched
                                && s.jumpFootLeft && s.airTimeTicks <= jumpClipTicks())
                .add(Environment.AIR, LocomotionState.JUMP_SECOND, 66,
                        s -> !s.steppedOffThisAir && !s.descending && !s.slowJumpLatched
                                && !s.jumpFootLeft && s.airTimeTicks <= jumpClipTicks())
                .add(Environment.AIR, LocomotionState.JUMP_SLOW_FIRST, 66,
                        s -> !s.steppedOffThisAir && !s.descending
                                && s.slowJumpLatched && s.jumpFootLeft
                                && s.airTimeTicks <= jumpClipTicks())
                .add(Environment.AIR, LocomotionState.JUMP_SLOW_SECOND, 66,
                        s -> !s.steppedOffThisAir && !s.descending
                                && s.slowJumpLatched && !s.jumpFootLeft
                                && s.airTimeTicks <= jumpClipTicks())
                .add(Environment.AIR, LocomotionState.FALLING_LONG, 64,
                        s -> s.velocityY <= 0.0 && s.fallDistance > 3f)
                .add(Environment.AIR, LocomotionState.STEP_DOWN_LEFT, 63,
                        s -> stepDownFoot(s, true))
                .add(Environment.AIR, LocomotionState.STEP_DOWN_RIGHT, 63,
                        s -> stepDownFoot(s, false))
                .add(Environment.AIR, LocomotionState.FALL_FIRST, 62,
                        s -> s.jumpFootLeft && (s.descentTicks <= fallEnd() || !s.reachedFallingHeight))
                .add(Environment.AIR, LocomotionState.FALL_SECOND, 62,
                        s -> !s.jumpFootLeft && (s.descentTicks <= fallEnd() || !s.reachedFallingHeight))
                .add(Environment.AIR, LocomotionState.FALLING_LONG, 60,
                        s -> s.reachedFallingHeight)

                .add(Environment.BOUNCE, LocomotionState.BOUNCE_JUMP, 12, s -> s.velocityY > 0.0)
                .add(Environment.BOUNCE, LocomotionState.BOUNCE_FALL, 10, s -> true)

                .add(Environment.GROUND, LocomotionState.CRAWL, 72, s -> s.crawling && s.moving)
                .add(Environment.GROUND, LocomotionState.CRAWL_IDLE, 70, s -> s.crawling)
                .add(Environment.GROUND, LocomotionState.SNEAK_WALK, 42, s -> s.sneaking && s.moving)
                .add(Environment.GROUND, LocomotionState.SNEAK_IDLE, 40, s -> s.sneaking)
                .add(Environment.GROUND, LocomotionState.WALK_BACK, 25, s -> s.moving && s.movingBackward)
                .add(Environment.GROUND, LocomotionState.GROUND_MOVE, 20, s -> true);
    }
}
