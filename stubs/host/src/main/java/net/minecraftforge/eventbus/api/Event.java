// Stand-in for Forge's Event (no registry serves it): the base of posted events.
package net.minecraftforge.eventbus.api;

/** Something posted on an event bus. */
public class Event {
}
