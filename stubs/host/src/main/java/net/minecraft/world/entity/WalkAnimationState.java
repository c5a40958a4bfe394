// Stand-in for Minecraft's WalkAnimationState (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.world.entity;

/** Limb swing: speed (amount) and accumulated position. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** Eases the speed toward {@code target} and advances the position by it. */
    public void m_267566_(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }

    /** Speed interpolated by partial tick. */
    public float m_267711_(float partial) {
        return speedOld + partial * (speed - speedOld);
    }

    /** Position at the partial tick. */
    public float m_267590_(float partial) {
        return position - speed * (1.0F - partial);
    }

    /** Position. */
    public float m_267756_() {
        return position;
    }
}
