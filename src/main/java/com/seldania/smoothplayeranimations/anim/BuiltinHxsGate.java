package com.seldania.smoothplayeranimations.anim;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import me.shedaniel.autoconfig.AutoConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionResult;

/**
 * Decides which of the mod's built-in HXS clips are skipped.
 *
 * <p>A clip in {@link #HXS_CLIPS} is {@linkplain #blocked blocked} unless the CEM animation option is on,
 * or a resource pack overrides its file (or provides its animation id), as recorded by {@link #reload}.
 * For the {@link #MIT_REPLACED} subset, {@link #mitFallback} names a {@code _mit} clip to use instead.
 */
public final class BuiltinHxsGate {

    /** Built-in clip ids that may be blocked. */
    private static final Set<String> HXS_CLIPS = Set.of(
            "bounce_fall", "bounce_jump",
            "climbing_idle",
            "elytra_fly", "fall_first", "fall_second",
            "hold_crossbow", "hold_lantern", "hold_lantern_both", "hold_light", "hold_spear",
            "horse_riding", "horse_riding_idle",
            "idle_item_rose_intro", "idle_item_rose_loop",
            "idle_special_1", "idle_special_2",
            "jump_first", "jump_second", "jump_slow_first", "jump_slow_second",
            "punch",
            "release_bow", "release_crossbow", "release_trident",
            "running",
            "sprint_stop",
            "step_down_left", "step_down_right",
            "tool_axe_swing", "tool_hoe_swing", "tool_pickaxe_swing",
            "tool_shovel_swing", "tool_sword_swing", "tool_trident_swing",
            "use_bow", "use_crossbow", "use_shield", "use_trident_throw",
            "walk_back", "walk_slow", "walking");

    /** The subset that has a {@code _mit} replacement clip. */
    private static final Set<String> MIT_REPLACED = Set.of(
            "climbing_idle", "elytra_fly", "fall_first", "fall_second",
            "jump_first", "jump_second", "running", "sprint_stop", "walking");

    /** HXS clip ids a resource pack is currently overriding (recomputed by {@link #reload}). */
    private static volatile Set<String> userProvided = Set.of();

    private BuiltinHxsGate() {
    }

    /** Clears the animation length caches whenever the config is saved. */
    public static void registerConfigHook() {
        AutoConfig.getConfigHolder(SmoothAnimConfig.class)
                .registerSaveListener((h, cfg) -> {
                    PlayerAnimManager.clearLengthCaches();
                    return InteractionResult.PASS;
                });
    }

    /** Rebuild the set of clip ids some resource pack overrides, scanning the given resource manager. */
    public static void reload(ResourceManager rm) {
        // Ids are collected in a local set and published by one assignment at the end, so readers
        // of the volatile field never see a half-built set.
        Set<String> provided = new HashSet<>();
        for (String name : HXS_CLIPS) {
            try {
                ResourceLocation file = SmoothAnim.id("player_animations/" + name + ".json");
                // More than one stack entry means something overrides the built-in file.
                if (rm.m_213829_(file).size() > 1) {
                    // The clip's own name is added before its file is parsed, so a file that fails
                    // to parse still counts as overridden.
                    provided.add(name);
                    rm.m_213713_(file).ifPresent(res -> {
                        try (Reader r = new InputStreamReader(res.m_215507_(), StandardCharsets.UTF_8)) {
                            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                            // Keys under "animations" in that file count as provided too, so
                            // blocked() lets those ids through as well.
                            if (o.has("animations")) provided.addAll(o.getAsJsonObject("animations").keySet());
                        } catch (Exception e) {
                            SmoothAnim.LOGGER.warn("[hxs-gate] could not read animation ids from {}", file, e);
                        }
                    });
                }
            } catch (Exception e) {
                // A failure on one clip is logged and skipped; the remaining clips are still
                // scanned.
                SmoothAnim.LOGGER.warn("[hxs-gate] could not inspect {}", name, e);
            }
        }
        // The published set is immutable; reload replaces it and never modifies it in place.
        userProvided = Set.copyOf(provided);
    }

    /** True if the built-in clip for {@code id} should be skipped. */
    public static boolean blocked(ResourceLocation id) {
        // The config is read on every call, so turning the CEM option on unblocks every clip at
        // once, whatever the packs provide.
        if (SmoothAnimConfig.get().procedural.cemAnimation) return false;
        // A clip is blocked only when all three hold; a clip a pack overrides is never blocked.
        return SmoothAnim.MOD_ID.equals(id.m_135827_())
                && HXS_CLIPS.contains(id.m_135815_())
                && !userProvided.contains(id.m_135815_());
    }

    /** The {@code _mit} clip id to play in place of a MIT-replaced clip, or {@code null} if it isn't one. */
    public static ResourceLocation mitFallback(ResourceLocation id) {
        // Only m_135815_() is checked: "walking" yields SmoothAnim.id("walking_mit"), and "punch"
        // yields null.
        return MIT_REPLACED.contains(id.m_135815_()) ? SmoothAnim.id(id.m_135815_() + "_mit") : null;
    }
}
