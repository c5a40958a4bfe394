package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.Platform;
import com.seldania.smoothplayeranimations.SmoothAnim;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Better Combat gating for this mod's arm animations, resolved reflectively.
 *
 * <ul>
 * <li><b>Two-handed hold pose</b> ({@link #mainHandHasTwoHandedHoldPose}) — reads BC's
 * {@code WeaponRegistry.getAttributes(stack)} / {@code WeaponAttributes.isTwoHanded()} /
 * {@code .pose()}.</li>
 * <li><b>BC attack animation</b> ({@link #isBcAttackActive}, {@link #isBcAttacking}) — reads
 * the player's {@code attackAnimation} field, its {@code AttackAnimationSubStack.base}
 * KosmX {@code ModifierLayer}, and the inner {@code KeyframeAnimationPlayer}'s ticks.</li>
 * </ul>
 * All helpers fail safe (return {@code false} on any error). Resolution runs at most
 * once per feature and logs its outcome.
 */
public final class BetterCombatCompat {

    private BetterCombatCompat() {}

    /**
     * Evaluated once at class initialisation. Every public helper checks it first, so no
     * reflection runs when the mod is absent.
     */
    public static final boolean BETTER_COMBAT_PRESENT = Platform.isModLoaded("bettercombat");

    // ---- Two-handed hold-pose detection (WeaponRegistry / WeaponAttributes) ----
    private static boolean bcWeaponResolved;
    private static boolean bcWeaponPresent;
    private static Method bcGetAttributes;
    private static Method bcIsTwoHanded;
    /** Optional {@code WeaponAttributes.pose()} accessor; null when absent. */
    private static Method bcGetPose;

    // ---- Attack detection ------------------------------------------------------
    private static boolean bcAttackResolved;
    private static boolean bcAttackPresent;
    private static Field bcAttackAnimField;
    private static Field bcSubStackBaseField;
    private static Method bcLayerIsActive;
    private static Method bcLayerGetAnimation;
    private static Class<?> bcKeyframeCls;
    private static Method bcGetCurrentTick;
    private static Method bcGetStopTick;
    /** Within this many ticks of the swing's end, BC no longer counts as attacking. */
    private static final int BC_RELEASE_LEAD = 20;

    /**
     * Lazily resolve the BC weapon-attribute reflection targets. Runs at most
     * once; the outcome is logged.
     */
    private static void resolveBcWeapon() {
        if (bcWeaponResolved) return;
        // Marked resolved before trying, so a failure is not retried and its warning is logged
        // once.
        bcWeaponResolved = true;
        try {
            Class<?> registryCls   = Class.forName("net.bettercombat.logic.WeaponRegistry");
            Class<?> attributesCls = Class.forName("net.bettercombat.api.WeaponAttributes");
            bcGetAttributes = registryCls.getMethod("getAttributes", ItemStack.class);
            bcIsTwoHanded   = attributesCls.getMethod("isTwoHanded");
            // pose() is optional; without it, two-handed alone counts.
            try { bcGetPose = attributesCls.getMethod("pose"); } catch (Throwable ignored) { bcGetPose = null; }
            bcWeaponPresent = true;
            SmoothAnim.LOGGER.info("[SmoothAnim BC-compat] BC weapon attributes resolved OK; two-handed hold-pose detection active.");
        } catch (Throwable t) {
            bcWeaponPresent = false;
            SmoothAnim.LOGGER.warn("[SmoothAnim BC-compat] BC weapon attributes NOT resolved: {} — {} (two-handed weapons may not yield their arms while merely held)",
                    t.getClass().getSimpleName(), t.getMessage());
        }
    }

    /**
     * {@code true} when the main-hand item is a BC weapon that is two-handed and,
     * if {@code pose()} is available, declares a non-blank pose. Fails safe
     * (returns {@code false}) on any reflection error.
     */
    public static boolean mainHandHasTwoHandedHoldPose(AbstractClientPlayer p) {
        if (!BETTER_COMBAT_PRESENT) return false;
        resolveBcWeapon();
        if (!bcWeaponPresent) return false;
        try {
            // getAttributes is invoked with a null receiver, so it must be static. The argument is
            // the stack from m_21205_().
            Object attrs = bcGetAttributes.invoke(null, p.m_21205_());
            // Boolean.TRUE.equals treats null or non-Boolean results as not two-handed.
            if (attrs == null || !Boolean.TRUE.equals(bcIsTwoHanded.invoke(attrs))) return false;
            if (bcGetPose == null) return true; // twoHanded with no pose resolver → trust it
            Object pose = bcGetPose.invoke(attrs);
            // A non-String, null or blank pose counts as no hold pose.
            return pose instanceof String s && !s.isBlank();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void resolveBcAttack() {
        if (bcAttackResolved) return;
        // Same once-only rule as resolveBcWeapon; bcAttackPresent stays false unless both steps
        // succeed.
        bcAttackResolved = true;
        try {
            // Looked up by name on AbstractClientPlayer itself. If absent, attack detection is off
            // and the layer lookup is never attempted.
            bcAttackAnimField = AbstractClientPlayer.class.getDeclaredField("attackAnimation");
            bcAttackAnimField.setAccessible(true);
        } catch (Throwable t) {
            bcAttackPresent = false;
            SmoothAnim.LOGGER.warn("[SmoothAnim BC-compat] BC attack hook NOT resolved (BC absent?): {} — {}",
                    t.getClass().getSimpleName(), t.getMessage());
            return;
        }
        if (resolveBcAttackLegacy()) {
            bcAttackPresent = true;
            SmoothAnim.LOGGER.info("[SmoothAnim BC-compat] BC attack hook = KosmX / BC 2.x.");
            return;
        }
        bcAttackPresent = false;
        SmoothAnim.LOGGER.warn("[SmoothAnim BC-compat] BC attack hook NOT resolved (attacks won't trigger full-body yield).");
    }

    /**
     * Resolves BC's base attack layer ({@code AttackAnimationSubStack.base}, a KosmX
     * {@code ModifierLayer}) and the {@code KeyframeAnimationPlayer} tick accessors.
     */
    private static boolean resolveBcAttackLegacy() {
        try {
            final String BC_SUBSTACK_CLS = "net.bettercombat.client.animation.AttackAnimationSubStack";
            final String KOSMX_LAYER_CLS = "dev.kosmx.playerAnim.api.layered.ModifierLayer";
            Class<?> subStackCls    = Class.forName(BC_SUBSTACK_CLS);
            Class<?> modifierLayerCls = Class.forName(KOSMX_LAYER_CLS);
            // getField requires base to be public; a non-public field makes resolution fail.
            bcSubStackBaseField = subStackCls.getField("base");
            bcLayerIsActive     = modifierLayerCls.getMethod("isActive");
            bcLayerGetAnimation = modifierLayerCls.getMethod("getAnimation");
            bcKeyframeCls       = Class.forName("dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer");
            bcGetCurrentTick    = bcKeyframeCls.getMethod("getCurrentTick");
            bcGetStopTick       = bcKeyframeCls.getMethod("getStopTick");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Layer presence — BC's base attack layer is active. Fails safe
     * ({@code false}) on any error.
     */
    public static boolean isBcAttackActive(AbstractClientPlayer p) {
        if (!BETTER_COMBAT_PRESENT) return false;
        resolveBcAttack();
        if (!bcAttackPresent) return false;
        try {
            Object stack = bcAttackAnimField.get(p);
            if (stack == null) return false;
            Object baseLayer = bcSubStackBaseField.get(stack);
            // Active only when every link is non-null and isActive returns exactly TRUE.
            return baseLayer != null && Boolean.TRUE.equals(bcLayerIsActive.invoke(baseLayer));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * True while BC's base attack layer is active and its keyframe player is not
     * within {@link #BC_RELEASE_LEAD} ticks of its stop tick (short swings count
     * for their whole length). Fails safe ({@code false}) on any error.
     */
    public static boolean isBcAttacking(AbstractClientPlayer p) {
        if (!BETTER_COMBAT_PRESENT) return false;
        resolveBcAttack();
        if (!bcAttackPresent) return false;
        try {
            Object stack = bcAttackAnimField.get(p);
            if (stack == null) return false;
            Object baseLayer = bcSubStackBaseField.get(stack);
            if (baseLayer == null || !Boolean.TRUE.equals(bcLayerIsActive.invoke(baseLayer))) return false;
            Object inner = bcLayerGetAnimation.invoke(baseLayer);
            if (inner == null || !bcKeyframeCls.isInstance(inner)) return true; // unknown shape → treat as attacking
            int cur  = ((Number) bcGetCurrentTick.invoke(inner)).intValue();
            int stop = ((Number) bcGetStopTick.invoke(inner)).intValue();
            // Example: stop = 15 is at most 20, so the swing counts as attacking for as long as
            // the layer is active.
            if (stop <= BC_RELEASE_LEAD) return true; // swing too short to split → hold for it
            // Example: stop = 30 gives true only while cur < 10.
            return cur < stop - BC_RELEASE_LEAD;
        } catch (Throwable ignored) {
            // Any reflection or cast failure reports not attacking, unlike the unknown-shape case
            // above.
            return false;
        }
    }

    /**
     * {@code true} when BC drives the arms: a two-handed hold pose in the main
     * hand, or a BC attack in progress.
     */
    public static boolean bcOwnsArms(AbstractClientPlayer p) {
        if (!BETTER_COMBAT_PRESENT) return false;
        // Short-circuits: when a hold pose is found, the attack state is not queried.
        return mainHandHasTwoHandedHoldPose(p) || isBcAttacking(p);
    }

    /**
     * {@code true} when {@code layer}'s class belongs to a {@code net.bettercombat.} package.
     */
    public static boolean isBcOwnedLayer(Object layer) {
        // Matches on class name only, so no Better Combat classes are loaded. A null layer is
        // false.
        return BETTER_COMBAT_PRESENT
               && layer != null
               && layer.getClass().getName().startsWith("net.bettercombat.");
    }
}
