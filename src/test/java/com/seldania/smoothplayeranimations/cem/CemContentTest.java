/*
 * Checks CemContent's static reload: which pack's player model is adopted and which pack becomes
 * the face pack. It also checks whether coverage is full and which animation class newAnimation
 * builds for the kind of bundled file. Each reload invalidates first and loads the packs bottom
 * first. After an invalidate, the generation counter marks already built animations as stale, and
 * tearDown invalidates so no content outlasts a test.
 */
package com.seldania.smoothplayeranimations.cem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.seldania.smoothplayeranimations.Fixtures;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.server.packs.PackResources;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CemContentTest {

    /**
     * JEM is the player model path packs provide and BUNDLED is the mod's own file; ANIMATED has
     * an animation expression, STILL only a part, CLIPS is a clip-only file, and RIG has variables
     * and one empty ride clip.
     */
    private static final String JEM = "minecraft:optifine/cem/player.jem";
    private static final String BUNDLED = "smoothplayeranimations:cem/player.json";
    private static final String ANIMATED = "{\"models\":[{\"part\":\"head\",\"animations\":[{\"head.rx\":\"1\"}]}]}";
    private static final String STILL = "{\"models\":[{\"part\":\"head\",\"id\":\"head\"}]}";
    private static final String CLIPS = "{\"animations\":{\"walk\":{\"bones\":{\"head\":{\"rotation\":[1,0,0]}}}}}";
    private static final String RIG = "{\"variables\":{},\"animations\":{\"ride\":{\"bones\":{}}}}";

    /** A reload over these packs, bottom first. */
    private static void reload(PackResources... packs) {
        CemContent.invalidate();
        CemContent.load(Fixtures.manager(packs));
    }

    @AfterEach
    void tearDown() {
        CemContent.invalidate();
    }

    @Test
    void adoptedPackWinsThenTheBundledFileKindPicksTheRuntime() {
        // Five packs, bottom first: the bundled rig, one animated model, two still models and one
        // model that does not parse.
        reload(Fixtures.pack("mod_resources", Map.of(BUNDLED, RIG)), Fixtures.pack("file/low", Map.of(JEM, ANIMATED)),
                Fixtures.pack("file/top_still", Map.of(JEM, STILL)), Fixtures.pack("file/FA+face", Map.of(JEM, STILL)),
                Fixtures.pack("file/broken", Map.of(JEM, "{")));
        // The adopted pack is the only animated one, though packs sit above it, and the face pack
        // is file/FA+face rather than file/top_still, with no face animation.
        assertEquals("file/low", CemContent.adoptedPack().packId());
        assertEquals("file/FA+face", CemContent.facePack().packId());
        assertNull(CemContent.faceAnim());
        assertTrue(CemContent.fullCoverage());
        assertInstanceOf(CemPlayerAnimation.class, CemContent.newAnimation(null));
        // The rig's ride clip has no bones, so its length is 0.
        assertEquals(0f, CemContent.rig().clip("ride").length);

        reload(Fixtures.pack("mod_resources", Map.of(BUNDLED, RIG)), Fixtures.pack("file/fa_only", Map.of(JEM, ANIMATED)));
        // With only an animated model and no still one, coverage is not full, that same pack
        // serves as the face pack, and the hybrid runtime is built.
        assertFalse(CemContent.fullCoverage());
        assertEquals("file/fa_only", CemContent.facePack().packId());
        assertInstanceOf(HybridPlayerAnimation.class, CemContent.newAnimation(null));

        // A higher pack that replaces the bundled file with a clip-only file drops the rig and
        // yields the clip runtime.
        reload(Fixtures.pack("mod_resources", Map.of(BUNDLED, RIG)), Fixtures.pack("file/plain", Map.of(BUNDLED, CLIPS)));
        assertNull(CemContent.rig());
        assertInstanceOf(ClipPlayerAnimation.class, CemContent.newAnimation(null));

        // A bundled clip whose rotation is a string expression leaves no content, and newAnimation
        // then returns null.
        reload(Fixtures.pack("mod_resources", Map.of(BUNDLED, "{\"animations\":{\"bob\":{\"bones\":{\"head\":{\"rotation\":[\"q.x\",0,0]}}}}}")));
        assertFalse(CemContent.hasContent());
        assertNull(CemContent.newAnimation(null));
    }

    @Test
    void bundledRigHoldsEveryClipBothRuntimesName() throws Exception {
        try (InputStream in = CemContentTest.class.getResourceAsStream("/assets/smoothplayeranimations/cem/player.json")) {
            HybridRig rig = new HybridRig(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            for (String name : "bob walk run sneak drift jump sjump_a sjump_b fall fall2 land swim glide".split(" ")) {
                assertNotNull(rig.clip(name), name);
            }
        }
    }

    @Test
    void invalidateBumpsTheGenerationAndStalesBuiltAnimations() {
        reload(Fixtures.pack("mod_resources", Map.of(BUNDLED, CLIPS)));
        IAnimation built = CemContent.newAnimation(null);
        // invalidate raises the generation by exactly one, which makes the animation built earlier
        // no longer current; loading an empty manager afterwards leaves no content.
        int gen = CemContent.generation();
        assertTrue(CemContent.isCurrent(built));
        CemContent.invalidate();
        assertEquals(gen + 1, CemContent.generation());
        assertFalse(CemContent.isCurrent(built));
        CemContent.load(Fixtures.manager());
        assertFalse(CemContent.hasContent());
    }
}
