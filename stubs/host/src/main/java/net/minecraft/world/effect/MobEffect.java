// Stand-in for Minecraft's MobEffect (no registry serves it): only what this mod and the start use.
package net.minecraft.world.effect;

/** A status effect kind. */
public class MobEffect {
    protected MobEffect() {}
}
