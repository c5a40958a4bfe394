// Stand-in for Better Third Person's main class (optional mod, no registry serves it): only what this mod reflects on.
package io.socol.betterthirdperson;

import io.socol.betterthirdperson.api.CustomCameraManager;

public final class BetterThirdPerson {
    private static final CustomCameraManager CAMERA_MANAGER = new CustomCameraManager();

    private BetterThirdPerson() {}

    public static CustomCameraManager getCameraManager() {
        return CAMERA_MANAGER;
    }
}
