/*
 * Drives the mod with scripted runs over a temporary game directory and checks the returned text,
 * in order, for three cases: item-animation rule matching, a config file that fails to load, and
 * edits made in the config screen and rules editor. Each test first writes packs or a config file,
 * then runs a scenario of player, tick, set and screen commands.
 */
package com.seldania.smoothplayeranimations;

import static com.seldania.smoothplayeranimations.StartRun.assertInOrder;
import static com.seldania.smoothplayeranimations.StartRun.config;
import static com.seldania.smoothplayeranimations.StartRun.count;
import static com.seldania.smoothplayeranimations.StartRun.files;
import static com.seldania.smoothplayeranimations.StartRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Item animation rules, the config and its screens, through the start. */
class ConfigStartTest {

    /**
     * Path inside each pack where item-animation rules are read; files writes the given JSON under
     * it.
     */
    private static final String RULES = "assets/smoothplayeranimations/item_animations.json";

    /**
     * JUnit gives each test a new directory, so a config or pack written by one test never reaches
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void itemRulesFromConfigAndPacksPickTheMostSpecific() throws Exception {
        // Four overlapping rules: an exact torch id, a "minecraft:iron_" prefix, a "*_shovel"
        // suffix and the bare namespace. So iron_shovel matches three of them, while brush matches
        // only the namespace rule.
        Path good = files(dir.resolve("good"), RULES, """
                {"rules": [
                  {"item": "minecraft:torch", "type": "hold", "animation": "hold_light"},
                  {"item": "minecraft:iron_", "type": "hold", "animation": "hold_crossbow"},
                  {"item": "*_shovel", "type": "hold", "animation": "hold_light"},
                  {"item": "minecraft", "type": "hold", "animation": "hold_map"}]}""");
        // Truncated JSON, which must be reported as malformed and skipped while the good pack's
        // rules still load.
        Path bad = files(dir.resolve("bad"), RULES, "{\"rules\": [");
        // An exact torch rule that must outrank the pack's exact torch rule, plus a rule with a
        // blank item. The load message counts one config rule, so the blank one is not counted
        // until it is filled.
        config(dir, "{\"itemAnims\": {\"rules\": [{\"item\": \"minecraft:torch\", \"animation\": \"HOLD_SPEAR\"},"
                + " {\"item\": \"\", \"animation\": \"HOLD_LIGHT\"}]}}");
        // Torch, iron_shovel, brush and poppy each exercise one match case. Setting smoothness
        // saves the config, and the following configfile shows the blank rule's item as
        // minecraft:poppy.
        String out = run(dir, """
                player steve local
                steve hold main torch
                tick 2
                steve hold main iron_shovel
                tick 2
                steve hold main brush
                tick 2
                steve hold main poppy
                set general.smoothness 4
                configfile
                tick 2
                """, "--packs", bad + "," + good);
        // Wrapping shared by every hold clip; only the iron_shovel hold adds an AimFollowAnimation
        // around it, so that line is built separately.
        String clip = "AdditiveAnimation(KosmxAdditivePosition(KosmxItemRotation(clip:", hold = "upper_body: " + clip;
        // The malformed file is skipped; config exact beats pack exact; prefix beats suffix and namespace;
        // the blank config rule takes the held poppy in the same save and beats the namespace rule.
        assertInOrder(out, "skipping a malformed item_animations.json",
                "loaded 7 item-animation rule(s) (6 from packs/jar, 1 from the config panel)", hold + "hold_spear",
                "upper_body: AimFollowAnimation(" + clip + "hold_crossbow", hold + "hold_map", "set general.smoothness = 4",
                "\"item\": \"minecraft:poppy\"", hold + "hold_light");
    }

    /**
     * A smoothness given as a string cannot be read. The load error must be logged, and the player
     * still gets the default 4-tick blend on its first tick.
     */
    @Test
    void aConfigFileThatCantBeReadIsLoggedAndTheDefaultsPlay() throws Exception {
        config(dir, "{\"general\": {\"smoothness\": \"fast\"}}");
        String out = run(dir, "player steve local\ntick\n");
        assertInOrder(out, "ERROR AutoConfig - Failed to load config", "@1 steve lower_body: HybridPlayerAnimation [fade 4 from -]");
    }

    @Test
    void configScreenAndRulesEditorEditAndSaveTheConfig() throws Exception {
        // A null general section falls back to the default smoothness of 4, and bodyLean false is
        // kept. Sixteen identical torch rules overflow the 16-row list: once a rule is added, it
        // shows rows 2-17 of 17.
        config(dir, "{\"general\": null, \"procedural\": {\"bodyLean\": false}, \"itemAnims\": {\"rules\": ["
                + String.join(",", Collections.nCopies(16, "{\"item\": \"minecraft:torch\"}")) + "]}}");
        // Confirming the ground-movement prompt also turns CEM animation off. In the reopened
        // editor, Escape drops the row just added, so only edits closed with Done reach the saved
        // file.
        String out = run(dir, """
                player steve local
                steve hold main iron_axe
                config
                slide Smoothness (blend ticks) = 8
                click Ground movement
                click Yes
                click Item Animations
                click Edit rules...
                click Add rule
                click Held#16
                click Exact id#16
                click Hold#16
                scroll 1
                scroll -1
                click Sword
                click ×
                click Add rule
                click Default (punch)#15
                click Hold light
                click Done
                click Edit rules...
                click Add rule
                escape
                click Done
                configfile
                """);
        // Smoothness 4 and bodyLean false show the loaded values before any edit, and the slider
        // then reads back 8.
        assertInOrder(out, "Smoothness (blend ticks) = 4", "Body lean when turning = false",
                "Smoothness (blend ticks) = 8 [Smoothness (blend ticks): 8]",
                "screen Turn off ground movement? (ConfirmScreen)", "CEM animation = false", "Ground movement = false",
                "screen Item Animation Rules", "\"2-17 / 17\"", "[Item: minecraft:iron_axe] [Held] [Exact id]",
                "[Ends with] [Hold]", "[Ends with] [Swing] [Sword]", "\"1-16 / 17\"", "[Swing] [Sword]", "\"2-17 / 17\"",
                "[Swing] [Pickaxe]", "screen Choose Animation", "[Hold] [Hold light]", "screen Smooth Player Animations",
                // Reopened: the blank item was filled from the hand on save; the added row is reverted by Escape.
                "[Item: minecraft:iron_axe] [Held] [Exact id] [Hold] [Hold light]", "\"3-18 / 18\"", "screen closed",
                "\"smoothness\": 8", "\"bodyLean\": false", "\"cemAnimation\": false",
                "\"item\": \"minecraft:iron_axe\"", "\"match\": \"SUFFIX\"", "\"type\": \"SWING\"",
                "\"swingKind\": \"PICKAXE\"", "\"item\": \"minecraft:iron_axe\"", "\"match\": \"EXACT\"",
                "\"animation\": \"HOLD_LIGHT\"", "\"groundMove\": false");
        // The × click removed one of the 16 torch rows, leaving 15 in the file written by
        // configfile.
        assertEquals(15, count(out.substring(out.indexOf("configfile")), "minecraft:torch"));
    }
}
