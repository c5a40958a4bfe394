// Stand-in for Figura's permission pack (optional mod, no registry serves it): only what this mod reflects on.
package org.figuramc.figura.permissions;

import java.util.EnumMap;
import java.util.Map;

/** The levels a viewer grants one avatar (0 when unset). */
public final class PermissionPack {
    private final Map<Permissions, Integer> levels = new EnumMap<>(Permissions.class);

    public int get(Permissions permission) {
        return levels.getOrDefault(permission, 0);
    }

    public void set(Permissions permission, int level) {
        levels.put(permission, level);
    }
}
