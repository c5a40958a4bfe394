package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.Platform;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Integration with Sitting Plus: reports whether the <em>local</em> player's sit-pose animation
 * is active.
 *
 * <p>Reads the private {@code SittingPlusClient.sitAnimationPlayer} via reflection (resolved once,
 * null-safe, never throws).
 */
public final class SittingPlusCompat {
    private SittingPlusCompat() {}

    private static final boolean PRESENT = Platform.isModLoaded("sittingplus");

    private static Field sitField;
    private static boolean resolved;

    /** True iff {@code player} is the local player and Sitting Plus&rsquo;s sit-pose layer is active. */
    public static boolean isSitting(AbstractClientPlayer player) {
        // Any player other than the client's f_91074_ returns false without touching reflection.
        if (!PRESENT || player != Minecraft.m_91087_().f_91074_) return false;
        try {
            Field f = field();
            if (f == null) return false;
            // Static field, so it is read with a null receiver, and its current value is read on
            // every call.
            Object v = f.get(null);
            // A null value, or one that is not an IAnimation, counts as not sitting.
            return v instanceof IAnimation anim && anim.isActive();
        } catch (Throwable t) {
            return false;
        }
    }

    private static Field field() {
        if (!resolved) {
            // Set first, so a failed lookup is cached as null and never retried.
            resolved = true;
            try {
                Class<?> c = Class.forName("com.saltywater.sittingplus.SittingPlusClient");
                Field f = c.getDeclaredField("sitAnimationPlayer");
                // The field is private and has to be opened before it can be read.
                f.setAccessible(true);
                sitField = f;
            } catch (Throwable t) {
                sitField = null;
            }
        }
        return sitField;
    }
}
