// Stand-in for PlayerAnimator's PlayerAnimationRegistry (no registry serves it): only what this mod uses.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonParser;

/** Helpers around loaded clips. */
public final class PlayerAnimationRegistry {
    private PlayerAnimationRegistry() {}

    /** The text of a clip name stored as a JSON string literal ({@code "\"idle\""} gives {@code idle}). */
    public static String serializeTextToString(String json) {
        return JsonParser.parseString(json).getAsString();
    }
}
