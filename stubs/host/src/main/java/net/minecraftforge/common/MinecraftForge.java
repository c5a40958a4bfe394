// Stand-in for Forge's MinecraftForge (no registry serves it): the game event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Forge's global handles. */
public final class MinecraftForge {
    private MinecraftForge() {}

    /** The game event bus (ticks and the like). */
    public static final IEventBus EVENT_BUS = new EventBus();
}
