package com.seldania.smoothplayeranimations.state.content;

import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.anim.AnimSpec;
import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The swing → tool content table: an item rule wins when one matches, otherwise the swing kind
 * is picked from vanilla item tags.
 */
public final class ToolAnimations {

    /** One upper-layer clip per swing kind. */
    public enum SwingCategory {
        /**
         * Each spec is built once at class load and always on the UPPER layer.
         */
        PUNCH(SmoothAnim.id("punch")),
        SWORD(SmoothAnim.id("tool_sword_swing")),
        PICKAXE(SmoothAnim.id("tool_pickaxe_swing")),
        AXE(SmoothAnim.id("tool_axe_swing")),
        SHOVEL(SmoothAnim.id("tool_shovel_swing")),
        HOE(SmoothAnim.id("tool_hoe_swing")),
        TRIDENT(SmoothAnim.id("tool_trident_swing")),
        MACE(SmoothAnim.id("tool_mace_swing")),
        SPEAR(SmoothAnim.id("tool_spear_swing"));

        public final AnimSpec spec;

        SwingCategory(ResourceLocation id) {
            this.spec = AnimSpec.on(id, PlayerAnimManager.Layer.UPPER);
        }
    }

    private ToolAnimations() {}

    /** The tool config toggle for a swing kind; mace and spear are always off. */
    public static boolean swingEnabled(SwingCategory c) {
        var t = SmoothAnimConfig.get().tools;
        return switch (c) {
            case PUNCH -> t.punch;
            case SWORD -> t.sword;
            case PICKAXE -> t.pickaxe;
            case AXE -> t.axe;
            case SHOVEL -> t.shovel;
            case HOE -> t.hoe;
            case TRIDENT -> t.tridentAttack;
            // Mace and spear swings are off whatever the config says, and this includes rules
            // whose kind names them.
            case MACE -> false;
            case SPEAR -> false;
        };
    }

    /** A resolved swing: the spec to play, its animation id, and whether it is enabled. */
    public record ResolvedSwing(AnimSpec spec, ResourceLocation animation, boolean enabled) {}

    /**
     * Item rule wins when one exists; {@link SwingCategory} is the fallback that covers every
     * unmapped item.
     */
    public static ResolvedSwing resolveSwing(ItemStack stack) {
        var rule = ItemAnimationRules.match(stack, ItemAnimationRules.Type.SWING);
        if (rule != null) {
            // A disabled rule still claims the item. The swing is reported off as PUNCH instead of
            // falling back to the tag-based kind.
            if (!rule.enabled()) return new ResolvedSwing(SwingCategory.PUNCH.spec, SwingCategory.PUNCH.spec.animId(), false);
            // A rule with a kind uses that kind's clip and reads its tool toggle.
            if (rule.category() != null) {
                var cat = rule.category();
                // The kind's config toggle decides here, not the rule's enabled flag.
                return new ResolvedSwing(cat.spec, cat.spec.animId(), swingEnabled(cat));
            }
            // Enabled is always true at this point, because disabled rules returned above.
            return new ResolvedSwing(AnimSpec.on(rule.animation(), PlayerAnimManager.Layer.UPPER),
                    rule.animation(), rule.enabled());
        }
        var c = swingCategoryFor(stack);
        return new ResolvedSwing(c.spec, c.spec.animId(), swingEnabled(c));
    }

    /**
     * Picks the swing kind from vanilla item tags; spears are matched by id first.
     */
    public static SwingCategory swingCategoryFor(ItemStack stack) {
        if (stack.m_41619_()) return SwingCategory.PUNCH;
        // The id check runs before the tags, so a spear id wins over any tag the item carries.
        if (isSpear(stack)) return SwingCategory.SPEAR;
        // Tags are tried in this order, and an item in several tags gets the first match.
        if (stack.m_204117_(ItemTags.f_271388_)) return SwingCategory.SWORD;
        if (stack.m_204117_(ItemTags.f_271360_)) return SwingCategory.PICKAXE;
        if (stack.m_204117_(ItemTags.f_271207_)) return SwingCategory.AXE;
        if (stack.m_204117_(ItemTags.f_271138_)) return SwingCategory.SHOVEL;
        if (stack.m_204117_(ItemTags.f_271298_)) return SwingCategory.HOE;
        // This is matched by item identity, not by tag.
        if (stack.m_150930_(Items.f_42713_)) return SwingCategory.TRIDENT;
        return SwingCategory.PUNCH;
    }

    /** Matches items whose id path is {@code spear} or ends in {@code _spear}. */
    private static boolean isSpear(ItemStack stack) {
        var path = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_();
        // The namespace is ignored: "minecraft:spear" and "examplemod:iron_spear" match, but
        // "spearmint" does not.
        return path.equals("spear") || path.endsWith("_spear");
    }
}
