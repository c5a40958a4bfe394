/*
 * Reports by reflection whether ParCool is animating a given client player, without a compile-time
 * dependency on ParCool. The first refresh call resolves the ParCool classes and members once; a
 * missing holder class leaves the probe off quietly, while any lookup or later call failure
 * switches it off for good through disable. refresh does the reflective work at most once per
 * distinct player.f_19797_ value and stores the answer per player. isPlaying only reads that
 * stored answer, so within a tick it is meaningful only after refresh has run for the same player.
 */
package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.SmoothAnim;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;

/** Optional, cached, fail-safe ParCool state probe; absence or bridge drift fully disables it. */
public final class ParCoolCompat {
    private static final String HOLDER = "com.alrex.parcool.client.animation.system.IPlayerAnimatorHolder";
    private static final String CONFIG = "com.alrex.parcool.client.animation.system.config.AnimationSystemConfig";

    /**
     * Weak keys let an entry go once its player object is otherwise unreachable; each entry holds
     * the last probed f_19797_ value and its result.
     */
    private static final Map<AbstractClientPlayer, CachedState> CACHE = new WeakHashMap<>();
    /**
     * Set to true before any lookup, so resolution is attempted once even when it fails.
     */
    private static boolean resolved;
    private static boolean disabled;
    private static Class<?> holderType;
    private static Method getAnimator;
    private static Method isIdle;
    private static Method getConfig;
    private static Field enableAnimation;
    private static Method getBoolean;

    private ParCoolCompat() {}

    /**
     * Returns whether the player is currently animated by ParCool, caching the result for the client
     * tick. Any unexpected reflection break permanently disables the compatibility path.
     */
    public static boolean refresh(AbstractClientPlayer player) {
        resolve();
        // A null holderType means either ParCool's holder class was not found or disable has run.
        if (disabled || holderType == null) return false;

        CachedState cached = CACHE.computeIfAbsent(player, ignored -> new CachedState());
        // A repeat call with the same f_19797_ value skips reflection; the Integer.MIN_VALUE start
        // value makes the first call for a player always probe.
        if (cached.tick == player.f_19797_) return cached.playing;

        cached.tick = player.f_19797_;
        // Reset before probing so each early return below leaves false cached for this tick.
        cached.playing = false;
        try {
            Object config = getConfig.invoke(null);
            if (config == null) return false;
            Object enabledValue = enableAnimation.get(config);
            if (enabledValue == null || !Boolean.TRUE.equals(getBoolean.invoke(enabledValue))) return false;
            if (!holderType.isInstance(player)) return false;

            Object animator = getAnimator.invoke(player);
            // A null animator keeps false; isIdle returning false means ParCool is playing.
            if (animator != null) cached.playing = !(boolean) isIdle.invoke(animator);
            return cached.playing;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException failure) {
            disable("ParCool animation probe failed; compatibility disabled.", failure);
            return false;
        }
    }

    /** Checks the value cached by {@link #refresh(AbstractClientPlayer)} within this client tick. */
    public static boolean isPlaying(AbstractClientPlayer player) {
        // Neither resolves nor probes: false when refresh never ran for this player or disable has
        // cleared the cache.
        CachedState cached = CACHE.get(player);
        return cached != null && cached.playing;
    }

    private static void resolve() {
        if (resolved) return;
        resolved = true;
        try {
            // The false flag loads the class without running its static initializer; absence
            // returns without disabling.
            holderType = Class.forName(HOLDER, false, ParCoolCompat.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError absent) {
            return;
        }

        try {
            getAnimator = holderType.getMethod("getParCoolPlayerAnimator");
            Class<?> animatorType = getAnimator.getReturnType();
            isIdle = animatorType.getMethod("isIdle");
            // Shape mismatches are thrown as NoSuchMethodException so the one catch below disables
            // the probe.
            if (isIdle.getReturnType() != boolean.class) throw new NoSuchMethodException("PlayerAnimator.isIdle() is not boolean");

            Class<?> configType = Class.forName(CONFIG, false, ParCoolCompat.class.getClassLoader());
            getConfig = configType.getMethod("getInstance");
            if (!Modifier.isStatic(getConfig.getModifiers())) {
                throw new NoSuchMethodException("AnimationSystemConfig.getInstance() is not static");
            }
            enableAnimation = configType.getField("enableAnimation");
            // get() is looked up on the field's declared type, whatever that type is.
            getBoolean = enableAnimation.getType().getMethod("get");
            SmoothAnim.LOGGER.info("ParCool detected; full-body animation yield enabled.");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException incompatible) {
            disable("ParCool detected but its animation API is incompatible; compatibility disabled.", incompatible);
        }
    }

    private static void disable(String message, Throwable failure) {
        if (!disabled) {
            disabled = true;
            // Clearing holderType makes every later refresh return false at its first check.
            holderType = null;
            CACHE.clear();
            SmoothAnim.LOGGER.warn(message, failure);
        }
    }

    private static final class CachedState {
        private int tick = Integer.MIN_VALUE;
        private boolean playing;
    }
}
