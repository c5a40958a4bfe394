// Stand-in for Minecraft's InteractionHand (no registry serves it): only what this mod and the start use.
package net.minecraft.world;

/** The hand holding or using an item. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
