package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.Platform;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Compatibility with the third-person camera mod ({@code leawind_third_person}). Its API is
 * looked up by reflection, so the mod is an optional dependency.
 */
public final class LeaWindCompat {

    public static final boolean PRESENT = Platform.isModLoaded("leawind_third_person");

    private static final String TP = "com.github.leawind.thirdperson.ThirdPerson";
    private static final String STATUS = "com.github.leawind.thirdperson.ThirdPersonStatus";

    private static boolean resolved;
    private static Method availableM;
    private static Method renderingM;

    private LeaWindCompat() {}

    /**
     * True while the mod is available and its third-person camera is rendering the local player.
     * Any reflection failure counts as inactive.
     */
    public static boolean isActiveFor(AbstractClientPlayer player) {
        // Only the local player can be under this mod's camera. Other players, and an absent mod,
        // return false before any reflection runs.
        if (!PRESENT || player != Minecraft.m_91087_().f_91074_) return false;
        resolve();
        try {
            // Both methods must have been found. A failing invoke, or a null result on unboxing,
            // is caught below and counts as inactive.
            return availableM != null && renderingM != null
                    && (Boolean) availableM.invoke(null) && (Boolean) renderingM.invoke(null);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Looks up the mod's status methods once; leaves them null if they cannot be found. */
    private static synchronized void resolve() {
        if (resolved) return;
        // Set before the lookup, so a failed lookup is not retried on every frame.
        resolved = true;
        try {
            availableM = Class.forName(TP).getMethod("isAvailable");
            renderingM = Class.forName(STATUS).getMethod("isRenderingInThirdPerson");
        } catch (Throwable t) {
            // Cleared together, so one found method is never used without the other.
            availableM = null;
            renderingM = null;
        }
    }

    /**
     * Whether another camera mod (this one or BetterThirdPerson) currently controls the player's
     * orientation.
     */
    public static boolean ownsYaw(AbstractClientPlayer player) {
        return isActiveFor(player) || BetterThirdPersonCompat.isActiveFor(player);
    }

    /**
     * Zeroes the look-at and root rotation variables (head_yaw, head_pitch, rot_x and
     * root.rx/ry/rz) in the given context.
     */
    public static void suppressLookVars(EvalContext ctx) {
        ctx.set("head_yaw", 0f); ctx.set("head_pitch", 0f); ctx.set("rot_x", 0f);
        ctx.set("root.rx", 0f); ctx.set("root.ry", 0f); ctx.set("root.rz", 0f);
    }
}
