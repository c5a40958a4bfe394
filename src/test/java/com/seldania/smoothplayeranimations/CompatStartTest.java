/*
 * Runs scripted sessions through StartRun with optional-mod bridges loaded by the --mods list,
 * then checks the printed lines to see which layer each mod takes over. The first test drives one
 * player through a sequence of mod calls, each section with its own smoothness, and then checks
 * camera ownership of the head, the body lean and the face overlay. The second test spawns two
 * humanoid NPCs and compares their leg rotations across frames as the mod and then range cut them
 * off.
 */
package com.seldania.smoothplayeranimations;

import static com.seldania.smoothplayeranimations.StartRun.assertInOrder;
import static com.seldania.smoothplayeranimations.StartRun.files;
import static com.seldania.smoothplayeranimations.StartRun.lines;
import static com.seldania.smoothplayeranimations.StartRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compat yields and Easy NPC, through the start, with the optional-mod stand-ins. */
class CompatStartTest {

    /**
     * JUnit injects a fresh directory for each test; the pack files are written under it, and it
     * is passed to run as the session's root.
     */
    @TempDir
    Path dir;

    /**
     * Each mod's call is switched on and then off before the next section begins, so each section
     * starts from the same idle base.
     */
    @Test
    void eachOptionalModTakesWhatItsBridgeYields() throws Exception {
        // A face pack written under fa_pack; its overlay output is what the final frame, after the
        // avatar call, is checked against.
        Path face = files(dir.resolve("fa_pack"), "assets/minecraft/optifine/cem/player.jem", """
                {"models": [{"part": "head", "id": "face", "boxes": [{"coordinates": [-4, 0, -5, 8, 8, 1],
                  "uvNorth": [0, 0, 8, 8]}], "animations": [{"face.rx": "0"}]}]}""");
        // Each section sets its own smoothness, so the fades it prints tell the sections apart.
        String out = run(dir, """
                set procedural.cemAnimation false
                player steve local
                call net.bettercombat.logic.WeaponRegistry.register minecraft:iron_axe true two_handed_axe
                steve hold main iron_axe
                tick 2
                steve hold main iron_sword
                tick 6
                set general.smoothness 8
                call net.bettercombat.client.animation.AttackAnimationSubStack.play @steve 10
                tick 12
                set general.smoothness 4
                call tschipp.carryon.common.carry.CarryOnDataManager.carry @steve BLOCK 1
                tick 2
                call tschipp.carryon.common.carry.CarryOnDataManager.carry @steve INVALID 0
                set general.smoothness 5
                call com.simibubi.create.foundation.render.PlayerSkyhookRenderer.setHanging @steve true
                tick 2
                call com.simibubi.create.foundation.render.PlayerSkyhookRenderer.setHanging @steve false
                tick 2
                call io.github.kosmx.emotes.main.mixinFunctions.IPlayerEntity.playEmote @steve true
                tick 2
                call io.github.kosmx.emotes.main.mixinFunctions.IPlayerEntity.playEmote @steve false
                set general.smoothness 6
                tick 2
                call com.alrex.parcool.client.animation.system.PlayerAnimator.play @steve vault
                tick 2
                call com.alrex.parcool.client.animation.system.PlayerAnimator.play @steve none
                set general.smoothness 7
                tick 2
                call com.saltywater.sittingplus.SittingPlusClient.sit true
                tick 2
                call com.saltywater.sittingplus.SittingPlusClient.sit false
                set general.smoothness 4
                tick 2
                call com.corosus.watut.PlayerStatusManagerClient.setStatus @steve INVENTORY NONE false
                tick 2
                call com.corosus.watut.PlayerStatusManagerClient.setStatus @steve NONE NONE false
                set general.smoothness 5
                tick 2
                call net.spell_engine.client.animation.AnimationSubStack.cast @steve true
                tick 2
                call net.spell_engine.client.animation.AnimationSubStack.cast @steve false
                set procedural.cemAnimation true
                steve move forward
                steve turn 20
                tick 4
                frame steve 0.1
                call com.github.leawind.thirdperson.ThirdPersonStatus.setRenderingInThirdPerson true
                steve look 30
                tick 1
                frame steve 0.2
                call com.github.leawind.thirdperson.ThirdPersonStatus.setRenderingInThirdPerson false
                call io.socol.betterthirdperson.api.CustomCameraManager.setCustomCamera true
                tick 1
                frame steve 0.3
                call org.figuramc.figura.avatar.AvatarManager.loadAvatar @steve false 1
                frame steve 0.4
                """, "--packs", face.toString(), "--mods", "bettercombat,carryon,create,emotecraft,parcool,sittingplus,"
                + "watut,spell_engine,leawind_third_person,betterthirdperson,figura");
        // Left open after "body, " so each expected line appends the bones still allowed; later
        // sections drop head from the mask.
        String idle = "steve lower_body: PartMaskAnimation(KosmxItemRotation(clip:idle), allowedBones=[body, ";
        // The expected lines follow the script's order, and the smoothness settings between them
        // pin each fade to its section: for example "[fade 5" after "smoothness = 5" belongs to
        // the hanging section and no other.
        assertInOrder(out, idle + "head, leftLeg, rightLeg, torso])", "steve lower_body: KosmxItemRotation(clip:idle) [fade",
                "set general.smoothness = 8", idle + "head, leftLeg, rightLeg, torso]) [fade 6", // Better Combat
                "set general.smoothness = 4", "steve upper_body: CarryOnHoldAnimation",            // Carry On
                "set general.smoothness = 5", "steve lower_body: - [fade 5",                       // Create
                "steve lower_body: -\n",                                                           // Emotecraft
                "set general.smoothness = 6", "steve lower_body: -\n",                             // ParCool
                "set general.smoothness = 7", "steve lower_body: - [fade 7",                       // Sitting Plus
                "set general.smoothness = 4", idle + "leftLeg, rightLeg, torso])",                 // WATUT
                "set general.smoothness = 5", idle + "leftLeg, rightLeg, torso])");                // Spell Engine
        // LeaWind's and Better Third Person's cameras own the yaw (the lean stands down, the CEM head keeps the
        // incoming look: 6 degrees between the ticks, then 30); Figura hides the head.
        assertEquals(List.of("0.105", "0.524"), lines(out, "  head").subList(1, 3).stream()
                .map(l -> l.trim().split("\\s+")[7]).toList());
        // One body line per frame, four in all; the first frame comes before any camera call.
        List<String> lean = lines(out, "  body");
        String upright = "  body      pos   0.00   0.00   0.00  rot  0.000  0.000  0.000";
        // With the move and turn 20 of the first frame, the lean tilts the body.
        assertNotEquals(upright, lean.get(0));
        // The second and third frames run with the two camera mods on in turn, and both read
        // upright.
        assertEquals(List.of(upright, upright), lean.subList(1, 3));
        // The fourth emitted line comes from the frame after the avatar load, which emits no face.
        assertEquals("  emitted nothing", lines(out, "  emitted").get(3));
        // The third frame, before the avatar load, still emits the face, so the empty line above
        // comes from the load and not from the overlay being off.
        assertNotEquals("  emitted nothing", lines(out, "  emitted").get(2));
    }

