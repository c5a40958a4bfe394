// Stand-in for Minecraft's ItemTags (no registry serves it): the tool tags this mod uses.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Vanilla item tags. */
public final class ItemTags {
    private ItemTags() {}

    /** Swords. */
    public static final TagKey<Item> f_271388_ = create("swords");
    /** Pickaxes. */
    public static final TagKey<Item> f_271360_ = create("pickaxes");
    /** Axes. */
    public static final TagKey<Item> f_271207_ = create("axes");
    /** Shovels. */
    public static final TagKey<Item> f_271138_ = create("shovels");
    /** Hoes. */
    public static final TagKey<Item> f_271298_ = create("hoes");

    private static TagKey<Item> create(String path) {
        return new TagKey<>(new ResourceLocation("minecraft", path));
    }
}
