// Stand-in for Minecraft's Items (no registry serves it): the items this mod names and the start's scenarios hold.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

/** Vanilla items, registered under {@code minecraft:<name>} (SRG names where the mod uses them). */
public final class Items {
    private Items() {}

    /** Air (the empty stack's item). */
    public static final Item f_41852_ = register("air", new Item(UseAnim.NONE));
    /** Trident. */
    public static final Item f_42713_ = register("trident", new Item(UseAnim.SPEAR));
    /** Lantern. */
    public static final Item f_42778_ = register("lantern", new Item(UseAnim.NONE));
    /** Soul lantern. */
    public static final Item f_42779_ = register("soul_lantern", new Item(UseAnim.NONE));
    public static final Item BOW = register("bow", new Item(UseAnim.BOW));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem());
    public static final Item SHIELD = register("shield", new Item(UseAnim.BLOCK));
    public static final Item FILLED_MAP = register("filled_map", new MapItem());
    public static final Item POPPY = register("poppy", new Item(UseAnim.NONE));
    public static final Item BREAD = register("bread", new Item(UseAnim.EAT));
    public static final Item POTION = register("potion", new Item(UseAnim.DRINK));
    public static final Item SPYGLASS = register("spyglass", new Item(UseAnim.SPYGLASS));
    public static final Item GOAT_HORN = register("goat_horn", new Item(UseAnim.TOOT_HORN));
    public static final Item BRUSH = register("brush", new Item(UseAnim.BRUSH));
    public static final Item TORCH = register("torch", new Item(UseAnim.NONE));
    public static final Item IRON_SWORD = register("iron_sword", new Item(UseAnim.NONE), ItemTags.f_271388_);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(UseAnim.NONE), ItemTags.f_271360_);
    public static final Item IRON_AXE = register("iron_axe", new Item(UseAnim.NONE), ItemTags.f_271207_);
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item(UseAnim.NONE), ItemTags.f_271138_);
    public static final Item IRON_HOE = register("iron_hoe", new Item(UseAnim.NONE), ItemTags.f_271298_);

    @SafeVarargs
    private static Item register(String name, Item item, TagKey<Item>... tags) {
        // Item tags are fixed here when each item is registered, unlike Minecraft, where item tags
        // come from data pack tag files and are bound to items on each resource reload.
        item.tags.addAll(List.of(tags));
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
}
