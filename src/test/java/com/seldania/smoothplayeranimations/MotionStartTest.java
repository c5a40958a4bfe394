/*
 * Checks through scripted runs how each player's animation layers follow movement, poses, mounts,
 * falling, held items, item use and turning. Each test builds a scenario of player commands and
 * ticks and runs it over a temporary game directory. It then matches the returned log in order and
 * compares bone lines taken from frame dumps. The clip helper builds the text a layer prints while
 * playing a single clip directly, the form most expected lines take.
 */
package com.seldania.smoothplayeranimations;

import static com.seldania.smoothplayeranimations.StartRun.assertInOrder;
import static com.seldania.smoothplayeranimations.StartRun.lines;
import static com.seldania.smoothplayeranimations.StartRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Locomotion, idle, upper-body actions and procedural motion, through the start. */
class MotionStartTest {

    /**
     * A new directory for each test, so a config written by one test never reaches another.
     */
    @TempDir
    Path dir;

    /**
     * For example, clip("lower_body", "falling") gives "lower_body:
     * KosmxItemRotation(clip:falling)".
     */
    private static String clip(String layer, String name) {
        return layer + ": KosmxItemRotation(clip:" + name + ")";
    }

    @Test
    void locomotionFollowsTheBodyStateAndResets() throws Exception {
        // Each pose or movement holds for two ticks, so its clip shows before the next change. A
        // player set at y 10 with slow falling, then without it, lands on the slime block at the
        // origin and bounces.
        String out = run(dir, """
                player steve local
                player alex remote 3 0 0
                tick 2
                steve pose sneak
                tick 2
                steve move forward
                tick 2
                steve pose crawl
                tick 2
                steve pose stand
                steve move back
                tick 2
                steve pose swim
                tick 2
                steve pose climb
                tick 2
                steve pose elytra
                tick 2
                steve pose stand
                steve move stop
                steve ride horse
                tick 2
                steve dismount
                steve ride boat
                steve paddle true true
                tick 2
                steve dismount
                steve at 0.5 10 0.5
                steve effect slow_falling true
                tick 6
                steve effect slow_falling false
                block 0 0 0 slime
                tick 30
                alex at 100 0 0
                tick 1
                set animations.swim false
                steve pose swim
                tick 1
                pause true
                set enabled false
                tick 2
                set general.smoothness 4
                pause false
                tick 1
                """);
        assertInOrder(out, "steve lower_body: HybridPlayerAnimation", clip("steve lower_body", "sneak_idle"),
                clip("lower_body", "sneak_walk"), clip("lower_body", "crawling"), clip("lower_body", "walk_back"),
                clip("lower_body", "swimming"), clip("lower_body", "climbing"), clip("lower_body", "elytra_fly"),
                clip("lower_body", "horse_riding_idle"), "lower_body: PartMaskAnimation(KosmxItemRotation(clip:boat_forward",
                clip("lower_body", "slow_falling"), clip("lower_body", "falling"), clip("lower_body", "bounce_jump"),
                clip("lower_body", "bounce_fall"),
                // out of range, a disabled state yielding to vanilla, then the mod disabled (held while paused)
                "alex lower_body: - [fade 2", "set animations.swim = false\n", "steve lower_body: - [fade 4",
                "set enabled = false", "set general.smoothness = 4\n", "steve lower_body: - [fade 2");
        // The text between the two set commands must hold no lower_body line, so nothing changes
        // during the pause.
        assertFalse(out.substring(out.indexOf("set enabled"), out.indexOf("set general")).contains("lower_body"));
    }

    @Test
    void withCemOnStatesTheBundledRigLeavesOutYieldWhenTheirToggleIsOff() throws Exception {
        // Sneak and walk back are switched off before the player joins, and walk back is switched
        // on again partway through.
        String out = run(dir, """
                set animations.sneak false
                set animations.walkBack false
                player steve local
                steve pose sneak
                tick 2
                steve pose stand
                steve move back
                tick 2
                set animations.walkBack true
                tick 2
                """);
        // The sneaking player has no clip on tick 1. Walk back plays on tick 5, the first tick
        // after its toggle is set again.
        assertInOrder(out, "@1 steve lower_body: -\n", clip("@5 steve lower_body", "walk_back"));
        // The sneak clip never starts on any tick.
        assertFalse(out.contains("sneak_idle"), out);
    }

