/*
 * Asks BuiltinHxsGate which clip ids are blocked and checks how PlayerAnimManager then resolves
 * ids. A built-in pack and an overriding pack are loaded, the config's cemAnimation switch is
 * turned off, and blocked ids, fallbacks and overrides are checked. tearDown reloads from an empty
 * manager with a fresh config so the static state does not reach other tests.
 */
package com.seldania.smoothplayeranimations.anim;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldania.smoothplayeranimations.Fixtures;
import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuiltinHxsGateTest {

    /**
     * Clip files are placed under this prefix by name and looked up by that same name.
     */
    private static final String DIR = "smoothplayeranimations:player_animations/";

    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        Fixtures.freshConfig(dir.resolve("clean"));
        load(Fixtures.manager());
    }

    /**
     * Reloads the clips, clears cached clip lengths, then rebuilds the gate from the same manager;
     * the test and tearDown both go through this sequence.
     */
    private static void load(ResourceManager rm) {
        PlayerAnimManager.reloadKosmxAnimations(rm);
        PlayerAnimManager.clearLengthCaches();
        BuiltinHxsGate.reload(rm);
    }

    /**
     * Ids without a colon are placed under the smoothplayeranimations namespace, so
     * othermod:walking stays in its own.
     */
    private static boolean blocked(String id) {
        return BuiltinHxsGate.blocked(ResourceLocation.m_135820_(id.contains(":") ? id : "smoothplayeranimations:" + id));
    }

    @Test
    void builtinClipsPlayWithCemOnOrWhenAPackOverridesThemElseTheirMitFallback() {
        SmoothAnimConfig cfg = Fixtures.freshConfig(dir);
        Map<String, String> builtin = new HashMap<>();
        for (String n : new String[] {"walking", "walking_mit", "punch", "running", "sprint_stop", "jump_first", "idle"}) {
            builtin.put(DIR + n + ".json", Fixtures.clip(n, 1));
        }
        // The second pack overrides running with another clip, sprint_stop with text that does not
        // parse, and jump_first with a file whose animations name fall_first.
        load(Fixtures.manager(Fixtures.pack("mod_resources", builtin), Fixtures.pack("file/over", Map.of(
                DIR + "running.json", Fixtures.clip("running", 2),
                DIR + "sprint_stop.json", "{",
                DIR + "jump_first.json", "{\"animations\":{\"fall_first\":{}}}"))));
        // With the fresh config, walking and its _mit variant resolve to different clips.
        assertNotSame(PlayerAnimManager.getAnimation(SmoothAnim.id("walking_mit")),
                PlayerAnimManager.getAnimation(SmoothAnim.id("walking")));

        cfg.procedural.cemAnimation = false;
        // fall_second is blocked although no pack provides it, so the gate goes by id, not by a
        // loaded file.
        assertTrue(blocked("walking") && blocked("punch") && blocked("fall_second"));
        assertNotNull(PlayerAnimManager.getAnimation(SmoothAnim.id("walking")));
        // A blocked walking still resolves, now to the same object as walking_mit, while punch,
        // which has no _mit file, resolves to null.
        assertSame(PlayerAnimManager.getAnimation(SmoothAnim.id("walking_mit")),
                PlayerAnimManager.getAnimation(SmoothAnim.id("walking")));
        assertNull(PlayerAnimManager.getAnimation(SmoothAnim.id("punch")));
        // Overridden (even by a file that does not parse), or named in an overriding file's animations.
        assertFalse(blocked("running") || blocked("sprint_stop") || blocked("jump_first") || blocked("fall_first"));
        assertNotNull(PlayerAnimManager.getAnimation(SmoothAnim.id("running")));
        // idle is loaded from the built-in pack yet not blocked, and neither is walking_mit itself
        // nor another namespace's walking.
        assertFalse(blocked("idle") || blocked("walking_mit") || blocked("othermod:walking"));
    }
}
