/*
 * Tests how config rows (ItemRule) become ItemAnimationRules.Rule values. toRule fills null fields
 * with defaults and writes them back into the row. It normalizes the item spec for each match
 * mode, and it returns null for a row whose item or custom clip is not a valid id.
 * ItemAnims.toRules keeps only the rows that convert. The last test loads a config file that nulls
 * every section and checks that each section comes back with its defaults.
 */
package com.seldania.smoothplayeranimations.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldania.smoothplayeranimations.Fixtures;
import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.ClipChoice;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.ItemRule;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.MatchMode;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.RuleType;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.SwingKind;
import com.seldania.smoothplayeranimations.state.content.ItemAnimationRules.MatchKind;
import com.seldania.smoothplayeranimations.state.content.ItemAnimationRules.Rule;
import com.seldania.smoothplayeranimations.state.content.ItemAnimationRules.Type;
import com.seldania.smoothplayeranimations.state.content.ToolAnimations.SwingCategory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmoothAnimConfigTest {

    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        // Reloads the config from a separate clean directory, so later tests do not inherit edits
        // made here.
        Fixtures.freshConfig(dir.resolve("clean"));
    }

    private static ItemRule row(String item, MatchMode match, RuleType type, ClipChoice clip) {
        ItemRule r = new ItemRule();
        r.item = item;
        r.match = match;
        r.type = type;
        r.animation = clip;
        return r;
    }

    /**
     * The clip is set to HOLD_MAP on purpose: for a swing row the swing kind and custom clip
     * decide the animation, as the expected pickaxe clip shows.
     */
    private static ItemRule swing(SwingKind kind, String custom) {
        ItemRule r = row("minecraft:iron_sword", MatchMode.EXACT, RuleType.SWING, ClipChoice.HOLD_MAP);
        r.swingKind = kind;
        r.customClip = custom;
        return r;
    }

    @Test
    void rowsRepairNullFieldsNormalizeTheItemAndDropBadRows() {
        ItemRule nulls = new ItemRule();
        // A bare path with surrounding spaces: toRule trims it and adds the minecraft namespace.
        nulls.item = " iron_sword ";
        nulls.match = null;
        nulls.type = null;
        nulls.animation = null;
        nulls.swingKind = null;
        nulls.customClip = null;
        assertEquals(new Rule("minecraft:iron_sword", MatchKind.EXACT, Type.HOLD, SmoothAnim.id("punch"), true),
                nulls.toRule());
        // toRule also repairs the row itself, storing the defaults it used.
        assertEquals(Arrays.asList(MatchMode.EXACT, RuleType.HOLD, ClipChoice.DEFAULT_PUNCH, SwingKind.SWORD, ""),
                Arrays.asList(nulls.match, nulls.type, nulls.animation, nulls.swingKind, nulls.customClip));

        // Each pattern mode strips its own marker: a leading * for suffix, a trailing * for
        // prefix, a trailing colon for namespace. A null clip does not block the conversion.
        assertEquals("_sword", row("*_sword", MatchMode.SUFFIX, RuleType.HOLD, null).toRule().spec());
        assertEquals("iron_", row("iron_*", MatchMode.PREFIX, RuleType.HOLD, null).toRule().spec());
        assertEquals("examplemod", row("examplemod:", MatchMode.NAMESPACE, RuleType.HOLD, null).toRule().spec());
        assertEquals(new Rule("x", MatchKind.NAMESPACE, Type.USE, SmoothAnim.id("use_bow"), true),
                row("x", MatchMode.NAMESPACE, RuleType.USE, ClipChoice.USE_BOW).toRule());
        // A VANILLA clip still gives a rule, but a disabled one.
        assertFalse(row("x", MatchMode.NAMESPACE, RuleType.HOLD, ClipChoice.VANILLA).toRule().enabled());

        SmoothAnimConfig.ItemAnims anims = new SmoothAnimConfig.ItemAnims();
        ItemRule good = row("minecraft:torch", MatchMode.EXACT, RuleType.HOLD, ClipChoice.HOLD_LIGHT);
        // The null row, the blank item and the id with a space and a capital letter are all
        // dropped, and the one valid row is kept.
        anims.rules = Arrays.asList(null, row("   ", MatchMode.SUFFIX, RuleType.HOLD, null),
                row("minecraft:Bad Id", MatchMode.EXACT, RuleType.HOLD, null), good);
        assertEquals(List.of(good.toRule()), anims.toRules());
    }

    @Test
    void swingRowsPlayTheirKindOrCustomClip() {
        // A PICKAXE kind sets the swing category and its clip, tool_pickaxe_swing, and HOLD_MAP is
        // not used.
        assertEquals(new Rule("minecraft:iron_sword", MatchKind.EXACT, Type.SWING, SmoothAnim.id("tool_pickaxe_swing"),
                true, SwingCategory.PICKAXE), swing(SwingKind.PICKAXE, "").toRule());
        // A VANILLA kind gives a disabled punch rule and ignores the custom clip "x".
        assertEquals(new Rule("minecraft:iron_sword", MatchKind.EXACT, Type.SWING, SmoothAnim.id("punch"), false),
                swing(SwingKind.VANILLA, "x").toRule());
        // The custom clip is trimmed, and a bare name takes the mod's own namespace.
        assertEquals(SmoothAnim.id("my_swing"), swing(SwingKind.CUSTOM, " my_swing ").toRule().animation());
        assertEquals(new ResourceLocation("othermod", "big_swing"),
                swing(SwingKind.CUSTOM, "othermod:big_swing").toRule().animation());
        // A blank custom clip gives no rule at all, not a disabled one.
        assertNull(swing(SwingKind.CUSTOM, "  ").toRule());
        assertNull(swing(SwingKind.CUSTOM, "othermod:Big Swing").toRule());
        // A bare name that is no valid id drops the row like a namespaced one.
        assertNull(swing(SwingKind.CUSTOM, "Big Swing").toRule());
    }

    @Test
    void registerFillsTheContainersTheFileLacks() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // enabled is false and every section is null, so the load must both keep the explicit
        // value and rebuild the missing sections.
        Files.writeString(dir.resolve("config/smoothplayeranimations.json"), "{\"enabled\":false,\"general\":null,"
                + "\"procedural\":null,\"itemAnims\":{\"rules\":null},\"animations\":null,\"tools\":null,"
                + "\"emfShieldOwnedIds\":null}");
        SmoothAnimConfig cfg = Fixtures.freshConfig(dir);
        assertFalse(cfg.enabled);
        // The rebuilt general section has its default smoothness of 4.
        assertEquals(4, cfg.general.smoothness);
        assertTrue(cfg.procedural.cemAnimation && cfg.animations.groundMove && cfg.tools.sword);
        // The rule list and id list come back empty but not null, so callers can iterate them
        // without checking.
        assertTrue(cfg.itemAnims.rules.isEmpty() && cfg.emfShieldOwnedIds.isEmpty());
    }
}
