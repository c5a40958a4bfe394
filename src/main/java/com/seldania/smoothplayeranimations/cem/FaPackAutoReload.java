package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.SmoothAnim;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Reloads resources (as F3+T does, via {@link Minecraft#m_91391_()}) once the player is back
 * in-game after leaving the resource-pack selection screen, if the set of selected
 * face-animation pack ids differs from the set present when the screen opened.
 *
 * <p>Call {@link #tick} once per client tick.
 */
public final class FaPackAutoReload {

    private static boolean wasOnPackScreen;
    /** FA pack ids at the moment the pack-selection screen opened (null = unknown). */
    private static Set<String> faAtOpen;
    private static boolean pendingReload;
    private static final AtomicBoolean reloading = new AtomicBoolean(false);

    private FaPackAutoReload() {
    }

    public static void tick(Minecraft mc) {
        if (mc == null) return;
        boolean onPack = mc.f_91080_ instanceof PackSelectionScreen;
        // When a PackSelectionScreen first appears, snapshot the FA ids. Any reload still pending
        // from an earlier visit is dropped here.
        if (onPack && !wasOnPackScreen) {
            PackRepository repo = mc.m_91099_();
            faAtOpen = repo == null ? Set.of() : currentFaIds(repo);
            pendingReload = false;
        } else if (!onPack && wasOnPackScreen) {
            PackRepository repo = mc.m_91099_();
            Set<String> now = repo == null ? Set.of() : currentFaIds(repo);
            // Set.equals ignores order. A null repo counts as an empty set, so losing the repo
            // after FA packs were selected also queues a reload.
            if (faAtOpen != null && !now.equals(faAtOpen)) {
                pendingReload = true;
                SmoothAnim.LOGGER.info("[cem] FA pack set changed after pack-screen confirm {} — reload when back in-game", now);
            }
            faAtOpen = null;
        }
        wasOnPackScreen = onPack;

        if (pendingReload && !reloading.get()) {
            // pendingReload survives across ticks until f_91073_ is non-null, no screen is open
            // and m_91265_ is null.
            if (mc.f_91073_ != null && mc.f_91080_ == null && mc.m_91265_() == null) {
                pendingReload = false;
                // Only one reload at a time. The flag is cleared in whenComplete whether the
                // reload succeeds or fails.
                if (!reloading.compareAndSet(false, true)) return;
                SmoothAnim.LOGGER.info("[cem] FA auto-reload starting (F3+T)");
                mc.m_91391_().whenComplete((ok, err) -> {
                    if (err != null) SmoothAnim.LOGGER.warn("[cem] FA auto-reload failed: {}", err.toString());
                    reloading.set(false);
                });
            }
        }
    }

    private static Set<String> currentFaIds(PackRepository repo) {
        Set<String> ids = new LinkedHashSet<>();
        for (Pack pack : repo.m_10524_()) {
            String id = pack.m_10446_();
            if (isFaPackId(id)) ids.add(id);
        }
        return ids;
    }

    /** Loose id match for face-animation packs (case-insensitive). */
    static boolean isFaPackId(String id) {
        if (id == null || id.isEmpty()) return false;
        String s = id.toLowerCase(Locale.ROOT);
        if (s.contains("fa+")) return true;
        if (s.contains("facial") || s.contains("player_expression")) return true;
        // "fa" must not touch a letter on either side. "file/fa_pack" and "fa2" match; "sofa" and
        // "fabric" do not.
        return s.matches(".*(^|[^a-z])fa([^a-z].*|$)");
    }
}
