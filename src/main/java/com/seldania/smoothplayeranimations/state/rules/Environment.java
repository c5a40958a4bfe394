/*
 * Lists the environments a snapshot can be classified into, with classify delegating to
 * EnvironmentRules. usesCemBase is true for AIR and GROUND, false for RIDING and BOUNCE, and
 * follows fullCoverage for the other three.
 */
package com.seldania.smoothplayeranimations.state.rules;

import com.seldania.smoothplayeranimations.state.PlayerSnapshot;

public enum Environment {
    RIDING,
    ELYTRA,
    WATER,
    CLIMB,
    AIR,
    BOUNCE,
    GROUND;

    public static Environment classify(PlayerSnapshot s) {
        return EnvironmentRules.classify(s);
    }

    public boolean borrowsGroundUpper() {
        return true;
    }

    public boolean usesCemBase(boolean fullCoverage) {
        return switch (this) {
            case AIR, GROUND -> true;
            case RIDING, BOUNCE -> false;
            case ELYTRA, WATER, CLIMB -> fullCoverage;
        };
    }
}
