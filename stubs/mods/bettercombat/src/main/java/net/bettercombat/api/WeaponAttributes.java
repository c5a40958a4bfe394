// Stand-in for Better Combat's WeaponAttributes (optional mod, no registry serves it): only what this mod reflects on.
package net.bettercombat.api;

/** A weapon's attributes: held with both hands, and the hold pose it asks for (null: none). */
public record WeaponAttributes(boolean isTwoHanded, String pose) {
}
