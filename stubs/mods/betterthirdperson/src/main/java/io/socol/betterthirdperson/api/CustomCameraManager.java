// Stand-in for Better Third Person's camera manager (optional mod): what this mod reflects on, plus scenario state.
package io.socol.betterthirdperson.api;

/** The mod's free third-person camera, which turns the local player on its own while on. */
public final class CustomCameraManager {
    private static boolean customCamera;

    public boolean hasCustomCamera() {
        return customCamera;
    }

    /** Scenario: the player switches the mod's third-person camera on or off. */
    public static void setCustomCamera(boolean on) {
        customCamera = on;
    }
}
