// Stand-in for Minecraft's Abilities (no registry serves it): only what this mod and the start use.
package net.minecraft.world.entity.player;

/** A player's abilities. */
public class Abilities {
    /** Flying (creative/spectator). */
    public boolean f_35935_;
}
