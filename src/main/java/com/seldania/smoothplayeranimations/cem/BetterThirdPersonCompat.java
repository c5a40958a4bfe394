package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.Platform;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Compatibility with the Better Third Person camera mod ({@code betterthirdperson}), looked up by
 * reflection so the mod stays optional.
 */
public final class BetterThirdPersonCompat {

    private static final boolean PRESENT = Platform.isModLoaded("betterthirdperson");

    private static final String MAIN = "io.socol.betterthirdperson.BetterThirdPerson";

    private static boolean resolved;
    private static Method cameraManagerM;
    private static Method customCameraM;

    private BetterThirdPersonCompat() {}

    /**
     * True while the mod's free third-person camera is on for the local player, so it owns the
     * player's yaw. Any reflection failure counts as inactive.
     */
    public static boolean isActiveFor(AbstractClientPlayer player) {
        if (!PRESENT || player != Minecraft.m_91087_().f_91074_) return false;
        resolve();
        try {
            if (cameraManagerM == null) return false;
            Object manager = cameraManagerM.invoke(null);
            return manager != null && (Boolean) customCameraM.invoke(manager);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Looks the methods up once; leaves them null if either cannot be found. */
    private static synchronized void resolve() {
        if (resolved) return;
        resolved = true;
        try {
            cameraManagerM = Class.forName(MAIN).getMethod("getCameraManager");
            customCameraM = cameraManagerM.getReturnType().getMethod("hasCustomCamera");
        } catch (Throwable t) {
            cameraManagerM = null;
            customCameraM = null;
        }
    }
}
