// Stand-in for Figura's VanillaPart (optional mod, no registry serves it): only what this mod reflects on.
package org.figuramc.figura.lua.api.vanilla_model;

/** A vanilla model part an avatar script may hide. */
public final class VanillaPart {
    private boolean visible = true;

    /** The script's {@code setVisible}. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean checkVisible() {
        return visible;
    }
}
