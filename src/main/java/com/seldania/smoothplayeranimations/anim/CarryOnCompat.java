package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.Platform;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * Optional Carry-On compatibility.
 *
 * <p>While the player carries something, this reflectively computes arm rotations matching Carry-On's
 * carry pose: {@link #isCarrying} and {@link #shouldPose} report the state, and {@link #applyHold} holds
 * the arm bones at that pose. Scripted carries use the script's own arm flags and rotations; otherwise
 * both arms are stretched out, scaled by the carry width.
 *
 * <p>Carry-On is accessed purely through reflection and every call is guarded, so a missing or changed
 * API leaves the pose unapplied instead of crashing.
 */
public final class CarryOnCompat {

    private CarryOnCompat() {
    }

    /**
     * Read once at class load; when it is false, snapshot returns the shared EMPTY and no
     * reflection ever runs.
     */
    private static final boolean PRESENT = Platform.isModLoaded("carryon");

    public static boolean present() {
        return PRESENT;
    }

    /** Whether {@code p} is currently carrying something according to Carry-On. */
    public static boolean isCarrying(AbstractClientPlayer p) {
        return snapshot(p).carrying;
    }

    /** Whether the carry pose should currently be held on at least one of {@code p}'s arms. */
    public static boolean shouldPose(AbstractClientPlayer p) {
        return snapshot(p).overlay;
    }

    @NotNull
    public static Vec3f applyHold(AbstractClientPlayer p, String modelName, TransformType type, @NotNull Vec3f value) {
        // Only rotation and bend are touched; anything else passes through.
        if (type != TransformType.ROTATION && type != TransformType.BEND) {
            return value;
        }
        Cache c = snapshot(p);
        if (!c.overlay) {
            return value;
        }
        // Bone names are normalised, so "right_arm", "rightArm" and "RightArm" all match
        // "rightarm".
        String bone = modelName.replace("_", "").toLowerCase(Locale.ROOT);
        boolean hold = (bone.equals("rightarm") && c.right) || (bone.equals("leftarm") && c.left);
        if (!hold) {
            return value;
        }
        // Rotation → the computed carry pose; bend → cancelled to ZERO.
        if (type == TransformType.BEND) {
            // Bend is zeroed so that no bend remains on a held arm.
            return Vec3f.ZERO;
        }
        if (bone.equals("rightarm")) {
            return new Vec3f(c.rightX, c.rightY, c.rightZ);
        }
        return new Vec3f(c.leftX, c.leftY, c.leftZ);
    }

    // ==================================================================
    // Per-tick snapshot of the carry state
    // ==================================================================

    private static final class Cache {
        /**
         * Shared and never written, so every flag stays false: not carrying, no pose.
         */
        static final Cache EMPTY = new Cache();
        /**
         * MIN_VALUE makes the first snapshot query unless the tick counter equals it.
         */
        int tick = Integer.MIN_VALUE;
        boolean carrying;   // Carry-On reports the player as carrying
        boolean overlay;    // at least one arm is held to the carry pose
        boolean left, right; // which arms are held
        float leftX, leftY, leftZ, rightX, rightY, rightZ; // target arm rotations
    }

    /**
     * Per-player snapshot refreshed once per tick (keyed on the player's tick counter), so the per-bone
     * {@link #applyHold} calls within a tick share one query.
     */
    private static final Map<AbstractClientPlayer, Cache> CACHE = new WeakHashMap<>();

    private static Cache snapshot(AbstractClientPlayer p) {
        if (!PRESENT) return Cache.EMPTY;
        Cache cached = CACHE.computeIfAbsent(p, k -> new Cache());
        // Any change of the tick value, in either direction, triggers a new query.
        if (cached.tick == p.f_19797_) return cached;
        cached.tick = p.f_19797_;
        query(p, cached);
        return cached;
    }

    private static void query(AbstractClientPlayer p, Cache out) {
        // Reset first, so every early return below leaves the player not carrying and not posed.
        out.carrying = false;
        out.overlay = false;
        resolve();
        if (!ok) return;
        try {
            // Respect Carry-On's client "renderArms" option.
            if (clientConfig != null && renderArmsField != null && !renderArmsField.getBoolean(clientConfig)) {
                return; // carrying stays false
            }
            Object data = getCarryData.invoke(null, p);
            if (data == null || !Boolean.TRUE.equals(isCarrying.invoke(data))) return; // carrying stays false

            out.carrying = true;

            // In these states the arms are left alone.
            if (p.m_6067_() || p.m_21255_()) return;
            // Base width 1.0, plus 0.2 when m_6047_() is true, plus 0.3 for non-block carries; at
            // most 1.5.
            float width = 1.0F + (p.m_6047_() ? 0.2F : 0.0F);
            // If the typed check or its BLOCK constant did not resolve, every carry is treated as
            // a block carry and gets no extra 0.3.
            if (isCarryingType != null && typeBlock != null
                    && !Boolean.TRUE.equals(isCarryingType.invoke(data, typeBlock))) {
                width += 0.3F; // non-block carries spread the arms further
            }

            // Vertical tweak from Carry-On's render width, capped at 0.2.
            float extraY = 0.0F;
            if (getRenderWidth != null) {
                Object w = getRenderWidth.invoke(null, p);
                if (w instanceof Number n) {
                    // For example, a render width of 1.15 gives 0.1, and 1.6 gives 0.4, capped to
                    // 0.2. Below 1.0 the result is negative with no floor: 0.7 gives -0.2.
                    extraY = Math.min((n.floatValue() - 1.0F) / 1.5F, 0.2F);
                }
            }
            float offset = 0.05F;

            // Unscripted defaults: both arms stretched out, mirrored on Y and Z.
            out.rightX = -width; out.rightY = extraY;  out.rightZ = -offset;
            // Mirror image of the right arm: with width 1.2 and extraY 0.1, right is (-1.2, 0.1,
            // -0.05) and left is (-1.2, -0.1, 0.05).
            out.leftX  = -width; out.leftY  = -extraY; out.leftZ  = offset;
            out.left = true;
            out.right = true;

            // A scripted carry may restrict or re-angle the arms.
            applyScript(data, width, extraY, offset, out);

            // A script that renders neither arm leaves carrying true but overlay false.
            out.overlay = out.left || out.right;
        } catch (Throwable ignored) {
            out.carrying = false; // any failure disables carry awareness and the pose
            out.overlay = false;
        }
    }

    /** Fill in arms a scripted carry controls. Swallows errors so a mismatch just leaves the default pose. */
    private static void applyScript(Object data, float width, float extraY, float offset, Cache out) {
        // When scriptsOk is true, every script method below was resolved and is non-null.
        if (!scriptsOk || getActiveScript == null) return;
        try {
            Object opt = getActiveScript.invoke(data);
            // Anything other than a present Optional keeps the default pose.
            if (!(opt instanceof Optional<?> scriptOpt) || scriptOpt.isEmpty()) return;
            Object render = scriptRender.invoke(scriptOpt.get());
            if (render == null) return;
            // renderLeftArm / renderRightArm: does the script render this arm?
            out.left = Boolean.TRUE.equals(renderLeftArm.invoke(render));
            out.right = Boolean.TRUE.equals(renderRightArm.invoke(render));
            // getVec(x, y, z): the script's rotation, with the unscripted pose as default.
            Object lVec = optionalVecGetVec.invoke(renderRotationLeftArm.invoke(render), (double) -width, (double) -extraY, (double) offset);
            Object rVec = optionalVecGetVec.invoke(renderRotationRightArm.invoke(render), (double) -width, (double) extraY, (double) -offset);
            if (out.left) { out.leftX = vecComp(lVec, 'x'); out.leftY = vecComp(lVec, 'y'); out.leftZ = vecComp(lVec, 'z'); }
            if (out.right) { out.rightX = vecComp(rVec, 'x'); out.rightY = vecComp(rVec, 'y'); out.rightZ = vecComp(rVec, 'z'); }
        } catch (Throwable ignored) {
            // Keep whatever pose was already computed.
        }
    }

    /** Read an axis from Carry-On's Vec (public {@code x/y/z} fields or {@code getX/getY/getZ} methods). */
    private static float vecComp(Object vec, char axis) throws ReflectiveOperationException {
        try {
            // A public field is tried first, then the getter; other exceptions, such as a null
            // vec, propagate to applyScript.
            Field f = vec.getClass().getField(String.valueOf(axis));
            return ((Number) f.get(vec)).floatValue();
        } catch (ReflectiveOperationException e) {
            String getter = "get" + Character.toUpperCase(axis);
            return ((Number) vec.getClass().getMethod(getter).invoke(vec)).floatValue();
        }
    }

    // ==================================================================
    // Reflection plumbing, resolved once
    // ==================================================================

    private static boolean resolved;
    private static boolean ok;
    private static Method getCarryData;       // CarryOnDataManager.getCarryData(...) → carry data
    private static Method isCarrying;         // carry data isCarrying() → boolean
    private static Method isCarryingType;     // carry data isCarrying(type) → boolean (nullable)
    private static Object typeBlock;          // the BLOCK carry type constant (nullable)
    private static Method getRenderWidth;     // CarryRenderHelper.getRenderWidth(...) (nullable)
    private static Method getActiveScript, scriptRender;          // carry data getActiveScript() / CarryOnScript.scriptRender()
    private static Field renderArmsField;     // Constants.CLIENT_CONFIG.renderArms
    private static Object clientConfig;
    private static Method renderLeftArm, renderRightArm;          // script render renderLeftArm() / renderRightArm()
    private static Method renderRotationLeftArm, renderRotationRightArm; // script render renderRotationLeftArm/RightArm()
    private static Method optionalVecGetVec;  // getVec(double, double, double) on the rotation type
    private static boolean scriptsOk;

    private static void resolve() {
        // Marked resolved before any lookup, so a failed lookup is never retried and ok stays
        // false.
        if (resolved) return;
        resolved = true;
        try {
            Class<?> mgr = Class.forName("tschipp.carryon.common.carry.CarryOnDataManager");
            // The first static one-argument method with either name wins; its return type defines
            // the carry data class.
            for (Method m : mgr.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1) {
                    String n = m.getName();
                    if (n.equals("getCarryData") || n.equals("getCarryOnData")) {
                        getCarryData = m;
                        break;
                    }
                }
            }
            // Returns with ok still false, so every query reports not carrying.
            if (getCarryData == null) return;
            Class<?> dataCls = getCarryData.getReturnType();
            isCarrying = dataCls.getMethod("isCarrying");
            // Find isCarrying(type) and its BLOCK constant, used to tell block carries from others.
            for (Method m : dataCls.getMethods()) {
                // Only the first one-argument isCarrying overload is used; BLOCK is found only if
                // its parameter type is an enum.
                if (!m.getName().equals("isCarrying") || m.getParameterCount() != 1) continue;
                isCarryingType = m;
                Class<?> typeCls = m.getParameterTypes()[0];
                if (typeCls.isEnum()) {
                    for (Object c : typeCls.getEnumConstants()) {
                        if ("BLOCK".equals(((Enum<?>) c).name())) {
                            typeBlock = c;
                            break;
                        }
                    }
                }
                break;
            }
            // Optional render width helper; without it there is no vertical tweak.
            try {
                Class<?> helper = Class.forName("tschipp.carryon.client.render.CarryRenderHelper");
                // Looked up with getCarryData's parameter type, so it takes the same player
                // argument.
                getRenderWidth = helper.getMethod("getRenderWidth", getCarryData.getParameterTypes()[0]);
            } catch (Throwable ignored) {
                getRenderWidth = null;
            }
            // Optional client "renderArms" flag; if absent the pose is always applied.
            try {
                Class<?> cons = Class.forName("tschipp.carryon.Constants");
                Field cc = cons.getField("CLIENT_CONFIG");
                clientConfig = cc.get(null);
                // Only the config object is cached; renderArms itself is read on each query, so
                // toggling it takes effect on the next tick.
                if (clientConfig != null) renderArmsField = clientConfig.getClass().getField("renderArms");
            } catch (Throwable ignored) {
                clientConfig = null;
                renderArmsField = null;
            }
            // Optional scripted-carry support; if anything is missing the default pose is used.
            try {
                getActiveScript = dataCls.getMethod("getActiveScript");
                Class<?> scriptCls = Class.forName("tschipp.carryon.common.scripting.CarryOnScript");
                scriptRender = scriptCls.getMethod("scriptRender");
                Class<?> renderCls = scriptRender.getReturnType();
                renderLeftArm = renderCls.getMethod("renderLeftArm");
                renderRightArm = renderCls.getMethod("renderRightArm");
                renderRotationLeftArm = renderCls.getMethod("renderRotationLeftArm");
                renderRotationRightArm = renderCls.getMethod("renderRotationRightArm");
                // getVec is looked up on the left rotation's return type and used for both arms.
                optionalVecGetVec = renderRotationLeftArm.getReturnType()
                        .getMethod("getVec", double.class, double.class, double.class);
                scriptsOk = true;
            } catch (Throwable ignored) {
                scriptsOk = false;
            }
            // ok is true even when optional pieces are missing; those stay null and are checked
            // where used.
            ok = true;
        } catch (Throwable ignored) {
            ok = false; // Carry-On API not found — no pose is applied.
        }
    }
}
