// Stand-in for Forge's IEventBus (no registry serves it): only what this mod and the start use.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Dispatches posted events to the listeners of their type. */
public interface IEventBus {
    /** Adds a listener for the event type its lambda takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs every listener whose type the event is, in registration order; true when cancelled (never here). */
    boolean post(Event event);
}
