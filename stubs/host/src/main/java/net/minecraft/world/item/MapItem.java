// Stand-in for Minecraft's MapItem (no registry serves it): the filled map's kind.
package net.minecraft.world.item;

/** A filled map. */
public class MapItem extends Item {
    public MapItem() {
        super(UseAnim.NONE);
    }
}
