package com.seldania.smoothplayeranimations;

import static com.seldania.smoothplayeranimations.StartRun.assertInOrder;
import static com.seldania.smoothplayeranimations.StartRun.files;
import static com.seldania.smoothplayeranimations.StartRun.lines;
import static com.seldania.smoothplayeranimations.StartRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CEM animation, the face overlay and the EMF model shield, through the start. */
class CemStartTest {

    private static final String JEM = "assets/minecraft/optifine/cem/player.jem";

    @TempDir
    Path dir;

    @Test
    void cemContentDrivesTheBaseLayerAndReloadRebuildsIt() throws Exception {
        Path cem = files(dir.resolve("cem"), JEM, """
                {"textureSize": [64, 64], "models": [
                  {"part": "head", "id": "head", "animations": [{"head.rx": "torad(head_pitch)"}]}]}""");
        Path clips = files(dir.resolve("clips"), "assets/smoothplayeranimations/cem/player.json", """
                {"animations": {"walk": {"loop": true, "animation_length": 1,
                  "bones": {"rightLeg": {"rotation": {"0": [-25, 0, 0], "0.5": [25, 0, 0], "1": [-25, 0, 0]}}}}}}""");
        String out = run(dir, """
                set tools.sword false
                player steve local
                steve face 0 30
                tick 2
                frame steve
                steve hold main iron_sword
                steve swing
                tick 8
                packs mod_resources,file/clips
                reload
                steve move forward
                tick 2
                packs mod_resources
                reload
                tick 2
                """, "--packs", clips + "," + cem);
        // The pack's .jem drives the base (head pitch 30 degrees = 0.524 rad); a vanilla swing of a disabled
        // tool yields the arms; each reload bumps the generation and rebuilds the base once.
        assertInOrder(out, "content generation 1: adopted file/cem", "@1 steve lower_body: CemPlayerAnimation",
                "  head      pos   0.00   0.00   0.00  rot  0.524",
                "lower_body: PartMaskAnimation(CemPlayerAnimation, allowedBones=[body, head, leftLeg, rightLeg, torso])",
                "content generation 2: adopted none", "lower_body: ClipPlayerAnimation [fade 4 from - [fade 2 from",
                "content generation 3: adopted none, face none, bundled rig",
                "lower_body: HybridPlayerAnimation [fade 4 from - [fade 2 from ClipPlayerAnimation");
    }

    @Test
    void aCemBaseYieldsOnlyTheArmThatActs() throws Exception {
        Path cem = files(dir.resolve("cem"), JEM, """
                {"textureSize": [64, 64], "models": [
                  {"part": "left_arm", "id": "left_arm", "animations": [{"left_arm.rz": "-0.25"}]}]}""");
        // A vanilla bow draw (its animation off) replayed by F3+T: the right arm yields, the left keeps the .jem's.
        String out = run(dir, """
                set tools.bow false
                player steve local
                steve hold main bow
                steve use
                tick 2
                reload
                tick 8
                frame steve
                """, "--packs", cem.toString());
        assertInOrder(out, "lower_body: PartMaskAnimation(CemPlayerAnimation, allowedBones=[body, head, leftArm,",
                "  leftArm   pos   5.00   2.00   0.00  rot  0.000  0.000 -0.250");
    }

    @Test
    void theBundledRigsHeadFollowsTheLook() throws Exception {
        // Each player's first frame: the runtime snaps its smoothed look to the live one there.
        String out = run(dir, """
                player a local
                player b remote 3 0 0
                player c remote 6 0 0
                a face 0 30
                b face 0 -20
                c look 40
                tick 2
                frame a 0.1
                frame b 0.2
                frame c 0.3
                """);
        String head = "  head      pos   0.00   0.00   0.00  rot ";
        assertInOrder(out, "a lower_body: HybridPlayerAnimation", head + " 0.524  0.000", head + "-0.349  0.000",
                head + " 0.000  0.698");
    }

    @Test
    void aPackRigsFlightPitchFollowsTheGlidePath() throws Exception {
        // The rig's torso takes v.flight_pitch (followed at once) while the base fades from it to the elytra clip: a
        // 45 degree dive reads -45 degrees (-0.785) at the fade's weight, where vertical over horizontal speed read -90.
        Path rig = files(dir.resolve("rig"), "assets/smoothplayeranimations/cem/player.json", """
                {"variables": {}, "controls": {"glidePitchRate": 1e9}, "animations": {"glide": {"loop": true,
                  "animation_length": 1, "bones": {"torso": {"rotation": ["v.flight_pitch", 0, 0]}}}}}""");
        String out = run(dir, """
                player steve local
                steve face 0 45
                tick 2
                steve pose elytra
                steve move forward
                tick 1
                frame steve 0.4
                """, "--packs", rig.toString());
        assertEquals(List.of("  torso     pos   0.00   0.00   0.00  rot -0.501  0.000  0.000"), lines(out, "  torso"));
    }

    @Test
    void faceOverlayEmitsThePosedFaceWithTheSkin() throws Exception {
        String skins = "assets/minecraft/textures/entity/player/wide/";
        Path face = files(dir.resolve("fa_pack"), JEM, """
                {"textureSize": [64, 64], "models": [
                  {"part": "head", "id": "face", "invertAxis": "xy", "translate": [0, -24, 0],
                   "boxes": [{"coordinates": [-4, 24, -5, 8, 8, 1], "uvNorth": [0, 0, 8, 8], "uvSouth": [8, 0, 16, 8]}],
                   "animations": [{"face.visible": "!is_sneaking"}]}]}""",
                skins + "steve2.png", "", skins + "steve2_e.png", "");
        // ETF gives steve (by UUID) the pack's skin variant and its emissive pass; alex keeps the vanilla skin.
        // Frames at distinct partial ticks, as the overlay bakes once per render frame.
        String out = run(dir, """
                player steve local
                player alex remote 2 0 0
                tick 2
                frame steve 0.1
                frame alex 0.1
                steve pose sneak
                alex invisible true
                tick 2
                frame steve 0.2
                frame alex 0.2
                """, "--packs", face.toString(), "--mods", "entity_texture_features");
        String emitted = "  emitted entity_translucent[minecraft:textures/entity/player/wide/";
        assertInOrder(out, "content generation 1: adopted none, face file/fa_pack", "face overlay active");
        String quads = "]: 8 vertices, 2 quads";
        assertEquals(List.of(emitted + "steve2.png" + quads, emitted + "steve2_e.png" + quads, emitted + "steve.png" + quads,
                "  emitted nothing", "  emitted nothing"), lines(out, "  emitted"));
    }

    @Test
    void emfPlayerModelsStayDisabledWhileCemIsOnAndOnlyOwnedIdsComeBack() throws Exception {
        files(dir.resolve("game/config"), "entity_model_features.json",
                "{\"modelsNamesDisabled\": [\"zombie\", \"elytra\"]}");
        // Ends with CEM off, so nothing is owned when the JVM's shutdown hook restores.
        String out = run(dir, """
                player steve local
                tick
                configfile
                set procedural.cemAnimation false
                configfile
                """, "--mods", "entity_model_features").replaceAll("\\s+", "");
        assertInOrder(out, "EMFplayermodeldisabled+saved",
                "\"modelsNamesDisabled\":[\"zombie\",\"elytra\",\"player\",\"player_slim\"]",
                "\"emfShieldOwnedIds\":[\"player\",\"player_slim\"]", "ownedbythismodrestored+saved",
                "\"modelsNamesDisabled\":[\"zombie\",\"elytra\"]", "\"emfShieldOwnedIds\":[]");
    }
}
