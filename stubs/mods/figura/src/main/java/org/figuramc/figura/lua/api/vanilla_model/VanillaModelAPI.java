// Stand-in for Figura's VanillaModelAPI (optional mod, no registry serves it): only what this mod reflects on.
package org.figuramc.figura.lua.api.vanilla_model;

/** The vanilla model's parts as an avatar script sees them. */
public final class VanillaModelAPI {
    public final VanillaPart HEAD = new VanillaPart();
}
