// Stand-in for PlayerAnimator's FirstPersonMode (no registry serves it): only what this mod uses.
package dev.kosmx.playerAnim.api.firstPerson;

/** How an animation shows in first person; NONE leaves the vanilla hands. */
public enum FirstPersonMode {
    NONE
}
