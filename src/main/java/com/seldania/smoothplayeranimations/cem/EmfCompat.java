package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.Platform;
import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.shedaniel.autoconfig.AutoConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;

/**
 * Disables EMF's player, player_slim and elytra models while CEM animation is
 * on, by editing EMF's disabled-model set directly and saving EMF's config
 * (no resource reload).
 *
 * Ownership: the ids this mod disabled are recorded in this mod's own config
 * ({@code emfShieldOwnedIds}), saved before EMF's list is changed. Only owned
 * ids are ever re-enabled; entries disabled by others are left alone.
 *
 * Called from the config-save listener, on resource reload, on the client tick
 * and on JVM shutdown.
 */
public final class EmfCompat {

    public static final boolean EMF_PRESENT = Platform.isModLoaded("entity_model_features");

    private static final String[] SHIELD_MODEL_IDS = {"player", "player_slim", "elytra"};

    /** Re-entrancy guard: saving our own config fires the save listener, which
     *  calls apply again. */
    private static boolean inApply;

    private static Method emfConfigM;
    private static Method getConfigM;
    private static Method saveToFileM;
    private static Field disabledF;

    private EmfCompat() {
    }

    public static void bootstrap() {
        // Re-apply whenever this mod's config is saved.
        AutoConfig.getConfigHolder(SmoothAnimConfig.class).registerSaveListener((holder, cfg) -> {
            syncPlayerShield();
            return InteractionResult.PASS;
        });
        syncPlayerShield();
        // Re-enable the owned EMF models when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(EmfCompat::restoreOnExit, "spa-emf-exit-restore"));
    }

    /** Re-apply after a resource reload. */
    public static void onResourceReload() {
        syncPlayerShield();
    }

    /** Bring EMF's disabled set in line with the current config. Other mods' entries are preserved. */
    public static void syncPlayerShield() {
        apply(isWanted(), false);
    }

    /** Re-enables the models this mod disabled. */
    public static void restoreOnExit() {
        apply(false, false);
    }

    /**
     * Per-tick resync, so changes made to EMF's config elsewhere are corrected
     * within a tick. Failures are not logged here.
     */
    public static void tick(Minecraft mc) {
        if (!EMF_PRESENT || mc == null) return;
        // Quiet, so a failure that repeats every tick does not flood the log.
        apply(isWanted(), true);
    }

    private static boolean isWanted() {
        SmoothAnimConfig cfg = SmoothAnimConfig.get();
        return cfg.enabled && cfg.procedural.cemAnimation;
    }

    private static synchronized void apply(boolean wanted, boolean quiet) {
        // The method is synchronized, and the flag also stops the nested call made from the save
        // listener on the same thread.
        if (!EMF_PRESENT || inApply) return;
        inApply = true;
        try {
            if (emfConfigM == null)
                emfConfigM = Class.forName("traben.entity_model_features.EMF").getMethod("config");
            Object handler = emfConfigM.invoke(null);
            if (handler == null) return;
            Set<String> disabled = disabledSet(handler);
            if (disabled == null) return;

            Set<String> owned = ownedIds();
            migrateLegacyMarker(owned);
            boolean changed = false;
            boolean ownershipChanged = false;
            Set<String> addedNow = new HashSet<>();
            Set<String> removedNow = new HashSet<>();
            if (wanted) {
                for (String id : SHIELD_MODEL_IDS) {
                    // Only ids not already disabled are claimed, so entries disabled by others
                    // never become owned.
                    if (!disabled.contains(id)) {
                        ownershipChanged |= owned.add(id);
                        changed |= disabled.add(id);
                        addedNow.add(id);
                    }
                }
            } else {
                for (String id : SHIELD_MODEL_IDS) {
                    // An id is re-enabled only if it was owned; disabled entries that were never
                    // owned stay.
                    if (owned.remove(id)) {
                        ownershipChanged = true;
                        if (disabled.remove(id)) {
                            changed = true;
                            removedNow.add(id);
                        }
                    }
                }
            }
            // If ownership could not be recorded, the in-memory additions are undone before EMF's
            // file is written, so no disable goes unrecorded.
            if (wanted && ownershipChanged && !persistOwnedIds(owned)) {
                addedNow.forEach(disabled::remove);
                return;
            }
            if (changed) {
                if (saveToFileM == null) saveToFileM = handler.getClass().getMethod("saveToFile");
                try {
                    saveToFileM.invoke(handler);
                } catch (Throwable saveFault) {
                    // Roll back the live set so it matches the file on disk, then rethrow so the
                    // outer catch logs it.
                    addedNow.forEach(disabled::remove);
                    removedNow.forEach(disabled::add);
                    throw saveFault;
                }
            }
            // When re-enabling, ownership is cleared only after EMF's save succeeded. If that save
            // throws, the ids stay owned and a later call retries.
            if (!wanted && ownershipChanged) {
                persistOwnedIds(owned);
            }
            if (changed) {
                SmoothAnim.LOGGER.info(wanted
                        ? "[cem] EMF player model disabled + saved (CEM on, no resource reload)"
                        : "[cem] EMF player-model ids owned by this mod restored + saved");
            }
        } catch (Throwable t) {
            // Best-effort — never crash the client over the compat layer.
            if (!quiet) SmoothAnim.LOGGER.warn("[cem] EMF shield failed: {}", t.toString());
        } finally {
            inApply = false;
        }
    }

