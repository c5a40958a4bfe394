/*
 * Answers whether a player is mid-emote by calling Emotecraft's isPlayingEmote through reflection,
 * so the code runs whether or not that mod is installed. isPlaying caches one answer per player
 * for each f_19797_ value, and query resolves the interface and method once, falling back to false
 * whenever either is missing or the call fails.
 */
package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.SmoothAnim;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;

/** Optional compatibility bridge for Emotecraft's runtime-owned full-body emote state. */
public final class EmotecraftCompat {
    private static final String PLAYER_INTERFACE =
            "io.github.kosmx.emotes.main.mixinFunctions.IPlayerEntity";
    /**
     * Weak keys, so a cached player can be collected; each entry holds the last f_19797_ value
     * queried and the answer for it.
     */
    private static final Map<AbstractClientPlayer, CachedState> CACHE = new WeakHashMap<>();
    /**
     * Set before the lookups, so a missing or incompatible Emotecraft is probed once and never
     * again.
     */
    private static boolean resolved;
    private static Class<?> playerInterface;
    private static Method isPlayingEmote;

    private EmotecraftCompat() {}

    public static boolean isPlaying(AbstractClientPlayer player) {
        CachedState cached = CACHE.computeIfAbsent(player, ignored -> new CachedState());
        // tick starts at Integer.MIN_VALUE, so a new entry queries on its first call; a second
        // call with the same f_19797_ reuses the stored answer.
        if (cached.tick != player.f_19797_) {
            cached.tick = player.f_19797_;
            cached.playing = query(player);
        }
        return cached.playing;
    }

    private static boolean query(AbstractClientPlayer player) {
        resolve();
        if (playerInterface == null || isPlayingEmote == null
                || !playerInterface.isInstance(player)) return false;
        try {
            // Only a Boolean TRUE counts; null or any other return value gives false.
            return Boolean.TRUE.equals(isPlayingEmote.invoke(player));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    private static void resolve() {
        if (resolved) return;
        resolved = true;
        try {
            // Passing false loads the class without initialising it.
            playerInterface = Class.forName(PLAYER_INTERFACE, false,
                    EmotecraftCompat.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError absent) {
            return;
        }
        try {
            isPlayingEmote = playerInterface.getMethod("isPlayingEmote");
            SmoothAnim.LOGGER.info("Emotecraft detected; full-body emote yield enabled.");
        } catch (ReflectiveOperationException incompatible) {
            // Clearing the interface makes query return false at its null check.
            playerInterface = null;
            SmoothAnim.LOGGER.warn("Emotecraft detected but isPlayingEmote() was not found; "
                    + "compatibility disabled.");
        }
    }

    private static final class CachedState {
        private int tick = Integer.MIN_VALUE;
        private boolean playing;
    }
}
