/*
 * Builds resource packs that hold a player.jem model, and once also a .jpm file, then checks the
 * vertices FaceOverlay.bake returns for head-mounted parts. Each vertex is eight floats and each
 * single-face box gives one four-vertex quad. Coordinates are in blocks, which means pixels
 * divided by 16. Every pack switch is followed by CemContent.invalidate, so the next bake parses
 * the new model.
 */
package com.seldania.smoothplayeranimations.cem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.seldania.smoothplayeranimations.Fixtures;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FaceOverlayTest {

    /**
     * Resource location of the model file read from the fixture pack.
     */
    private static final String JEM = "minecraft:optifine/cem/player.jem";

    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        // Empties the shared client's resource manager and drops cached CEM content, so the next
        // test does not see this test's pack.
        Minecraft.m_91087_().resourceManager.reload(List.of());
        CemContent.invalidate();
    }

    private static void facePack(Map<String, String> files) {
        // Reloads the manager with the fixture pack before invalidating, so the cache is refilled
        // from the new pack and not the old one.
        new Minecraft(new PackRepository(List.of())).resourceManager.reload(List.of(Fixtures.pack("file/FA+face", files)));
        CemContent.invalidate();
    }

    /** Vertex {@code i} of the batch: x y z u v nx ny nz. */
    private static List<Float> vertex(float[] verts, int i) {
        // Vertex i starts at i * 8 in the flat array.
        Float[] v = new Float[8];
        for (int k = 0; k < 8; k++) v[k] = verts[i * 8 + k];
        return Arrays.asList(v);
    }

    @Test
    void headMountedNonVanillaPartsBakeWithInheritedAxesJpmTexturesAndHiddenSubtrees() {
        Fixtures.freshConfig(dir);
        // Only three quads are expected, so neither the entry with id head nor the body-mounted
        // tail is baked.
        facePack(Map.of(JEM, "{\"textureSize\":[64,64],\"models\":["
                + "{\"part\":\"head\",\"id\":\"head\",\"boxes\":[{\"coordinates\":[0,0,0,8,8,8],\"uvUp\":[0,0,8,8]}]},"
                + "{\"part\":\"body\",\"id\":\"tail\",\"boxes\":[{\"coordinates\":[0,0,0,1,1,1],\"uvUp\":[0,0,1,1]}]},"
                + "{\"part\":\"head\",\"id\":\"eyes\",\"invertAxis\":\"xy\",\"translate\":[1,2,0],"
                + "\"boxes\":[{\"coordinates\":[0,0,0,2,2,2],\"uvNorth\":[0,0,8,8]}],"
                + "\"submodels\":[{\"id\":\"pupil\",\"boxes\":[{\"coordinates\":[0,0,0,1,1,1],\"uvSouth\":[0,0,4,4]}]},"
                + "{\"id\":\"lid\",\"boxes\":[{\"coordinates\":[0,0,0,1,1,1],\"uvNorth\":[0,0,4,4]}],"
                + "\"submodels\":[{\"id\":\"lash\",\"boxes\":[{\"coordinates\":[0,0,0,1,1,1],\"uvNorth\":[0,0,4,4]}]}]}],"
                + "\"animations\":[{\"lid.visible\":\"0\"}]},"
                + "{\"part\":\"head\",\"id\":\"mouth\",\"model\":\"mouth.jpm\",\"translate\":[0,8,0],"
                + "\"animations\":[{\"mouth.tx\":\"2\"}]}]}",
                "minecraft:optifine/cem/mouth.jpm",
                "{\"textureSize\":[16,16],\"boxes\":[{\"coordinates\":[0,0,0,2,2,2],\"uvNorth\":[0,0,8,8]}]}"));
        // Bakes with the fixture player and a second argument of 0.
        float[] verts = FaceOverlay.bake(Fixtures.player(), 0f);
        // Eyes, pupil and mouth, one quad each; the hidden lid takes its lash with it.
        assertEquals(3 * 4 * 8, verts.length);
        // Inverted x/y mirror the translate and the box; 1/64 px of forward bias on z.
        assertEquals(List.of(-0.0625f, -0.25f, -0.015625f, 0.125f, 0f, 0f, 0f, -1f), vertex(verts, 0));
        // Vertex 4 is the pupil's south face, so its normal points along +z.
        assertEquals(List.of(-0.125f, -0.1875f, 0.046875f, 0.0625f, 0f, 0f, 0f, 1f), vertex(verts, 4));
        // The mouth entry's id and translate hold over its .jpm: 8 px along y by the translate, 2 along x by its animation.
        assertEquals(List.of(0.25f, 0.5f, -0.015625f, 0.5f, 0f, 0f, 0f, -1f), vertex(verts, 8));

        // A pack whose only head entry is headwear, animated through head.rx, leaves the overlay
        // with nothing to draw.
        facePack(Map.of(JEM, "{\"models\":[{\"part\":\"head\",\"id\":\"headwear\","
                + "\"boxes\":[{\"coordinates\":[0,0,0,1,1,1],\"uvNorth\":[0,0,1,1]}],\"animations\":[{\"head.rx\":\"1\"}]}]}"));
        assertFalse(FaceOverlay.active());
    }
}
