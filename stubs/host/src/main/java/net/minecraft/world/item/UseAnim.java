// Stand-in for Minecraft's UseAnim (no registry serves it): the use animations of items.
package net.minecraft.world.item;

/** How an item in use is held. */
public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH
}
