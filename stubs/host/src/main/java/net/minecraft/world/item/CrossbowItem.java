// Stand-in for Minecraft's CrossbowItem (no registry serves it): only what this mod and the start use.
package net.minecraft.world.item;

/** A crossbow, charged or not (kept in the stack's tag as in Minecraft). */
public class CrossbowItem extends Item {
    public CrossbowItem() {
        super(UseAnim.CROSSBOW);
    }

    /** Whether the crossbow stack is loaded. */
    public static boolean m_40932_(ItemStack stack) {
        return Boolean.TRUE.equals(stack.tag.get("Charged"));
    }

    public static void setCharged(ItemStack stack, boolean charged) {
        stack.tag.put("Charged", charged);
    }
}
