// Stand-in for Forge's Dist (no registry serves it): only what this mod and the start use.
package net.minecraftforge.api.distmarker;

/** The physical side the game runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