    @Test
    void idleSpecialsAndThePoppyIdleStartAndCancel() throws Exception {
        // Steve and alex hold a poppy for 700 ticks while bob holds nothing. Then steve empties
        // his hand and alex walks, which ends the poppy idle on tick 701 for both.
        String out = run(dir, """
                player steve local
                player alex remote 2 0 0
                player bob remote 4 0 0
                steve hold main poppy
                alex hold main poppy
                tick 700
                steve hold main air
                alex move forward
                tick 1
                """);
        // The local player plays the rose intro before its loop.
        assertInOrder(out, clip("steve lower_body", "idle_item_rose_intro"), clip("steve lower_body", "idle_item_rose_loop"));
        assertInOrder(out, clip("alex lower_body", "idle_item_rose_loop"), "@701 alex lower_body: HybridPlayerAnimation");
        assertInOrder(out, "@701 steve lower_body: HybridPlayerAnimation");
        // Bob, with an empty hand, gets an idle special and then returns to the normal lower-body
        // animation.
        assertInOrder(out, "bob lower_body: KosmxItemRotation(clip:idle_special_", "bob lower_body: HybridPlayerAnimation");
    }

    @Test
    void upperBodyActionsPlayPerItemAndHand() throws Exception {
        // Config rule mapping the torch to HOLD_LIGHT, used later when the torch is held in the
        // off hand.
        StartRun.config(dir, "{\"itemAnims\": {\"rules\": [{\"item\": \"minecraft:torch\", \"animation\": "
                + "\"HOLD_LIGHT\"}]}}");
        // The map toggle is on so the filled map later gets its hold clip, and alex swings with
        // the left arm to produce the mirrored punch.
        StringBuilder scenario = new StringBuilder("""
                set tools.map true
                player steve local
                player alex remote 2 0 0
                alex arm left
                alex swing
                tick 8
                """);
        // Each tool is held, swung and given 8 ticks, in the same order as the expected swing
        // clips.
        for (String tool : new String[]{"iron_sword", "iron_pickaxe", "iron_axe", "iron_shovel", "iron_hoe", "trident"}) {
            scenario.append("steve hold main ").append(tool).append("\nsteve swing\ntick 8\n");
        }
        // The trident, still held from the loop, is used and released. The bow is drawn with a
        // frame dump at pitch -60 and 60. The crossbow is drawn, released, then shown charged.
        scenario.append("""
                steve use main
                tick 12
                steve release
                tick 8
                steve hold main bow
                steve use main
                steve face 0 -60
                tick 12
                frame steve
                steve face 0 60
                tick 1
                frame steve
                steve release
                tick 8
                steve hold main crossbow
                steve use main
                tick 4
                steve release
                steve charged main true
                tick 4
                steve charged main false
                tick 8
                """);
        // Each used item gets two ticks of use before release, in the order of the expected clips
        // from use_shield to brush.
        for (String used : new String[]{"shield", "spyglass", "goat_horn", "bread", "brush"}) {
            scenario.append("steve hold main ").append(used).append("\nsteve use main\ntick 2\nsteve release\n");
        }
        // An off-hand sword and a hand swap, lanterns in both hands, a torch replacing the
        // off-hand lantern, then a map alone in the main hand.
        String out = run(dir, scenario.append("""
                steve hold off iron_sword
                tick 1
                steve swap
                tick 2
                steve hold main lantern
                steve hold off lantern
                tick 10
                steve hold off torch
                tick 2
                steve hold main filled_map
                steve hold off air
                tick 8
                """).toString());
        // Start of a layer line playing a clip additively; the expected lines append the clip name
        // to it.
        String additive = "upper_body: AdditiveAnimation(KosmxAdditivePosition(KosmxItemRotation(clip:";
        // The expected lines follow the scenario order. The off-hand torch shows as a mirrored
        // hold_light layered with the main hand's hold_lantern.
        assertInOrder(out, "alex upper_body: AdditiveAnimation(MirrorAnimation(KosmxAdditivePosition(KosmxItemRotation("
                + "clip:punch))), overrideRotBones=[leftArm, rightArm], mirrored)", additive + "tool_sword_swing",
                additive + "tool_pickaxe_swing", additive + "tool_axe_swing", additive + "tool_shovel_swing",
                additive + "tool_hoe_swing", additive + "tool_trident_swing", additive + "use_trident_throw",
                additive + "release_trident", "upper_body: AimFollowAnimation(AdditiveAnimation("
                        + "KosmxAdditivePosition(KosmxItemRotation(clip:use_bow", additive + "release_bow",
                "AimFollowAnimation(AdditiveAnimation(KosmxAdditivePosition(KosmxItemRotation(clip:use_crossbow",
                "AimFollowAnimation(AdditiveAnimation(KosmxAdditivePosition(KosmxItemRotation(clip:hold_crossbow",
                additive + "release_crossbow", additive + "use_shield", additive + "use_spyglass", additive + "toot_horn",
                additive + "eating", additive + "brush", "upper_body: SwapHandsAnimation", additive + "hold_lantern_both",
                "upper_body: LayeredAnimation(AdditiveAnimation(KosmxAdditivePosition(KosmxItemRotation(clip:hold_lantern)),"
                        + " overrideRotBones=[leftArm, rightArm]), AdditiveAnimation(MirrorAnimation(KosmxAdditivePosition("
                        + "KosmxItemRotation(clip:hold_light)))", additive + "hold_map");
        // The map hold plays once and settles: it is not cut and restarted every tick.
        assertTrue(out.contains(additive + "hold_map)), overrideRotBones=[leftArm, rightArm])\n"), out);
        // The drawn bow follows the aim: the arm rises with the look.
        List<String> arms = lines(out, "  rightArm");
        // The two rightArm lines come from the frames at pitch -60 and pitch 60.
        assertNotEquals(arms.get(0), arms.get(1));
    }

