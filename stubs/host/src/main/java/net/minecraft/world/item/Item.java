// Stand-in for Minecraft's Item (no registry serves it): only what this mod and the start use.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.tags.TagKey;

/** An item kind with its use animation and item tags. */
public class Item {
    /** The item tags this item belongs to. */
    public final Set<TagKey<Item>> tags = new HashSet<>();
    private final UseAnim useAnimation;

    public Item(UseAnim useAnimation) {
        this.useAnimation = useAnimation;
    }

    /** How the stack is held while in use. */
    public UseAnim m_6164_(ItemStack stack) {
        return useAnimation;
    }
}
