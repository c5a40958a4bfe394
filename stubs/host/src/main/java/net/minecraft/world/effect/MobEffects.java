// Stand-in for Minecraft's MobEffects (no registry serves it): only the effects this mod uses.
package net.minecraft.world.effect;

/** Vanilla effects. */
public final class MobEffects {
    private MobEffects() {}

    /** Slow falling. */
    public static final MobEffect f_19591_ = new MobEffect();
}