    @Test
    void bodyLeansWhileTurningAndTheLanternSwings() throws Exception {
        // Turns 20 degrees a tick for 20 ticks while walking with a lantern, then stays still for
        // 20 ticks, with a frame dump after each. The configured 3 degrees appears as 3 × π / 180
        // ≈ 0.052 rad of body roll.
        String out = run(dir, """
                set procedural.bodyLeanDegrees 3
                player steve local
                steve hold main lantern
                steve move forward
                steve turn 20
                tick 20
                frame steve
                steve move stop
                steve turn 0
                tick 20
                frame steve
                property lantern smoothplayeranimations:lantern_animation
                set procedural.lanternAnimation false
                property lantern smoothplayeranimations:lantern_animation
                tick 1
                """);
        // Turning 20 degrees a tick leans the body up to the configured 3 degrees, and back to 0 once still.
        assertEquals(List.of("  body      pos   0.00   0.00   0.00  rot  0.000  0.000 -0.052",
                "  body      pos   0.00   0.00   0.00  rot  0.000  0.000 -0.000"), lines(out, "  body"));
        // The lantern hangs back while walking and settles at rest.
        List<String> lantern = lines(out, "  rightItem");
        // Frames from walking and from rest must place the right-hand item differently.
        assertNotEquals(lantern.get(0), lantern.get(1));
        // Turning lantern animation off sets the property to 0.0 and marks the layer as off on the
        // next tick.
        assertInOrder(out, "steve lantern_physics: LanternPhysicsAnimation\n", "lantern_animation = 1.0",
                "lantern_animation = 0.0", "steve lantern_physics: LanternPhysicsAnimation (off)");
    }
}