    /**
     * Two NPCs walk at the same speed, so only bob's custom pose mode separates them in the first
     * frame.
     */
    @Test
    void easyNpcHumanoidsTakeTheShadowPlayersPose() throws Exception {
        // Three frames: after ten ticks of walking, with the mod disabled, and with steve moved
        // 200 blocks away while the NPCs stay near the origin.
        String out = run(dir, """
                set procedural.cemAnimation false
                player steve local
                call de.markusbordihn.easynpc.entity.easynpc.EasyNPC.spawn ann 2 0 2
                call de.markusbordihn.easynpc.entity.easynpc.EasyNPC.spawn bob -2 0 2
                call de.markusbordihn.easynpc.entity.easynpc.EasyNPC.setPoseMode bob CUSTOM
                call de.markusbordihn.easynpc.entity.easynpc.EasyNPC.walk ann 0.2 0
                call de.markusbordihn.easynpc.entity.easynpc.EasyNPC.walk bob 0.2 0
                tick 10
                frame
                set enabled false
                tick 1
                frame
                set enabled true
                steve at 200 0 0
                tick 1
                frame
                """, "--mods", "easy_npc");
        // Both NPCs must render with the player model for their leg lines to be printed.
        assertInOrder(out, "Easy NPC humanoid animations attached for entity.easy_npc.humanoid",
                "frame @10 entity.easy_npc.humanoid#1", "model NpcPlayerModel", "frame @10 entity.easy_npc.humanoid#2",
                "model NpcPlayerModel");
        // Walking alike, ann strides with the mod's clip while bob, in a custom pose mode, keeps the vanilla swing;
        // with the mod off, then out of range, ann swings as bob does.
        List<String> legs = lines(out, "  rightLeg");
        // Three rightLeg lines per frame: indices 1 and 2 are the two NPCs in the first frame,
        // where ann's clip stride differs from bob's swing.
        assertNotEquals(legs.get(1), legs.get(2));
        // Indices 4 and 5 are the second frame, with the mod off, where ann falls back to bob's
        // swing.
        assertEquals(legs.get(5), legs.get(4));
        // Indices 7 and 8 are the third frame, out of range, where the two match again.
        assertEquals(legs.get(8), legs.get(7));
    }
}
