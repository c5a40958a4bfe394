// Stand-in for Figura's Lua runtime (optional mod, no registry serves it): only what this mod reflects on.
package org.figuramc.figura.lua;

import org.figuramc.figura.lua.api.vanilla_model.VanillaModelAPI;

/** An avatar script's runtime: the globals it edits. */
public final class FiguraLuaRuntime {
    /** The script's {@code vanilla_model} global. */
    public final VanillaModelAPI vanilla_model = new VanillaModelAPI();
}
