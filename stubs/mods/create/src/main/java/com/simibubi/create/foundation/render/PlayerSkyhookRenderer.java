// Stand-in for Create's PlayerSkyhookRenderer (optional mod): what this mod reflects on, plus scenario state.
package com.simibubi.create.foundation.render;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class PlayerSkyhookRenderer {
    /** Players hanging from a skyhook (Create's server sends the list). */
    private static final Set<UUID> hangingPlayers = new HashSet<>();

    private PlayerSkyhookRenderer() {}

    /** Scenario: {@code player} grabs a skyhook or lets go. */
    public static void setHanging(Player player, boolean hanging) {
        if (hanging) hangingPlayers.add(player.m_20148_());
        else hangingPlayers.remove(player.m_20148_());
    }
}
