// Stand-in for LeaWind Third Person's ThirdPerson (optional mod): only what this mod reflects on.
package com.github.leawind.thirdperson;

public final class ThirdPerson {
    private ThirdPerson() {}

    /** The mod is enabled (the stand-in has no config to turn it off). */
    public static boolean isAvailable() {
        return true;
    }
}
