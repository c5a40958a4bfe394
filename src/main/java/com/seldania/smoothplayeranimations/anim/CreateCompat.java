package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Optional Create hook: tells whether a player is hanging from a skyhook.
 *
 * <p>Create keeps the ids of hanging players in a static set. This class looks that field up once by
 * reflection and caches it; if Create is absent or the field is missing, it simply reports false.
 */
public final class CreateCompat {
    private static final boolean PRESENT = Platform.isModLoaded("create");
    private static boolean resolved;
    private static Field hangingPlayers;

    private CreateCompat() {
    }

    public static boolean isHanging(AbstractClientPlayer player) {
        // A null player, or Create being absent, reports false without any reflection.
        if (!PRESENT || player == null) return false;
        resolve();
        if (hangingPlayers == null) return false;
        try {
            Object raw = hangingPlayers.get(null);
            // A value that is not a Set, including null, reports false; membership is tested with
            // m_20148_().
            return raw instanceof Set<?> riders
                    && riders.contains(player.m_20148_());
        } catch (Throwable ignored) {
            // Any failure while reading the field reports false instead of propagating.
            return false;
        }
    }

    private static void resolve() {
        if (resolved) return;
        // Marked resolved first, so the lookup is attempted only once, even if it fails.
        resolved = true;
        try {
            Class<?> type = Class.forName("com.simibubi.create.foundation.render.PlayerSkyhookRenderer");
            Field field = type.getDeclaredField("hangingPlayers");
            // A non-static field or a non-Set type leaves hangingPlayers null, so isHanging
            // reports false.
            if (!Modifier.isStatic(field.getModifiers())
                    || !Set.class.isAssignableFrom(field.getType())) return;
            // The field is a declared field that may not be public, so access is forced before it
            // is cached.
            field.setAccessible(true);
            hangingPlayers = field;
        } catch (Throwable ignored) {
            // No usable field: isHanging always reports false.
            hangingPlayers = null;
        }
    }
}
