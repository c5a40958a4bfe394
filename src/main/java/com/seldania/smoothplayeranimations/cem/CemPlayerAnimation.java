/*
 * Drives a player animation layer from CEM expressions. Each frame, setupAnim fills a per-player
 * EvalContext with player state, adds up a continuous body yaw, smooths the head angles and
 * evaluates the anim. get3DTransform then reads the part variables back as rotations or position
 * offsets. Per-player state lives in a weak map keyed by player, so it outlives single animation
 * instances, and a frame id built from partial-tick changes makes setupAnim run once per frame.
 * Positions add an offset from a rest baseline to a pivot that is captured only while the player
 * is not displacing.
 */
package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.SmoothAnim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * CEM 玩家动画实例：{@link IAnimation} 实现。把 {@link CemVariableBinding} 注入的变量经 {@link CemAnim} 求值后，
 * 以 {@link Vec3f} 交给 kosmx 播放。
 *
 * <h3>位置：offset + per-part pivot 锁定</h3>
 * 返回 {@code pivot + (user_expr - rest)}，其中 {@code rest} 是 {@link #restBaseline(CemAnim)} 求出的静息均值。
 * <b>非位移态</b>时每帧把 pivot 更新为当前 value0；<b>位移态</b>（潜行/游泳/爬行/挥手等）时使用已锁定的 pivot。
 *
 * 每个玩家的 eval 状态（ctx/yaw/pivot）保存在 {@link #STATES} 中，跨实例持久。
 */
public final class CemPlayerAnimation implements IAnimation {
    private final AbstractClientPlayer player;
    private final CemAnim anim;
    /**
     * Shared through STATES with every other instance for the same player, so yaw accumulation and
     * captured pivots carry over when an instance is replaced.
     */
    private final CemState state;
    /** 构造时记 {@code CemContent#generation}，用于判断 stale。 */
    private final int contentGen = CemContent.generation();

    /** 每玩家持久的 eval 状态。 */
    private static final class CemState {
        final EvalContext ctx = new EvalContext();
        /**
         * Set when the state is created, so the first setupAnim measures time since construction,
         * and a gap over 0.25 s is handled as a resume.
         */
        long lastFrameNanos = System.nanoTime();
        /** CEM 连续身体 yaw（度），累加差分。 */
        float contYaw;
        /** 上一帧 raw yaw（{@code player.getYRot()}），差分输入。 */
        float lastRawYaw;
        /**
         * The last two per-tick yaw samples and the last interpolated yaw used while LeaWind owns
         * yaw; MIN_VALUE makes the tick check differ on first use.
         */
        float leaWindPrevYaw, leaWindCurrYaw, leaWindRenderedYaw;
        int leaWindYawTick = Integer.MIN_VALUE;
        /** 头追踪平滑值：pitch 与相对身体的 head yaw（度），GUI 中重置为 NaN。 */
        float prevHeadPitch = Float.NaN, prevHeadYaw = Float.NaN;
        /** 连续型 state 已初始化标志（决定 snap / 差分） */
        boolean yawInit;
        /** 上次 eval 的帧 id，使 {@link #setupAnim} 每帧只跑一次。 */
        int lastFrameId = -1;
        /** 最近一次 setup 时玩家是否处于位移/形变态。驱动 get3DTransform 的 pivot 锁定策略。 */
        boolean displacing;
        /** 每 part 的 pivot (xyz 压扁一维)，非位移态时由 get3DTransform 记录 {@code value0}。 */
        final float[] pivot = new float[POS_PARTS.length * 3];
        /**
         * pivotSet[i] turns true once part i stores a pivot in a non-displacing frame; before
         * that, displacing frames use value0 without storing it.
         */
        final boolean[] pivotSet = new boolean[POS_PARTS.length];
    }

    /**
     * Reports the flag from the latest setupAnim for p, and false when p has no state yet.
     */
    public static boolean isDisplacing(AbstractClientPlayer p) {
        CemState st = STATES.get(p);
        return st != null && st.displacing;
    }

    /** 弱引用：玩家对象回收后自动清除。 */
    private static final Map<AbstractClientPlayer, CemState> STATES = new WeakHashMap<>();
    /** 全进程帧计数，{@link #frameId()} 用。 */
    private static int gFrameId;

    /** CEM 内容重载时清空 baseline 与旧 state。 */
    public static void onContentReload() {
        // Both are cleared because the baseline was computed by evaluating the old anim, and each
        // state's context, yaw and pivots were fed by it.
        restBaseline = null;
        STATES.clear();
    }

    /** 用 partialTick 的变化判断新帧；partialTick 不变则跳过 eval。 */
    private static float gLastPartial = Float.NaN;
    /**
     * Per-axis scale of the position offset; at 1 the offset (expression minus rest mean) is added
     * to the pivot unchanged.
     */
    private static final float POS_SX = 1.0F;
    private static final float POS_SY = 1.0F;
    private static final float POS_SZ = 1.0F;

    /**
     * The counter advances whenever the partial tick differs from the last read, so every caller
     * within one frame sees the same id; the NaN start makes the first call always advance.
     */
    private static int frameId() {
        float pt = Minecraft.m_91087_().m_91296_();
        if (pt != gLastPartial) { gLastPartial = pt; gFrameId++; }
        return gFrameId;
    }

    public CemPlayerAnimation(AbstractClientPlayer player, CemAnim anim) {
        this.player = player;
        this.anim = anim;
        // computeIfAbsent reuses an existing state, so a new instance for the same player
        // continues yaw and pivots instead of snapping.
        this.state = STATES.computeIfAbsent(player, p -> new CemState());
        // Static flag, so the install message is logged once per process.
        if (!loggedInstall) {
            loggedInstall = true;
            SmoothAnim.LOGGER.info("[cem] CemPlayerAnimation installed (persistent per-player state).");
        }
    }

    private static boolean loggedInstall;

    /**
     * True once the content generation has moved on since construction, meaning the held anim
     * belongs to older content.
     */
    public boolean isStale() { return contentGen != CemContent.generation(); }

    @Override public boolean isActive() { return true; }
    @Override public void tick() { /* CEM 只按帧渲染，tick 不需要更新 */ }

    /** Setup：注入变量 + 跑表达式 + yaw/头部差分。按 frame id 幂等。 */
    @Override public void setupAnim(float tickDelta) {
        int fid = frameId();
        // Already evaluated this frame: the shared ctx still holds the results, so repeated calls
        // within a frame are no-ops.
        if (fid == state.lastFrameId) return;
        state.lastFrameId = fid;
        EvalContext ctx = state.ctx;
        long now = System.nanoTime();
        float frameTime = (float) ((now - state.lastFrameNanos) / 1e9);
        state.lastFrameNanos = now;
        // Zero or negative elapsed time, or a gap over 0.25 s, counts as a resume: frameTime
        // becomes 0.05, and yaw and head smoothing snap instead of integrating the gap.
        boolean resumed = frameTime <= 0 || frameTime > 0.25f;
        if (resumed) frameTime = 0.05f;
        // 1) 变量注入
        CemVariableBinding.apply(ctx, player, tickDelta, frameTime, fid);
        boolean inGui = Minecraft.m_91087_().f_91080_ != null;

        // 2) 连续身体 yaw：累加每帧 yaw 差分；LeaWind 接管 yaw 时按 tick 插值后再差分。
        boolean leaWindTp = LeaWindCompat.ownsYaw(player);
        float rawYaw = player.m_146908_();
        // Integrates only when initialized, not resuming and outside a GUI; otherwise every yaw
        // baseline resets to the raw yaw so the next difference starts at zero, and contYaw keeps
        // its value.
        if (state.yawInit && !resumed && !inGui) {
            if (leaWindTp) {
                // Raw yaw is sampled once per tick count change, shifting the older sample back;
                // the rendered yaw then interpolates between the two samples by tickDelta.
                if (state.leaWindYawTick != player.f_19797_) {
                    state.leaWindPrevYaw = state.leaWindCurrYaw;
                    state.leaWindCurrYaw = rawYaw;
                    state.leaWindYawTick = player.f_19797_;
                }
                float renderedYaw = state.leaWindPrevYaw
                        + CemMath.wrap180(state.leaWindCurrYaw - state.leaWindPrevYaw) * tickDelta;
                // contYaw is never wrapped itself; it only adds the wrap180-adjusted differences,
                // so it keeps growing across full turns.
                state.contYaw += CemMath.wrap180(renderedYaw - state.leaWindRenderedYaw);
                state.leaWindRenderedYaw = renderedYaw;
                state.lastRawYaw = rawYaw;
            } else {
                // Plain path: the LeaWind fields track raw yaw so that switching to LeaWind starts
                // interpolating from the current heading without a jump.
                state.contYaw += CemMath.wrap180(rawYaw - state.lastRawYaw);
                state.lastRawYaw = rawYaw;
                state.leaWindPrevYaw = rawYaw;
                state.leaWindCurrYaw = rawYaw;
                state.leaWindRenderedYaw = rawYaw;
                state.leaWindYawTick = player.f_19797_;
            }
        } else {
            state.yawInit = true;
            state.lastRawYaw = rawYaw;
            state.leaWindPrevYaw = rawYaw;
            state.leaWindCurrYaw = rawYaw;
            state.leaWindRenderedYaw = rawYaw;
            state.leaWindYawTick = player.f_19797_;
        }
        // Radians of the continuous yaw, replacing the binding's rot_y even inside a GUI.
        ctx.set("rot_y", (float) Math.toRadians(state.contYaw));

        // 2b) GUI 中压制看向变量；rot_y 仍保留。否则平滑头部 pitch/yaw。
        if (inGui) {
            // Only look variables are suppressed; the head smoothing below is skipped, so the
            // binding's zeroed head angles and root values stay.
            LeaWindCompat.suppressLookVars(ctx);
            // 清 prev 基线：退出 GUI 后重新对齐目标值。
            state.prevHeadPitch = Float.NaN; state.prevHeadYaw = Float.NaN;
        } else {
            // head_pitch/head_yaw 以指数平滑逼近目标。
            float pitchTarget = player.m_146909_();
            // 头相对身体 yaw，限制在 ±75°；LeaWind 接管 yaw 时为 0。
            float yawRelTarget = leaWindTp ? 0
                    : Math.max(-75f, Math.min(75f, CemMath.wrap180(player.f_20885_ - player.f_20883_)));
            // The first frame after a GUI or a resume snaps to the target, so smoothing does not
            // sweep from stale angles.
            if (Float.isNaN(state.prevHeadPitch) || resumed) { state.prevHeadPitch = pitchTarget; state.prevHeadYaw = yawRelTarget; }
            // Exponential factor capped at 1: at 60 fps (about 0.0167 s) each frame closes 0.67 of
            // the gap, and from 0.025 s on it reaches 1 and jumps straight to the target.
            float headSm = Math.min(1f, 40f * frameTime);
            state.prevHeadPitch += (pitchTarget - state.prevHeadPitch) * headSm;
            if (leaWindTp) {
                state.prevHeadYaw = 0f;
            } else {
                // The difference goes through wrap180 before scaling, so the step follows the
                // wrapped gap rather than the raw subtraction.
                state.prevHeadYaw += CemMath.wrap180(yawRelTarget - state.prevHeadYaw) * headSm;
            }
            ctx.set("head_pitch", state.prevHeadPitch);
            ctx.set("head_yaw", state.prevHeadYaw);
            float pitchRad = (float) Math.toRadians(state.prevHeadPitch);
            float yawRelRad = (float) Math.toRadians(state.prevHeadYaw);
            // 根级朝向交给 anim 合成。
            ctx.set("rot_x", pitchRad);
            // Root look goes to the anim only here, outside a GUI.
            anim.applyRootLook(ctx, pitchRad, yawRelRad, leaWindTp);
        }

        // 3) 位移/形变态（潜行、游泳、爬行、挥手）决定 pivot 是否锁定，然后求值表达式。
        state.displacing = player.m_6047_() || player.m_6069_() || player.m_20143_()
                || player.m_21324_(tickDelta) > 0.0F || player.f_20911_;
        // Evaluated after displacing is set; get3DTransform later reads both the part variables
        // left in ctx and that flag.
        anim.eval(ctx);
    }

    /** 部件的预拼接变量 key，避免每次查询时拼接字符串。 */
    private static final class PartKeys {
        final int pi;                       // 在 POS_PARTS 中的索引（0..5），pivot 数组 stride = 3
        final String rx, ry, rz, tx, ty, tz;
        PartKeys(String cemPart, int pi) {
            this.pi = pi;
            this.rx = cemPart + ".rx"; this.ry = cemPart + ".ry"; this.rz = cemPart + ".rz";
            this.tx = cemPart + ".tx"; this.ty = cemPart + ".ty"; this.tz = cemPart + ".tz";
        }
    }

    /** kosmx 部件名 → 桶。未注册的 modelName 直接返回 value0。 */
    private static final Map<String, PartKeys> KEYS = new HashMap<>();

    /** 注册部件桶：cemPart 为 CEM 部件名，kosmxNames 为对应的 kosmx 部件名及变体；
     *  所有变体指向同一个 PartKeys 实例。 */
    private static void regKey(String cemPart, int pi, String... kosmxNames) {
        PartKeys k = new PartKeys(cemPart, pi);
        for (String n : kosmxNames) KEYS.put(n, k);
    }

    static {
        // CEM 部件名 ↔ kosmx 部件名及常见写法变体。
        regKey("body",      0, "torso");
        // The pi values must match positions in POS_PARTS, since one index picks both the pivot
        // slot and the baseline triple.
        regKey("head",      1, "head");
        regKey("right_arm", 2, "right_arm", "rightarm", "rightArm");
        regKey("left_arm",  3, "left_arm", "leftarm", "leftArm");
        regKey("right_leg", 4, "right_leg", "rightleg", "rightLeg");
        regKey("left_leg",  5, "left_leg", "leftleg", "leftLeg");
    }

    /** 会被驱动位置的 part。index = {@link PartKeys#pi} 即 pivot 数组槽号。 */
    private static final String[] POS_PARTS = {"body", "head", "right_arm", "left_arm", "right_leg", "left_leg"};

    @Override @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta, @NotNull Vec3f value0) {
        // Unregistered part names, and transform types other than rotation and position, return
        // value0 unchanged.
        PartKeys k = KEYS.get(modelName);
        if (k == null) return value0;
        EvalContext ctx = state.ctx;
        if (type == TransformType.ROTATION) {
            // LeaWind 接管 yaw 时，head 的 yaw 保留 value0。
            if (k.pi == 1 && LeaWindCompat.ownsYaw(player)) return new Vec3f(ctx.get(k.rx), value0.getY(), ctx.get(k.rz));
            return new Vec3f(ctx.get(k.rx), ctx.get(k.ry), ctx.get(k.rz));
        }
        if (type == TransformType.POSITION) {
            // Position = pivot + scale × (expression − rest mean). Example: ty of 3.5 with
            // baseline 2.0 and pivot y 12 gives 12 + 1.5 = 13.5.
            int pi = k.pi, p3 = pi * 3;
            // 用 baseline 偏差做 offset：(ctx - baseline)。
            float[] b = restBaseline(anim);
            float ox = ctx.get(k.tx) - b[p3], oy = ctx.get(k.ty) - b[p3+1], oz = ctx.get(k.tz) - b[p3+2];
            // pivot 锁定：非位移态时每帧记录 value0 为 pivot；位移态时使用已锁定的 pivot。
            float p0, p1, p2;
            // While displacing, the last pivot captured outside displacement is reused, so pose
            // shifts in value0 do not move the base; with none captured yet, value0 is used but
            // not stored.
            if (state.displacing && state.pivotSet[pi]) { p0 = state.pivot[p3]; p1 = state.pivot[p3+1]; p2 = state.pivot[p3+2]; }
            else {
                p0 = value0.getX(); p1 = value0.getY(); p2 = value0.getZ();
                if (!state.displacing) { state.pivot[p3] = p0; state.pivot[p3+1] = p1; state.pivot[p3+2] = p2; state.pivotSet[pi] = true; }
            }
            return new Vec3f(p0 + POS_SX * ox, p1 + POS_SY * oy, p2 + POS_SZ * oz);
        }
        return value0;
    }

    /** 各 POS_PARTS 部件 tx/ty/tz 的静息均值（长度 POS_PARTS.length * 3），{@link #get3DTransform} 用作 offset 基点。 */
    private static volatile float[] restBaseline;

    /** 静止状态下预热 40 次 eval，再在一个 {@code var.ls} 周期内均匀采样 24 次求均值。
     *  内容变更时由 {@link #onContentReload} 清空。 */
    private static float[] restBaseline(CemAnim anim) {
        // The volatile field is read once into a local, so a reload clearing it mid-call cannot
        // null the return; concurrent first calls may each compute, and the last write stays.
        float[] r = restBaseline;
        if (r != null) return r;
        // A private context, so computing the baseline never touches any player's state.
        EvalContext rc = new EvalContext();
        // 静止状态下预热 eval
        for (int i = 0; i < 40; i++) {
            rc.set("limb_swing", 0f);
            rc.set("limb_speed", 0f);
            rc.set("var.ls", (float) (Math.PI / 2));
            rc.set("age", i);
            rc.set("frame_time", 0.05f);
            rc.set("frame_counter", i);
            rc.set("is_paused", 0f);
            rc.set("is_on_ground", 1f);
            anim.eval(rc);
        }
        int N = 24;
        r = new float[POS_PARTS.length * 3];
        for (int s = 0; s < N; s++) {
            // Samples ls evenly over one 2π cycle and sets limb_swing by inverting the binding's
            // ls = limb_swing × 0.58 + π/2. Example: s = 6 gives ls = π/2 and limb_swing 0, while
            // s = 0 gives ls 0 and limb_swing ≈ −2.71.
            float ls = (float) (2 * Math.PI * s / N);
            rc.set("var.ls", ls);
            rc.set("limb_swing", (float) ((ls - Math.PI / 2) / 0.58));
            anim.eval(rc);
            for (int p = 0; p < POS_PARTS.length; p++) {
                r[p*3]   += rc.get(POS_PARTS[p] + ".tx");
                r[p*3+1] += rc.get(POS_PARTS[p] + ".ty");
                r[p*3+2] += rc.get(POS_PARTS[p] + ".tz");
            }
        }
        // Turns the 24 summed samples into means, one xyz triple per POS_PARTS entry in the same
        // order as pi.
        for (int k = 0; k < r.length; k++) r[k] /= N;
        restBaseline = r;
        return r;
    }

    /**
     * First person gets NONE and a default configuration from every call.
     */
    @Override @NotNull public FirstPersonMode getFirstPersonMode(float tickDelta) { return FirstPersonMode.NONE; }
    @Override @NotNull public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) { return new FirstPersonConfiguration(); }

}
