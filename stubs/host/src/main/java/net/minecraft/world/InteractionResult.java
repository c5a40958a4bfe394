// Stand-in for Minecraft's InteractionResult (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.world;

/** Outcome of an interaction or callback. */
public enum InteractionResult {
    SUCCESS, PASS, FAIL
}
