package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.Platform;
import com.seldania.smoothplayeranimations.SmoothAnim;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Soft compatibility with third-party mods that also drive a player's arms, so another mod's
 * animation is not overwritten.
 *
 * <p>Detection is <em>reflection-tolerant</em>: every access is by class name plus a matching
 * member, and resolution is non-fatal. If any required part fails to resolve, that compat is
 * disabled with a warning rather than crashing.
 *
 * <ul>
 *   <li><b>WATUT</b>: the arms are claimed while the player has a GUI state or chat state other
 *       than {@code NONE}, or while WATUT reports the player as idle.</li>
 *   <li><b>Spell Engine</b>: the arms are claimed while the player is casting a spell or a
 *       cast/release arm layer is active.</li>
 * </ul>
 */
public final class MixinAnimCompat {
    private MixinAnimCompat() {}

    /** True while another mod also drives this player's arm animation. */
    public static boolean ownsArms(AbstractClientPlayer player) {
        // Either mod claiming is enough; WATUT is asked first.
        return watutOwnsArms(player) || spellEngineCasting(player);
    }

    /**
     * Stricter than {@link #ownsArms}: true only while Spell Engine is casting for this player;
     * WATUT states do not count.
     */
    public static boolean armsPosePinnedStanding(AbstractClientPlayer player) {
        return spellEngineCasting(player);
    }

    /**
     * Read once when the class loads; if the mod is absent, no reflection is ever attempted.
     */
    private static final boolean WATUT_PRESENT = Platform.isModLoaded("watut");

    private static boolean watutResolved;
    private static boolean watutOk;
    private static Method watutGetManager;     // WatutMod.getPlayerStatusManagerClient()
    private static Method watutGetStatus;      // PlayerStatusManagerClient.getStatus(Player)
    private static Method watutGetGuiState;    // PlayerStatus.getPlayerGuiState()
    private static Method watutGetChatState;   // PlayerStatus.getPlayerChatState()
    private static Object watutGuiNone;        // PlayerGuiState.NONE
    private static Object watutChatNone;       // PlayerChatState.NONE
    private static Method watutIsIdle;         // PlayerStatus.isIdle()

