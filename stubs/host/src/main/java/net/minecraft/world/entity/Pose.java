// Stand-in for Minecraft's Pose (no registry serves it): only the poses this mod and the start use.
package net.minecraft.world.entity;

/** An entity's body pose. */
public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, CROUCHING
}
