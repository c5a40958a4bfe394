// Stand-in for WATUT's PlayerStatus (optional mod, no registry serves it): only what this mod reflects on.
package com.corosus.watut;

/** One player's screen, chat and idle state. */
public final class PlayerStatus {
    /** The screen a player has open. */
    public enum PlayerGuiState { NONE, INVENTORY }

    /** Whether a player has the chat open or is typing. */
    public enum PlayerChatState { NONE, CHAT_TYPING }

    PlayerGuiState gui = PlayerGuiState.NONE;
    PlayerChatState chat = PlayerChatState.NONE;
    boolean idle;

    public PlayerGuiState getPlayerGuiState() {
        return gui;
    }

    public PlayerChatState getPlayerChatState() {
        return chat;
    }

    public boolean isIdle() {
        return idle;
    }
}
