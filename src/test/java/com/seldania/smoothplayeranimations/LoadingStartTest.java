/*
 * Checks start-up and resource loading through scripted runs over a temporary game directory,
 * matching the returned log in order. It covers what a client start registers compared with a
 * server start, and how a reload swaps pack clips in and out and resets players. It also covers
 * when leaving the pack screen triggers the FA auto-reload, and which built-in clips still play
 * with CEM animation off.
 */
package com.seldania.smoothplayeranimations;

import static com.seldania.smoothplayeranimations.StartRun.assertInOrder;
import static com.seldania.smoothplayeranimations.StartRun.count;
import static com.seldania.smoothplayeranimations.StartRun.files;
import static com.seldania.smoothplayeranimations.StartRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, resource reload, face-pack auto reload and the built-in clip gate, through the start. */
class LoadingStartTest {

    /**
     * Folder inside a pack holding player animation clips, one JSON file per clip.
     */
    private static final String CLIPS = "assets/smoothplayeranimations/player_animations/";

    @TempDir
    Path dir;

    @Test
    void modStartRegistersEverythingOnTheClientOnly() throws Exception {
        // The same scenario runs on the client and on the server, so any difference in output
        // comes from the dist.
        String scenario = """
                player steve local
                tick
                property lantern smoothplayeranimations:lantern_animation
                frame steve
                """;
        String out = run(dir, scenario + "config\n");
        // The client start writes the config file even though the scenario only opens the config
        // screen and saves nothing.
        assertTrue(Files.isRegularFile(dir.resolve("game/config/smoothplayeranimations.json")));
        assertInOrder(out, "layers registered", "SmoothPlayerAnimations client initialized", "player animations",
                "@1 steve lower_body: HybridPlayerAnimation", "@1 steve lean: PoseComposer",
                "@1 steve lantern_physics: LanternPhysicsAnimation", "lantern_animation = 1.0",
                "render layers: FaceOverlayLayer\n", "screen Smooth Player Animations (ClothConfigScreen)");

        // A separate directory lets the check below see that the server run created no config
        // folder.
        Path serverDir = Files.createDirectories(dir.resolve("server"));
        String server = run(serverDir, scenario, "--dist", "server");
        // On the server, no mod message is logged, and no layer, property value or render layer is
        // added.
        assertFalse(server.contains("SmoothAnim") || Files.exists(serverDir.resolve("game/config")), server);
        assertInOrder(server, "@1 steve lower_body: -", "@1 steve lean: -", "lantern_animation = none",
                "render layers: \n");
    }

    @Test
    void reloadLoadsPackClipsAndResetsPlayersOnce() throws Exception {
        // Three clips: a sneak_idle that pitches the head 1 rad and replaces the jar's clip, a new
        // wave clip, and a walking file cut off mid-JSON that must fail to load.
        Path pack = files(dir.resolve("reloadpack"), CLIPS + "sneak_idle.json",
                "{\"name\":\"sneak_idle\",\"emote\":{\"endTick\":100,\"isLoop\":true,\"degrees\":false,"
                        + "\"moves\":[{\"tick\":0,\"head\":{\"pitch\":1}}]}}",
                CLIPS + "wave.json", "{\"name\":\"wave\",\"emote\":{\"endTick\":10,\"moves\":[]}}",
                CLIPS + "walking.json", "{\"name\":\"walking\",\"emote\":{");
        // The first half plays with the pack. Then packs mod_resources keeps only the jar's
        // resources, and reload must drop every clip the pack supplied.
        String out = run(dir, """
                player steve local
                steve pose sneak
                tick 6
                clips
                frame steve
                packs mod_resources
                reload
                tick 6
                clips
                frame steve
                """, "--packs", pack.toString());
        // The pack's sneak_idle replaces the jar's (the head pitched 1 rad), its new clip loads, its cut-short
        // walking is skipped by the mod and by the listing; all go on reload.
        assertInOrder(out, "Failed to load animation", "reload: [mod_resources, file/reloadpack]", "clips (",
                " sneak_idle@file/reloadpack ", " wave@file/reloadpack",
                "reload: [mod_resources]", " sneak_idle ");
        // After the reload, no listed clip may still name the pack as its source.
        assertFalse(out.substring(out.indexOf("reload: [mod_resources]\n")).contains("@file/reloadpack"));
        // Head line of a frame dump, whose first rotation value is the pitch: 1.000 from the pack
        // clip and 0.000 from the jar's.
        String head = "  head      pos   0.00   4.20   0.00  rot  ";
        assertInOrder(out, head + "1.000", head + "0.000");
        // Every player is reset once on the tick after the reload, then plays on.
        String after = out.substring(out.indexOf("reload: [mod_resources]\n"));
        // A second reset would print a second fade from sneak_idle, so a count of 1 shows each
        // player is reset once.
        assertEquals(1, count(after, "[fade 2 from KosmxItemRotation(clip:sneak_idle)"), after);
    }

    @Test
    void leavingThePackScreenWithAnotherFacePackSetReloadsOnce() throws Exception {
        // Picking the plain pack changes no FA pack, so only the second Done, after picking
        // fa_pack, may reload.
        String out = run(dir, """
                player steve local
                packscreen
                tick
                click [x] file/plain
                click Done
                tick 2
                packscreen
                tick
                click [x] file/fa_pack
                click Done
                tick 2
                """, "--packs", Files.createDirectories(dir.resolve("plain")) + ","
                + Files.createDirectories(dir.resolve("fa_pack")));
        // One animation load at start and one from the auto-reload; a reload after the first Done
        // would make three.
        assertEquals(2, count(out, "player animations (KosmX"));
        assertInOrder(out, "screen closed", "screen closed", "FA pack set changed", "FA auto-reload starting",
                "player animations (KosmX");
    }

    @Test
    void withCemOffBuiltInClipsAreBlockedUnlessAPackOverridesThem() throws Exception {
        // A pack override of walk_back, which lets that clip play even with CEM off.
        Path pack = files(dir.resolve("gatepack"), CLIPS + "walk_back.json",
                "{\"name\":\"walk_back\",\"emote\":{\"endTick\":20,\"isLoop\":true,\"moves\":[]}}");
        String out = run(dir, """
                set procedural.cemAnimation false
                player steve local
                steve move forward
                tick 2
                steve move back
                tick 2
                steve hold main iron_sword
                steve swing
                tick 2
                clips
                """, "--packs", pack.toString());
        // With CEM off, idle still plays, walking is replaced by walking_mit, and walk_back comes
        // from the pack.
        assertInOrder(out, "lower_body: KosmxItemRotation(clip:idle)", "lower_body: KosmxItemRotation(clip:walking_mit)",
                "lower_body: KosmxItemRotation(clip:walk_back)");
        // No upper-body action starts, so the sword swing is blocked.
        assertFalse(out.contains("upper_body: A"), out);
        // The clips listing shows the same gate: tool_sword_swing maps to nothing, walking maps to
        // walking_mit, and walk_back names the pack.
        assertInOrder(out, " idle ", " tool_sword_swing->- ", " walk_back@file/gatepack ", " walking->walking_mit ");
    }
}
