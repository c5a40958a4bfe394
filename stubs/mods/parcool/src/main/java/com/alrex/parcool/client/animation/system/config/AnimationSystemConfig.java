// Stand-in for ParCool's AnimationSystemConfig (optional mod, no registry serves it): only what this mod reflects on.
package com.alrex.parcool.client.animation.system.config;

import java.util.concurrent.atomic.AtomicBoolean;

/** ParCool's client animation settings. */
public final class AnimationSystemConfig {
    private static final AnimationSystemConfig INSTANCE = new AnimationSystemConfig();

    /** ParCool animates players at all (its config's default: on). */
    public final AtomicBoolean enableAnimation = new AtomicBoolean(true);

    public static AnimationSystemConfig getInstance() {
        return INSTANCE;
    }
}
