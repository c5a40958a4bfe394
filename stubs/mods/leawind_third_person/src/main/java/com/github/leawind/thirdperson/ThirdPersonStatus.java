// Stand-in for LeaWind Third Person's ThirdPersonStatus (optional mod): what this mod reflects on, plus scenario state.
package com.github.leawind.thirdperson;

public final class ThirdPersonStatus {
    private static boolean rendering;

    private ThirdPersonStatus() {}

    /** The mod's third-person camera is rendering the local player. */
    public static boolean isRenderingInThirdPerson() {
        return rendering;
    }

    /** Scenario: the player switches the mod's third-person camera on or off. */
    public static void setRenderingInThirdPerson(boolean on) {
        rendering = on;
    }
}
