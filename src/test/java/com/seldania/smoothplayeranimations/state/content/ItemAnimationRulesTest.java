/*
 * Tests ItemAnimationRules, which loads item_animations.json from every pack plus the config rows
 * and answers match(stack, type) with one rule. Malformed files or entries are skipped, and the
 * most specific matching rule wins. On a tie a higher pack beats a lower one and the config beats
 * the packs. A config hook registered for saving fills a blank row's item from the player's main
 * hand.
 */
package com.seldania.smoothplayeranimations.state.content;

import static com.seldania.smoothplayeranimations.Fixtures.pack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.seldania.smoothplayeranimations.Fixtures;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.state.content.ItemAnimationRules.Type;

import java.nio.file.Path;
import java.util.Map;

import me.shedaniel.autoconfig.AutoConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemAnimationRulesTest {

    private static final String FILE = "smoothplayeranimations:item_animations.json";
    /**
     * Registers two items outside the minecraft namespace, so namespace and suffix rules have a
     * non-vanilla target.
     */
    private static final Item RUBY_SWORD = Registry.register(BuiltInRegistries.f_257033_,
            new ResourceLocation("examplemod", "ruby_sword"), new Item(UseAnim.NONE));
    private static final Item RUBY_GEM = Registry.register(BuiltInRegistries.f_257033_,
            new ResourceLocation("examplemod", "ruby_gem"), new Item(UseAnim.NONE));

    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        Fixtures.freshConfig(dir);
    }

    @AfterEach
    void tearDown() {
        Fixtures.freshConfig(dir.resolve("clean"));
        // Reloads with no packs, so these rules do not reach later tests.
        ItemAnimationRules.reload(Fixtures.manager());
    }

    private static void reload(String... files) {
        PackResources[] packs = new PackResources[files.length];
        // Each string becomes its own pack, and later arguments are higher packs: the last file's
        // high beats the first's low.
        for (int i = 0; i < files.length; i++) packs[i] = pack("file/p" + i, Map.of(FILE, files[i]));
        ItemAnimationRules.reload(Fixtures.manager(packs));
    }

    private static String clip(Item item, Type type) {
        ItemAnimationRules.Rule r = ItemAnimationRules.match(new ItemStack(item), type);
        // Returns the matched clip id as a string, or null when no rule matches.
        return r == null ? null : r.animation().toString();
    }

    @Test
    void packFilesLoadTopPackFirstAndSkipWhatIsMalformed() {
        reload("{\"rules\":[{\"item\":\"minecraft:iron_sword\",\"type\":\"hold\",\"animation\":\"low\"}]}",
                "{",
                "{\"rules\":\"none\"}",
                "{\"rules\":[{\"item\":\"minecraft:iron_axe\",\"type\":\"charge\",\"animation\":\"ns:axe_use\"},"
                        + " 5, {\"item\":\"minecraft:torch\",\"type\":\"hold\"}]}",
                "{\"rules\":[{\"item\":\"minecraft:iron_sword\",\"type\":\"hold\",\"animation\":\"high\"},"
                        + "{\"animation\":\"no_item\"},"
                        + "{\"item\":\"minecraft:iron_pickaxe\",\"kind\":\" pickaxe \",\"animation\":\"ignored\"},"
                        + "{\"item\":\"minecraft:iron_hoe\",\"type\":\"hold\",\"enabled\":false},"
                        + "{\"item\":\"minecraft:iron_shovel\",\"type\":\"hold\",\"animation\":\"Bad Clip\"},"
                        + "{\"item\":\"minecraft:lantern\",\"type\":\"hold\",\"animation\":\"after_bad\"}]}");
        // A higher pack wins the tie; "charge" reads as use; a non-object entry drops the rest of its file.
        assertEquals("smoothplayeranimations:high", clip(Items.IRON_SWORD, Type.HOLD));
        assertEquals("ns:axe_use", clip(Items.IRON_AXE, Type.USE));
        assertNull(clip(Items.TORCH, Type.HOLD));
        // A swing kind replaces the animation; a missing animation is punch; disabled rules still match.
        ItemAnimationRules.Rule pick = ItemAnimationRules.match(new ItemStack(Items.IRON_PICKAXE), Type.SWING);
        assertEquals(ToolAnimations.SwingCategory.PICKAXE, pick.category());
        assertEquals("smoothplayeranimations:tool_pickaxe_swing", pick.animation().toString());
        ItemAnimationRules.Rule hoe = ItemAnimationRules.match(new ItemStack(Items.IRON_HOE), Type.HOLD);
        // With no animation given, the hoe rule falls back to punch.
        assertEquals("smoothplayeranimations:punch", hoe.animation().toString());
        assertFalse(hoe.enabled());
        // An animation id that does not parse drops only its own entry.
        assertNull(clip(Items.IRON_SHOVEL, Type.HOLD));
        assertEquals("smoothplayeranimations:after_bad", clip(Items.f_42778_, Type.HOLD));
    }

    @Test
    void mostSpecificMatchWinsAndConfigBeatsPackOnATie() {
        // Rules are listed with general patterns before specific ones, so the results cannot come
        // from list order.
        reload("{\"rules\":["
                + "{\"item\":\"minecraft:iron_*\",\"type\":\"hold\",\"animation\":\"iron\"},"
                + "{\"item\":\"minecraft:iron_sh*\",\"type\":\"hold\",\"animation\":\"iron_sh\"},"
                + "{\"item\":\"*_sword\",\"type\":\"hold\",\"animation\":\"sword\"},"
                + "{\"item\":\"examplemod\",\"type\":\"hold\",\"animation\":\"ns\"},"
                + "{\"item\":\"minecraft:iron_axe\",\"type\":\"hold\",\"animation\":\"axe\"},"
                + "{\"item\":\"minecraft:iron_\",\"type\":\"use\",\"animation\":\"underscore\"},"
                + "{\"item\":\"examplemod:\",\"type\":\"use\",\"animation\":\"ns_colon\"},"
                + "{\"item\":\"minecraft\",\"type\":\"swing\",\"animation\":\"any\"},"
                + "{\"item\":\"minecraft:torch\",\"type\":\"swing\",\"enabled\":false}]}");
        // For the iron sword the iron_ prefix beats the _sword suffix.
        assertEquals("smoothplayeranimations:iron", clip(Items.IRON_SWORD, Type.HOLD));
        // The longer prefix iron_sh beats iron_.
        assertEquals("smoothplayeranimations:iron_sh", clip(Items.IRON_SHOVEL, Type.HOLD));
        // A suffix beats a bare namespace.
        assertEquals("smoothplayeranimations:sword", clip(RUBY_SWORD, Type.HOLD));
        assertEquals("smoothplayeranimations:ns", clip(RUBY_GEM, Type.HOLD));
        // An exact id beats the prefix rule.
        assertEquals("smoothplayeranimations:axe", clip(Items.IRON_AXE, Type.HOLD));
        // minecraft:iron_ without a star still matches iron_hoe as a prefix.
        assertEquals("smoothplayeranimations:underscore", clip(Items.IRON_HOE, Type.USE));
        assertEquals("smoothplayeranimations:ns_colon", clip(RUBY_GEM, Type.USE));
        assertNull(clip(Items.TORCH, Type.HOLD));
        // ItemStack.f_41583_ gets no rule, even with the minecraft namespace swing rule loaded.
        assertNull(ItemAnimationRules.match(ItemStack.f_41583_, Type.SWING));
        // A disabled exact rule shadows the namespace rule.
        assertFalse(ItemAnimationRules.match(new ItemStack(Items.TORCH), Type.SWING).enabled());

        // The row keeps its default match and type, so it ties with the pack's exact hold rule for
        // the iron axe.
        SmoothAnimConfig.ItemRule row = new SmoothAnimConfig.ItemRule();
        row.item = "minecraft:iron_axe";
        row.animation = SmoothAnimConfig.ClipChoice.HOLD_MAP;
        SmoothAnimConfig.get().itemAnims.rules.add(row);
        // Config rows take effect only when they are applied. After that the config row wins the
        // tie.
        ItemAnimationRules.applyConfigRules();
        assertEquals("smoothplayeranimations:hold_map", clip(Items.IRON_AXE, Type.HOLD));
    }

    @Test
    void savingFillsABlankItemFromTheMainHand() {
        // Registers the hook that runs when the config is saved.
        ItemAnimationRules.registerConfigHook();
        SmoothAnimConfig.ItemRule row = new SmoothAnimConfig.ItemRule();
        row.match = SmoothAnimConfig.MatchMode.PREFIX;
        row.animation = SmoothAnimConfig.ClipChoice.HOLD_LIGHT;
        SmoothAnimConfig.get().itemAnims.rules.add(row);
        Minecraft mc = Fixtures.client();
        // The client's f_91074_ gets the fixture player, whose main hand the hook reads, and the
        // finally block clears it again.
        mc.f_91074_ = Fixtures.player();
        try {
            // Empty hand: the row stays blank and plays nothing.
            AutoConfig.getConfigHolder(SmoothAnimConfig.class).save();
            assertEquals("", row.item);
            mc.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            AutoConfig.getConfigHolder(SmoothAnimConfig.class).save();
            assertEquals("minecraft:iron_pickaxe", row.item);
            // Filling the item also changes the row from PREFIX to EXACT.
            assertEquals(SmoothAnimConfig.MatchMode.EXACT, row.match);
            // The filled row matches straight away, without a separate applyConfigRules call.
            assertEquals("smoothplayeranimations:hold_light", clip(Items.IRON_PICKAXE, Type.HOLD));
        } finally {
            mc.f_91074_ = null;
        }
    }
}
