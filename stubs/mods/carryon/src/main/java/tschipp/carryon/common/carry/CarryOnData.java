// Stand-in for Carry On's CarryOnData (optional mod, no registry serves it): only what this mod reflects on.
package tschipp.carryon.common.carry;

/** What a player carries: a block, an entity or nothing, and its width as drawn in the arms. */
public final class CarryOnData {
    /** Kinds of carry; INVALID is nothing. */
    public enum CarryType { BLOCK, ENTITY, INVALID }

    CarryType type = CarryType.INVALID;
    float width;

    public boolean isCarrying() {
        return type != CarryType.INVALID;
    }

    public boolean isCarrying(CarryType kind) {
        return type == kind;
    }

    /** The carried thing's width in blocks. */
    public float width() {
        return width;
    }
}
