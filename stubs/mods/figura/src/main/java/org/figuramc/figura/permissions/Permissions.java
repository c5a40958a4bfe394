// Stand-in for Figura's Permissions (optional mod, no registry serves it): only what this mod reflects on.
package org.figuramc.figura.permissions;

/** What a viewer may allow an avatar. */
public enum Permissions {
    VANILLA_MODEL_EDIT
}
