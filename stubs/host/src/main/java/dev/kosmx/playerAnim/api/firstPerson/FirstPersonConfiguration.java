// Stand-in for PlayerAnimator's FirstPersonConfiguration (no registry serves it): this mod only builds the default.
package dev.kosmx.playerAnim.api.firstPerson;

/** First-person rendering options of an animation; the mod only uses the default one. */
public class FirstPersonConfiguration {
}