    /** The live {@code modelsNamesDisabled} set of EMF's config. */
    private static Set<String> disabledSet(Object handler) throws Exception {
        if (getConfigM == null) getConfigM = handler.getClass().getMethod("getConfig");
        Object cfg = getConfigM.invoke(handler);
        if (cfg == null) return null;
        if (disabledF == null) disabledF = cfg.getClass().getField("modelsNamesDisabled");
        // The live set is returned and edited in place; saveToFile then writes it.
        return (Set<String>) disabledF.get(cfg);
    }

    private static Set<String> ownedIds() {
        SmoothAnimConfig cfg = SmoothAnimConfig.get();
        if (cfg.emfShieldOwnedIds == null) cfg.emfShieldOwnedIds = new ArrayList<>();
        // A copy, so edits to owned reach the config only through persistOwnedIds.
        return new HashSet<>(cfg.emfShieldOwnedIds);
    }

    // Clears the legacy emfShieldPersisted marker without claiming any existing
    // disabled-list entries.
    private static void migrateLegacyMarker(Set<String> owned) {
        SmoothAnimConfig cfg = SmoothAnimConfig.get();
        if (!cfg.emfShieldPersisted) {
            return;
        }
        SmoothAnim.LOGGER.warn("[cem] migrated legacy EMF shield marker without claiming existing disable entries");
        persistOwnedIds(owned);
    }

    /**
     * Persist the owned ids (sorted) to this mod's config. Returns false if the
     * save failed, after restoring the previous values.
     */
    private static boolean persistOwnedIds(Set<String> owned) {
        SmoothAnimConfig cfg = SmoothAnimConfig.get();
        ArrayList<String> sorted = new ArrayList<>(owned);
        // Sorting keeps the list order stable, so the equality check below is not defeated by set
        // order.
        sorted.sort(String::compareTo);
        // Skips the save when nothing changed and the legacy flag is already clear.
        if (sorted.equals(cfg.emfShieldOwnedIds) && !cfg.emfShieldPersisted) {
            return true;
        }
        List<String> previous = cfg.emfShieldOwnedIds;
        boolean previousLegacy = cfg.emfShieldPersisted;
        cfg.emfShieldOwnedIds = sorted;
        cfg.emfShieldPersisted = false;
        try {
            AutoConfig.getConfigHolder(SmoothAnimConfig.class).save();
            return true;
        } catch (Throwable saveFault) {
            cfg.emfShieldOwnedIds = previous;
            cfg.emfShieldPersisted = previousLegacy;
            SmoothAnim.LOGGER.warn("[cem] could not persist EMF shield ownership: {}", saveFault.toString());
            return false;
        }
    }
}
