// Stand-in for WATUT's PlayerStatusManagerClient (optional mod): what this mod reflects on, plus scenario state.
package com.corosus.watut;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** What every player is doing, as WATUT's clients tell each other. */
public final class PlayerStatusManagerClient {
    private final Map<UUID, PlayerStatus> statuses = new HashMap<>();

    public PlayerStatus getStatus(Player player) {
        return statuses.computeIfAbsent(player.m_20148_(), id -> new PlayerStatus());
    }

    /** Scenario: {@code player} has this screen open, this chat state, and is idle or not. */
    public static void setStatus(Player player, PlayerStatus.PlayerGuiState gui, PlayerStatus.PlayerChatState chat,
            boolean idle) {
        PlayerStatus status = WatutMod.getPlayerStatusManagerClient().getStatus(player);
        status.gui = gui;
        status.chat = chat;
        status.idle = idle;
    }
}
