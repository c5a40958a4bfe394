/*
 * Checks how Environment.classify picks one environment from a PlayerSnapshot. Each case starts
 * from a grounded snapshot, applies one edit through env, and compares the result.
 */
package com.seldania.smoothplayeranimations.state.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seldania.smoothplayeranimations.state.PlayerSnapshot;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class EnvironmentRulesTest {

    /** A grounded snapshot with {@code edit} applied, classified. */
    private static Environment env(Consumer<PlayerSnapshot> edit) {
        PlayerSnapshot s = new PlayerSnapshot();
        // Grounded is the baseline, so any airborne case must clear onGround in its edit, as the
        // WATER, CLIMB, passive BOUNCE and AIR cases do.
        s.onGround = true;
        edit.accept(s);
        return Environment.classify(s);
    }

    @Test
    void firstEnvironmentThatAppliesWins() {
        assertEquals(Environment.GROUND, env(s -> {}));
        // Each case also sets the flag of an environment checked later, so the expected one must
        // win over it: riding while fall flying expects RIDING, not ELYTRA.
        assertEquals(Environment.RIDING, env(s -> { s.isPassenger = true; s.fallFlying = true; }));
        assertEquals(Environment.ELYTRA, env(s -> { s.fallFlying = true; s.swimming = true; }));
        assertEquals(Environment.WATER, env(s -> { s.swimming = true; s.climbing = true; s.onGround = false; }));
        assertEquals(Environment.CLIMB, env(s -> { s.climbing = true; s.passiveBounce = true; s.onGround = false; }));
        assertEquals(Environment.BOUNCE, env(s -> { s.passiveBounce = true; s.onGround = false; }));
        // bounceContact alone gives BOUNCE even with onGround still true, while the passiveBounce
        // case clears onGround.
        assertEquals(Environment.BOUNCE, env(s -> s.bounceContact = true));
        assertEquals(Environment.AIR, env(s -> s.onGround = false));
    }

    @Test
    void groundedOrGroundLikeCasesStayGround() {
        // Wading in shallow water and standing at a ladder's foot.
        assertEquals(Environment.GROUND, env(s -> s.inWaterOrBubble = true));
        // Adding submerged to the same wading snapshot turns GROUND into WATER.
        assertEquals(Environment.WATER, env(s -> { s.inWaterOrBubble = true; s.submerged = true; }));
        assertEquals(Environment.GROUND, env(s -> s.climbing = true));
        // Airborne, but flying, hopping flat on slime or just out of water or off a ladder.
        assertEquals(Environment.GROUND, env(s -> { s.onGround = false; s.flying = true; }));
        assertEquals(Environment.GROUND, env(s -> { s.onGround = false; s.slimeFlatGround = true; }));
        // Flying, flat slime hops and recentlyLeftClingEnv each keep an airborne player on GROUND
        // instead of AIR.
        assertEquals(Environment.GROUND, env(s -> { s.onGround = false; s.recentlyLeftClingEnv = true; }));
    }
}
