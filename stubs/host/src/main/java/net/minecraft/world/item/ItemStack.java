// Stand-in for Minecraft's ItemStack (no registry serves it): only what this mod and the start use.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.tags.TagKey;

/** A count of an item with its tag (here a plain key-value map). */
public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    final Map<String, Object> tag = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Empty: no item, air, or no count. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** The item (air when empty). */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item item) {
        return m_41720_() == item;
    }

    public boolean m_204117_(TagKey<Item> tag) {
        return m_41720_().tags.contains(tag);
    }

    /** How the stack is held while in use. */
    public UseAnim m_41780_() {
        return m_41720_().m_6164_(this);
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag.putAll(tag);
        return copy;
    }

    /** Same item, count and tag (two empties match). */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.count == b.count && a.item == b.item && a.tag.equals(b.tag);
    }
}
