package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.SmoothAnim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * {@link IAnimation} that adds weighted clip offsets on top of the player pose.
 * {@link #setupAnim} recomputes once per frame; the transform callbacks read that
 * snapshot.
 */
public final class ClipPlayerAnimation implements IAnimation {

    /** KosmX bones: 0 torso · 1 head · 2 rightArm · 3 leftArm · 4 rightLeg · 5 leftLeg. */
    private static final int NPARTS = ClipSet.PARTS.length;

    private final AbstractClientPlayer player;
    private final ClipSet clips;
    private final State s;
    /** CemContent generation at construction (compare to CemContent.generation()). */
    private final int contentGen = CemContent.generation();
    private static boolean loggedInstall;

    private static final class State {
        // clocks + weights
        long lastFrameNanos = System.nanoTime();
        int lastFrameId = -1;
        float gndW = 1f, sprW, wJump, wFall, wLand;
        boolean jumpActive, fallActive, prevFalling, prevRising;
        float jumpSpr, tJump, tFall;
        boolean plantRight, hadJump;
        float plantRightW, tJumpA, tJumpB;
        float gndTime;
        float fvs, tLand;
        boolean landActive;
        float landSoften;
        /** Per-frame clip rotation+position offsets, indexed [part*6 + axis]. */
        final float[] acc = new float[NPARTS * 6];
        /** Share of the vanilla pose kept; non-zero only while crouching (player.m_6047_()). */
        float vanillaMix;
        /** Smoothed head look in degrees: absolute pitch and yaw relative to the body. */
        float prevHeadPitch = Float.NaN;
        float prevHeadYaw = Float.NaN;
        /** Head yaw is owned by LeaWind this frame. */
        boolean headYawExternal;
        /** Body is displaced from its rest pose this frame; positions then blend from the stored pivot. */
        boolean displacing;
        /** Last per-part rest position, captured while not displacing. */
        final float[] pivot = new float[NPARTS * 3];
        final boolean[] pivotSet = new boolean[NPARTS];
    }

    /** One snapshot per player, shared by every ClipPlayerAnimation instance. */
    private static final Map<AbstractClientPlayer, State> STATES = new WeakHashMap<>();

    public static void onContentReload() { STATES.clear(); }

    /** Frame id: increments whenever partialTick changes (a new render frame). */
    private static float gLastPartial = Float.NaN;
    private static int gFrameId;

    /**
     * A new frame is detected only when the partial tick differs from the previous call. Two
     * consecutive frames with an identical partial tick share one id. The counter is global, so
     * all players see the same ids.
     */
    private static int frameId() {
        float pt = Minecraft.m_91087_().m_91296_();
        if (pt != gLastPartial) {
            gLastPartial = pt;
            gFrameId++;
        }
        return gFrameId;
    }

    public ClipPlayerAnimation(AbstractClientPlayer player, ClipSet clips) {
        this.player = player;
        this.clips = clips;
        // A new State is created only for a player not yet in STATES. Otherwise the instance
        // reuses that player's timers and weights; STATES is cleared only by onContentReload.
        this.s = STATES.computeIfAbsent(player, p -> new State());
        if (!loggedInstall) {
            loggedInstall = true;
            SmoothAnim.LOGGER.info("[cem] ClipPlayerAnimation installed ({} clips, ghost-parity runtime).",
                    clips.size());
        }
    }

    /** Stale once the content generation moves past our construction generation. */
    public boolean isStale() {
        return contentGen != CemContent.generation();
    }

    @Override public boolean isActive() {
        return true;
    }

    @Override public void tick() {
    }

    @Override
    public void setupAnim(float tickDelta) {
        int fid = frameId();
        // Several instances may share one State for the same player, so only the first call in a
        // frame advances the clocks; later calls in that frame keep the snapshot.
        if (fid == s.lastFrameId) {
            return;
        }
        s.lastFrameId = fid;

        long now = System.nanoTime();
        float dt = (float) ((now - s.lastFrameNanos) / 1e9);
        s.lastFrameNanos = now;
        // A non-positive delta or a gap over 0.25 s, such as the first frame after a pause, counts
        // as one 0.05 s tick, so timers and ramps don't jump.
        if (dt <= 0f || dt > 0.25f) {
            dt = 0.05f;
        }

        boolean onGround = player.m_20096_();
        // Vertical velocity from the position delta of the last tick.
        float velY = (float) (player.m_20186_() - player.f_19855_);
        boolean falling = !onGround && velY < 0f;
        float vsLtd = Math.max(0f, -velY);
        boolean sprinting = player.m_20142_();
        boolean sneaking = player.m_6144_();
        float swim = player.m_6069_() ? 1f : 0f;
        float glide = player.m_21255_() ? 1f : 0f;
        float riding = player.m_20159_() ? 1f : 0f;
        float limbSwing = player.f_267362_.m_267590_(tickDelta);
        float limbSpeed = Math.min(1f, player.f_267362_.m_267711_(tickDelta));
        float lifeTime = (player.f_19797_ + tickDelta) * 0.05f;

        // Forward share of movement (only used by drift). Local player: forward
        // input; remotes: horizontal velocity projected on the body facing.
        float moveFwd;
        if (player instanceof LocalPlayer lp) {
            moveFwd = lp.f_108618_.f_108567_;
        } else {
            double vx = player.m_20185_() - player.f_19854_;
            double vz = player.m_20189_() - player.f_19856_;
            double sp = Math.sqrt(vx * vx + vz * vz);
            // Below this speed the direction is noise and dividing by sp would blow up.
            if (sp > 1.0E-4) {
                double yr = Math.toRadians(player.f_20884_ + (player.f_20883_ - player.f_20884_) * tickDelta);
                // Facing vector at yaw yr is (-sin, cos). The dot product over speed is the cosine
                // to the facing: 1 straight ahead, 0 sideways, -1 backwards. The clamp absorbs
                // rounding.
                moveFwd = (float) Math.max(-1d, Math.min(1d, (vx * -Math.sin(yr) + vz * Math.cos(yr)) / sp));
            } else {
                moveFwd = 0f;
            }
        }

        // Jump start on the rising edge; sprint jumps pick a variant by takeoff leg.
        boolean rising = AirPhase.isRising(onGround, velY);
        // Fires only on the first rising frame; staying in the rising phase does not restart the
        // jump.
        if (rising && !s.prevRising) {
            s.jumpActive = true;
            s.tJump = 0f;
            s.jumpSpr = sprinting ? 1f : 0f;
            // Takeoff leg (see AirPhase.takeoffPlantRight).
            s.plantRight = AirPhase.takeoffPlantRight(s.plantRight, s.hadJump, s.gndTime, limbSwing);
            s.hadJump = true;
            // The variant weight snaps to the chosen leg at takeoff, then ramps at 8.33/s.
            s.plantRightW = s.plantRight ? 1f : 0f;
            if (s.plantRight) {
                s.tJumpA = 0f;
            } else {
                s.tJumpB = 0f;
            }
        } else if (s.jumpActive) {
            // The jump ends on landing, or once downward speed exceeds 0.35 blocks per tick.
            if (onGround || vsLtd > 0.35f) {
                s.jumpActive = false;
            } else {
                s.tJump += dt;
                if (s.plantRight) {
                    s.tJumpA += dt;
                } else {
                    s.tJumpB += dt;
                }
            }
        }
        s.prevRising = rising;
        // Time spent on the ground; 0 while airborne.
        s.gndTime = onGround ? s.gndTime + dt : 0f;

        // Fall: starts when falling, ends on the ground after at least 0.5 s.
        if (s.fallActive) {
            // Landing before 0.5 s does not end the fall; tFall keeps counting on the ground until
            // it passes 0.5.
            if (s.tFall > 0.5f && onGround) {
                s.fallActive = false;
            } else {
                s.tFall += dt;
            }
        } else if (falling) {
            s.fallActive = true;
            s.tFall = 0f;
        }
        if (falling) {
            // fvs keeps the last downward speed seen while falling, so the landing check on the
            // first grounded frame still has it.
            s.fvs = vsLtd;
        }
        // Exponential approach at 3/s toward the clamped fall speed; at dt 0.05 it closes 15% of
        // the gap per frame.
        s.landSoften += (Math.min(1f, falling ? vsLtd : 0f) - s.landSoften) * Math.min(1f, 3f * dt);

        // Landing one-shot after a fast enough fall.
        if (s.landActive) {
            if (s.tLand >= 0.75f) {
                s.landActive = false;
            } else {
                // Land time runs 1.4x real time, so the clip ends after about 0.54 s (0.75 / 1.4).
                s.tLand += dt * 1.4f;
            }
        } else if (onGround && s.prevFalling && s.fvs > 0.2f) {
            s.landActive = true;
            s.tLand = 0f;
        }
        s.prevFalling = falling;

        // Smoothed head look, evaluated once per frame; reset while a screen is open.
        boolean inGui = Minecraft.m_91087_().f_91080_ != null;
        // When LeaWind owns the yaw, the head yaw offset stays at 0.
        boolean leaWindTp = LeaWindCompat.ownsYaw(player);
        s.headYawExternal = leaWindTp;
        if (inGui) {
            // NaN marks a reset, so the first frame after the screen closes snaps to the target
            // instead of easing from stale angles.
            s.prevHeadPitch = Float.NaN;
            s.prevHeadYaw = Float.NaN;
        } else {
            float pitchTarget = player.m_146909_();
            float yawRelTarget = leaWindTp
                    ? 0f
                    : Math.max(-75f, Math.min(75f, CemMath.wrap180(player.f_20885_ - player.f_20883_)));
            if (Float.isNaN(s.prevHeadPitch)) {
                s.prevHeadPitch = pitchTarget;
                s.prevHeadYaw = yawRelTarget;
            }
            // At 60 fps (dt about 0.0167) this closes about 67% of the gap per frame; from dt
            // 0.025 upward it snaps fully.
            float headSmoothRate = Math.min(1f, 40f * dt);
            s.prevHeadPitch += (pitchTarget - s.prevHeadPitch) * headSmoothRate;
            if (leaWindTp) {
                s.prevHeadYaw = 0f;
            } else {
                // The wrapped difference makes the smoothing take the short way across ±180.
                s.prevHeadYaw += CemMath.wrap180(yawRelTarget - s.prevHeadYaw) * headSmoothRate;
            }
        }

        // Crossfade weights; rates are per second.
        s.gndW = CemMath.ramp(s.gndW, onGround, 5f, dt);
        s.sprW = CemMath.ramp(s.sprW, sprinting, 5f, dt);
        s.wJump = CemMath.ramp(s.wJump, s.jumpActive, 5f, dt);
        // Fall fades in at 3.33/s but out twice as fast, at 6.67/s.
        s.wFall = CemMath.ramp(s.wFall, s.fallActive, s.fallActive ? 3.33f : 6.67f, dt);
        s.wLand = CemMath.ramp(s.wLand, s.landActive, 6f, dt);
        s.plantRightW = CemMath.ramp(s.plantRightW, s.plantRight, 8.33f, dt);

        // ---- recompute the clip accumulator (offsets, additive composition) ----
        float[] a = s.acc;
        // Clips are summed into the cleared buffer, so order of the add calls does not matter.
        Arrays.fill(a, 0f);
        float airGate = (1f - swim) * (1f - glide);
        // Stride phase in [0, 1): one full cycle per 2π / 0.58 (about 10.83) units of limb swing.
        float strideFrac = frac(limbSwing * 0.58f / (2f * (float) Math.PI));

        // always-on bob
        add("bob", lifeTime, 1f, a);

        // gaits, gated by limb speed
        float gaitGate = limbSpeed * (sneaking ? 0f : 1f) * airGate * (1f - riding) * s.gndW;
        float sneakW = limbSpeed * (sneaking ? 1f : 0f) * (1f - swim) * s.gndW;
        // The vanilla pose is kept only while crouching, fading out as the sneak clip takes over.
        s.vanillaMix = player.m_6047_() ? Math.max(0f, 1f - sneakW) : 0f;

        // Body displaced off its rest pose (see State.pivot).
        s.displacing = player.m_6047_() || player.m_6069_() || player.m_20143_()
                || player.m_21324_(tickDelta) > 0f || player.f_20911_;
        addStride("walk", strideFrac, (1f - s.sprW) * gaitGate, a);
        addStride("run", strideFrac, s.sprW * gaitGate, a);
        addStride("sneak", strideFrac, sneakW, a);
        // drift = limb swing while airborne, gated by forward motion so strafing
        // and backpedalling don't drive it.
        addStride("drift", strideFrac, (1f - s.gndW) * (1f - s.wJump * s.jumpSpr) * limbSpeed * Math.max(0f, moveFwd) * airGate, a);
        add("jump", s.tJump, s.wJump * (1f - s.jumpSpr) * airGate, a);
        // sprint-jump variants, chosen by the takeoff leg
        add("sjump_a", s.tJumpA, s.wJump * s.jumpSpr * s.plantRightW * airGate, a);
        add("sjump_b", s.tJumpB, s.wJump * s.jumpSpr * (1f - s.plantRightW) * airGate, a);
        add("fall", s.tFall, s.wFall * (0.5f + 0.5f * s.landSoften) * airGate, a);
        add("fall2", s.tFall, s.wFall * s.landSoften * airGate, a);
        add("land", s.tLand, s.wLand * (1f - swim), a);

        add("swim", lifeTime, swim, a);
        add("glide", lifeTime, glide, a);
    }

    private void add(String clip, float t, float w, float[] a) {
        // Clip names absent from the set are skipped, so a set may omit any clip.
        ClipSet.Clip c = clips.get(clip);
        if (c != null) {
            c.add(t, w, a);
        }
    }

    private void addStride(String clip, float strideFrac, float w, float[] a) {
        ClipSet.Clip c = clips.get(clip);
        if (c != null) {
            // Stride clips are sampled by phase scaled to clip length, not by elapsed time.
            c.add(strideFrac * c.length, w, a);
        }
    }

    private static float frac(float x) {
        return x - (float) Math.floor(x);
    }

    /** Degrees to radians; NaN (head look reset while a screen is open) maps to 0. */
    private static float liveHeadRad(float deg) {
        return Float.isNaN(deg) ? 0f : (float) Math.toRadians(deg);
    }

    /* ---- transform callbacks (snapshot lookup) -------------------------- */

    @NotNull
    @Override
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type,
                                float tickDelta, @NotNull Vec3f value) {
        int p = partIndex(modelName);
        if (p < 0) {
            return value;
        }
        float[] a = s.acc;
        float mix = s.vanillaMix;
        if (type == TransformType.ROTATION) {
            // The head's Z rotation comes from the clip alone; the vanilla Z is dropped.
            if (p == 1) {
                // Head: clip rotation composed with the smoothed head look.
                return new Vec3f(
                        HeadLookComposition.axis(false, value.getX(), a[p * 6],
                                liveHeadRad(s.prevHeadPitch)),
                        HeadLookComposition.axis(s.headYawExternal, value.getY(), a[p * 6 + 1],
                                liveHeadRad(s.prevHeadYaw)),
                        a[p * 6 + 2]);
            }
            // Outside crouching mix is 0, so the clip offset fully replaces the vanilla rotation.
            return new Vec3f(
                    a[p * 6] + value.getX() * mix,
                    a[p * 6 + 1] + value.getY() * mix,
                    a[p * 6 + 2] + value.getZ() * mix
            );
        }
        if (type == TransformType.POSITION) {
            // While displacing, blend from the stored rest pivot toward the live
            // position by vanillaMix; otherwise use the live position and store it
            // as the pivot. Clip offsets are added on top.
            int pivotBase = p * 3;
            float baseX;
            float baseY;
            float baseZ;
            // Until a part has had one non-displacing frame there is no pivot, and the live
            // position is used without being stored.
            if (s.displacing && s.pivotSet[p]) {
                float rx = s.pivot[pivotBase];
                float ry = s.pivot[pivotBase + 1];
                float rz = s.pivot[pivotBase + 2];
                baseX = rx + (value.getX() - rx) * mix;
                baseY = ry + (value.getY() - ry) * mix;
                baseZ = rz + (value.getZ() - rz) * mix;
            } else {
                baseX = value.getX();
                baseY = value.getY();
                baseZ = value.getZ();
                if (!s.displacing) {
                    s.pivot[pivotBase] = baseX;
                    s.pivot[pivotBase + 1] = baseY;
                    s.pivot[pivotBase + 2] = baseZ;
                    s.pivotSet[p] = true;
                }
            }
            return new Vec3f(
                    baseX + a[p * 6 + 3],
                    baseY + a[p * 6 + 4],
                    baseZ + a[p * 6 + 5]
            );
        }
        return value;
    }

    /** KosmX bone name → KosmX part index (NPARTS order: 0 torso · 1 head · 2 rightArm · 3 leftArm · 4 rightLeg · 5 leftLeg). */
    private static int partIndex(String kosmxName) {
        // Underscores are stripped and case folded, so "right_arm" and "rightArm" both match.
        return switch (kosmxName.replace("_", "").toLowerCase(Locale.ROOT)) {
            case "torso" -> 0;
            case "head" -> 1;
            case "rightarm" -> 2;
            case "leftarm" -> 3;
            case "rightleg" -> 4;
            case "leftleg" -> 5;
            default -> -1;   // rightItem / leftItem / unknown: no clip motion
        };
    }

    /* ---- first-person ---------------------------------------------------- */

    @NotNull
    @Override
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        return FirstPersonMode.NONE;
    }

    @NotNull
    @Override
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return new FirstPersonConfiguration();
    }
}
