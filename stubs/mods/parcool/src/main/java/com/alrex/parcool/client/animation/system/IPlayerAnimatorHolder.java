// Stand-in for ParCool's IPlayerAnimatorHolder (optional mod, no registry serves it): only what this mod reflects on.
package com.alrex.parcool.client.animation.system;

import net.minecraft.world.entity.Entity;

/** A player holding ParCool's animator, added to every client player by its mixin. */
public interface IPlayerAnimatorHolder {
    default PlayerAnimator getParCoolPlayerAnimator() {
        return PlayerAnimator.of(((Entity) this).m_20148_());
    }
}
