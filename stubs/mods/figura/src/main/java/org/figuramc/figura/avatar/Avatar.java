// Stand-in for Figura's Avatar (optional mod, no registry serves it): only what this mod reflects on.
package org.figuramc.figura.avatar;

import org.figuramc.figura.lua.FiguraLuaRuntime;
import org.figuramc.figura.permissions.PermissionPack;
import org.figuramc.figura.permissions.Permissions;

/** A player's avatar: its script's runtime and what the viewer allows it. */
public final class Avatar {
    private final FiguraLuaRuntime luaRuntime = new FiguraLuaRuntime();
    private final PermissionPack permissions = new PermissionPack();

    Avatar(boolean headVisible, int vanillaModelEdit) {
        // What the avatar's script does: vanilla_model.HEAD:setVisible(headVisible)
        luaRuntime.vanilla_model.HEAD.setVisible(headVisible);
        permissions.set(Permissions.VANILLA_MODEL_EDIT, vanillaModelEdit);
    }
}
