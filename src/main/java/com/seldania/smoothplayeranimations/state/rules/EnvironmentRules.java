package com.seldania.smoothplayeranimations.state.rules;

import com.seldania.smoothplayeranimations.state.PlayerSnapshot;

/** Which environment a snapshot is in. */
public final class EnvironmentRules {

    private EnvironmentRules() {}

    /**
     * The first that applies: riding, gliding, water (swimming, or in water and off the ground or
     * under it), climbing off the ground, a slime bounce, then air. Flying, a flat slime hop and
     * the short grace after leaving water or a climbable count as ground.
     */
    public static Environment classify(PlayerSnapshot s) {
        if (s.isPassenger) return Environment.RIDING;
        if (s.fallFlying) return Environment.ELYTRA;
        if (s.swimming || s.inWaterOrBubble && (!s.onGround || s.submerged)) return Environment.WATER;
        if (s.climbing && !s.onGround) return Environment.CLIMB;
        if (s.passiveBounce || s.bounceContact) return Environment.BOUNCE;
        if (!s.onGround && !s.flying && !s.slimeFlatGround && !s.recentlyLeftClingEnv) return Environment.AIR;
        return Environment.GROUND;
    }
}