    private static boolean watutOwnsArms(AbstractClientPlayer player) {
        if (!WATUT_PRESENT) return false;
        resolveWatut();
        if (!watutOk) return false;
        try {
            // The manager getter is static, hence the null receiver.
            Object mgr = watutGetManager.invoke(null);
            if (mgr == null) return false;
            Object status = watutGetStatus.invoke(mgr, player);
            if (status == null) return false;
            Object gui = watutGetGuiState.invoke(status);
            // States are compared by identity with the NONE constant; a null state never claims
            // the arms.
            if (gui != null && gui != watutGuiNone) return true;
            Object chat = watutGetChatState.invoke(status);
            if (chat != null && chat != watutChatNone) return true;
            // A null or non-Boolean result counts as not idle.
            return Boolean.TRUE.equals(watutIsIdle.invoke(status));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void resolveWatut() {
        if (watutResolved) return;
        // Set before trying, so a failed lookup is never repeated and its warning logs only once.
        watutResolved = true;
        try {
            Class<?> modCls = Class.forName("com.corosus.watut.WatutMod");
            watutGetManager = modCls.getMethod("getPlayerStatusManagerClient");
            Class<?> mgrCls = Class.forName("com.corosus.watut.PlayerStatusManagerClient");
            Class<?> statusCls = Class.forName("com.corosus.watut.PlayerStatus");
            // getStatus(Player) — the single-argument overload that does not take a UUID.
            for (Method m : mgrCls.getMethods()) {
                // The return type must be exactly the status class, and the first matching
                // overload wins.
                if (m.getName().equals("getStatus") && m.getParameterCount() == 1
                        && m.getReturnType() == statusCls
                        && m.getParameterTypes()[0] != UUID.class) {
                    watutGetStatus = m;
                    break;
                }
            }
            Class<?> guiStateCls = Class.forName("com.corosus.watut.PlayerStatus$PlayerGuiState");
            Class<?> chatStateCls = Class.forName("com.corosus.watut.PlayerStatus$PlayerChatState");
            watutGetGuiState = statusCls.getMethod("getPlayerGuiState");
            watutGetChatState = statusCls.getMethod("getPlayerChatState");
            watutIsIdle = statusCls.getMethod("isIdle");
            // The NONE constants are read as static field values so the checks above can compare
            // by identity.
            watutGuiNone = guiStateCls.getField("NONE").get(null);
            watutChatNone = chatStateCls.getField("NONE").get(null);
            // The other lookups throw when missing; only getStatus is found by scanning, so null
            // here is the one silent failure.
            watutOk = watutGetStatus != null;
            if (watutOk) SmoothAnim.LOGGER.info("[SmoothAnim mixin-compat] WATUT resolved OK; arm yield active.");
            else SmoothAnim.LOGGER.warn("[SmoothAnim mixin-compat] WATUT getStatus(Player) not found — arm yield inactive (layout changed?).");
        } catch (Throwable t) {
            watutOk = false;
            SmoothAnim.LOGGER.warn("[SmoothAnim mixin-compat] WATUT not resolved (absent?): {} — {}",
                    t.getClass().getSimpleName(), t.getMessage());
        }
    }

    private static final boolean SPELL_ENGINE_PRESENT = Platform.isModLoaded("spell_engine");

    private static boolean spellResolved;
    private static boolean spellOk;
    private static Class<?> spellCasterCls;
    private static Method spellIsCasting;      // SpellCasterClient.isCastingSpell()
    private static Field[] spellAnimFields;    // AbstractClientPlayer fields typed AnimationSubStack
    private static Field spellSubStackBase;    // AnimationSubStack.base (the ModifierLayer)
    private static Method spellKosmxIsActive;  // dev.kosmx ModifierLayer.isActive()

    /** True while Spell Engine is casting or playing a spell-cast arm layer for this player. */
    private static boolean spellEngineCasting(AbstractClientPlayer player) {
        // Resolution happens lazily on the first call, and only when the mod is loaded.
        if (!SPELL_ENGINE_PRESENT) return false;
        resolveSpell();
        if (!spellOk) return false;
        try {
            // Only players that implement the caster type are asked; any other player goes
            // straight to the layer probe.
            if (spellCasterCls.isInstance(player) && Boolean.TRUE.equals(spellIsCasting.invoke(player))) {
                return true;
            }
            // Belt-and-suspenders: any active Spell Engine cast/release arm layer.
            if (spellAnimFields != null) {
                for (Field f : spellAnimFields) {
                    Object sub = f.get(player);
                    if (sub == null) continue;
                    Object base = spellSubStackBase.get(sub);
                    // A null base, or a non-Boolean result from isActive, does not claim the arms.
                    if (base != null && Boolean.TRUE.equals(spellKosmxIsActive.invoke(base))) return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    private static void resolveSpell() {
        if (spellResolved) return;
        spellResolved = true;
        try {
            spellCasterCls = Class.forName("net.spell_engine.internals.casting.SpellCasterClient");
            spellIsCasting = spellCasterCls.getMethod("isCastingSpell");
            // Set before the secondary probe, so a failed probe still leaves the casting check
            // working.
            spellOk = true;
            // Secondary cast-layer probe: fields on AbstractClientPlayer typed AnimationSubStack.
            try {
                Class<?> subStackCls = Class.forName("net.spell_engine.client.animation.AnimationSubStack");
                spellSubStackBase = subStackCls.getField("base");
                spellKosmxIsActive = Class.forName("dev.kosmx.playerAnim.api.layered.ModifierLayer").getMethod("isActive");
                List<Field> fs = new ArrayList<>();
                // Only fields declared on AbstractClientPlayer itself are scanned; the type must
                // match exactly and the name must contain "cast" or "release", case-insensitively.
                for (Field f : AbstractClientPlayer.class.getDeclaredFields()) {
                    if (f.getType() == subStackCls) {
                        String n = f.getName().toLowerCase(Locale.ROOT);
                        if (n.contains("cast") || n.contains("release")) {
                            // Declared fields may be private, so each one is opened before it is
                            // read.
                            f.setAccessible(true);
                            fs.add(f);
                        }
                    }
                }
                spellAnimFields = fs.toArray(new Field[0]);
            } catch (Throwable t) {
                spellAnimFields = null; // isCastingSpell is still checked
                SmoothAnim.LOGGER.warn("[SmoothAnim mixin-compat] Spell Engine cast-layer probe unavailable: {} — {} (remote players' casts may not yield)",
                        t.getClass().getSimpleName(), t.getMessage());
            }
            SmoothAnim.LOGGER.info("[SmoothAnim mixin-compat] Spell Engine resolved OK; cast-time arm yield active (cast/release layers found: {}).",
                    spellAnimFields != null ? spellAnimFields.length : 0);
        } catch (Throwable t) {
            spellOk = false;
            SmoothAnim.LOGGER.warn("[SmoothAnim mixin-compat] Spell Engine not resolved (absent?): {} — {}",
                    t.getClass().getSimpleName(), t.getMessage());
        }
    }
}
