// Stand-in for ParCool's player animator (optional mod): only what this mod reflects on, plus state a scenario sets.
package com.alrex.parcool.client.animation.system;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** The ParCool move a player is animating (vault, wall run, ...), or none. */
public final class PlayerAnimator {
    private static final Map<UUID, PlayerAnimator> PLAYERS = new HashMap<>();
    private String animation;

    static PlayerAnimator of(UUID player) {
        return PLAYERS.computeIfAbsent(player, id -> new PlayerAnimator());
    }

    public boolean isIdle() {
        return animation == null;
    }

    /** Scenario: {@code player} starts animating a ParCool move ({@code none}: stops). */
    public static void play(Entity player, String move) {
        of(player.m_20148_()).animation = move.equals("none") ? null : move;
    }
}
