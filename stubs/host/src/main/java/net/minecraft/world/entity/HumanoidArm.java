// Stand-in for Minecraft's HumanoidArm (no registry serves it): only what this mod and the start use.
package net.minecraft.world.entity;

/** A physical arm. */
public enum HumanoidArm {
    LEFT, RIGHT
}
