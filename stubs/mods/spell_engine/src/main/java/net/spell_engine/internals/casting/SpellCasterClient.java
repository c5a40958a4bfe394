// Stand-in for Spell Engine's SpellCasterClient (optional mod, no registry serves it): only what this mod reflects on.
package net.spell_engine.internals.casting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

import net.spell_engine.client.animation.AnimationSubStack;

/** A spell caster, added to every client player by Spell Engine's mixin. */
public interface SpellCasterClient {
    /** Casting a spell: known for the client's own player only; others show it only by their cast layer. */
    default boolean isCastingSpell() throws ReflectiveOperationException {
        AnimationSubStack cast = AnimationSubStack.of((AbstractClientPlayer) this);
        return this == Minecraft.m_91087_().f_91074_ && cast != null && cast.base.isActive();
    }
}
