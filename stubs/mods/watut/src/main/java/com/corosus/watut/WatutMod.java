// Stand-in for WATUT's WatutMod (optional mod, no registry serves it): only what this mod reflects on.
package com.corosus.watut;

public final class WatutMod {
    private static final PlayerStatusManagerClient CLIENT = new PlayerStatusManagerClient();

    private WatutMod() {}

    public static PlayerStatusManagerClient getPlayerStatusManagerClient() {
        return CLIENT;
    }
}
