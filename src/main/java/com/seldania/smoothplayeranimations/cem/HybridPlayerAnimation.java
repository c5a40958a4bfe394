/*
 * Drives one player's procedural body animation each render frame. setupAnim turns raw player
 * readings into smoothed weights, phase clocks and gate flags kept in a per-player State, and
 * writes them as named variables into an EvalContext. It then lets the rig evaluate its own
 * variables and builds a weighted clip list, which HybridRig.pose folds into a six-float-per-part
 * accumulator. get3DTransform later reads that accumulator per model part: rotation is returned
 * directly, and position is returned as an offset added to a base position. State is shared
 * through a map keyed by player, and each State does its work at most once per detected frame.
 */
package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.SmoothAnim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;

import org.jetbrains.annotations.NotNull;

/**
 * Live MoLang runtime for the player. Once per render frame it derives movement
 * state (gates, phase clocks, damped weights) from the player, pushes the variable
 * map into {@link EvalContext}, blends the rig's clips into per-part rotation and
 * position offsets, and hands them to the animation layer.
 */
public final class HybridPlayerAnimation implements IAnimation {

    /**
     * Part count taken from the rig; it sizes the accumulator at six floats per part and the pivot
     * store at three floats per part.
     */
    private static final int NPARTS = HybridRig.PARTS.length;

    /**
     * Everything that must survive between frames, such as clocks, edge-detection flags and
     * smoothed weights, so each frame updates the previous frame's values instead of restarting.
     */
    private static final class State {
        final EvalContext ctx = new EvalContext();
        long lastFrameNanos = System.nanoTime();
        /**
         * frameId() returns at least 1 on its first call, because gLastPartial starts as NaN and
         * never compares equal, so -1 guarantees the first setupAnim runs.
         */
        int lastFrameId = -1;

        /**
         * gndW starts at 1, so a new state begins fully grounded; every other weight starts at 0.
         */
        float gndW = 1, sprW, wJump, wFall, wLand;
        boolean jumpActive, fallActive, prevFalling, prevRising, plantRight, hadJump, landActive;
        float jumpSpr, tJump, tFall, plantRightW, tJumpA, tJumpB, fvs, tLand, gndTime;
        boolean prevCrouch;
        /**
         * Starting both sneak clocks at 10 places them past the default 0.96 sneak_exit length, so
         * no exit clip fades in on the first frame.
         */
        float tSneak = 10f, tSneakX = 10f, snkW, sxW;

        float speedSm, stride, dirFwd, dirRight, leanYaw, prevBodyYaw;
        boolean hasPrevYaw;

        float tClimbOdo, climbW;
        float rideSway, rideGallop, boatRock, prevVehYaw, tRide;
        boolean hasPrevVehYaw;

        float flightPitch, flightPitchSm, glideStart;
        boolean wasGliding;

        /**
         * NaN marks the head smoother as unseeded; the next world frame copies the live target
         * instead of sweeping toward it.
         */
        float prevHeadPitch = Float.NaN, prevHeadYaw = Float.NaN;
        boolean headYawExternal;

        /**
         * Layout per part p: p*6+0..2 are rotation values and p*6+3..5 are position offsets,
         * filled by rig.pose and read by get3DTransform.
         */
        final float[] acc = new float[NPARTS * 6];
        boolean displacing; // while set, POSITION replays the captured pivots
        final float[] pivot = new float[NPARTS * 3]; // per-part captured base position
        /**
         * Guards against replaying a pivot for a part that was never captured in an undisplaced
         * frame.
         */
        final boolean[] pivotSet = new boolean[NPARTS];
    }

    /**
     * Weak keys let a player's state go once the player object is no longer referenced; several
     * animation instances for one player share the same State.
     */
    private static final Map<AbstractClientPlayer, State> STATES =
            new WeakHashMap<>();

    /**
     * Existing instances keep the State they already hold in their final field; only instances
     * built afterwards get a fresh one.
     */
    public static void onContentReload() {
        STATES.clear();
    }

    /**
     * Starts as NaN so the first comparison in frameId() always counts as a new frame.
     */
    private static float gLastPartial = Float.NaN;
    private static int gFrameId;

    // A new frame is recognised by a change of the partial tick.
    private static int frameId() {
        // Two consecutive frames with exactly the same partial tick are treated as one frame, and
        // the second one skips setupAnim's update.
        float pt = Minecraft.m_91087_().m_91296_();
        if (pt != gLastPartial) {
            gLastPartial = pt;
            gFrameId++;
        }
        return gFrameId;
    }

    private final AbstractClientPlayer player;
    private final HybridRig rig;
    private final State state;
    /** Content generation this animation was built against — invalid after a Reload. */
    private final int contentGen = CemContent.generation();
    private static boolean loggedInstall;

    public boolean isStale() {
        return contentGen != CemContent.generation();
    }

    public HybridPlayerAnimation(AbstractClientPlayer player, HybridRig rig) {
        this.player = player;
        this.rig = rig;
        // Per-player state, so players never share gates/clocks.
        this.state = STATES.computeIfAbsent(player, p -> new State());
        // Static flag, so the install message is logged once for all players, not once per
        // instance.
        if (!loggedInstall) {
            loggedInstall = true;
            SmoothAnim.LOGGER.info(
                    "[cem] HybridPlayerAnimation installed ({} clips, live-MoLang ghost-parity runtime).",
                    rig.clipCount());
        }
    }

    @Override
    public boolean isActive() {
        // Always reports active, so the layer keeps contributing even when every clip weight is
        // zero.
        return true;
    }

    /**
     * No per-tick work; all state advances in setupAnim using wall-clock dt.
     */
    @Override
    public void tick() {}

    @Override
    public void setupAnim(float tickDelta) {
        // The frame guard stops a second call in the same frame from advancing the clocks twice
        // for this player's shared State.
        int fid = frameId();
        if (fid == state.lastFrameId) return;
        state.lastFrameId = fid;

        long now = System.nanoTime();
        // Wall-clock seconds since this State's last update, not game ticks.
        float dt = (float) ((now - state.lastFrameNanos) / 1e9);
        state.lastFrameNanos = now;
        // For example, a 0.3 s gap is replaced by 0.05, so clocks and smoothers advance as if only
        // one 20 Hz tick had passed.
        if (dt <= 0f || dt > 0.25f) dt = 0.05f; // stale/huge gap after pause — never teleport

        // ===== raw player inputs (per frame) =====
        boolean onGround = player.m_20096_();
        // Difference of two vertical position readings, used as per-tick motion; it is multiplied
        // by 20 wherever a blocks-per-second value is needed.
        float velY = (float) (player.m_20186_() - player.f_19855_);
        boolean falling = !onGround && velY < 0;
        // Downward speed per tick, or 0 while rising; it feeds the jump exit test and the landing
        // threshold.
        float vsLtd = Math.max(0f, -velY);
        boolean swimming = player.m_6069_();
        boolean sprinting = player.m_20142_();
        boolean sneaking = player.m_6144_();
        boolean gliding = player.m_21255_();
        float swim = swimming ? 1f : 0f, glide = gliding ? 1f : 0f, riding = player.m_20159_() ? 1f : 0f;
        // Capped at 1 so the limb_speed variable stays in 0..1.
        float limbSpeed = Math.min(1f, player.f_267362_.m_267711_(tickDelta));
        float limbSwing = player.f_267362_.m_267590_(tickDelta);
        // Ticks plus the partial tick, times 0.05, gives seconds; for example, 100 ticks at
        // partial 0.5 gives 5.025.
        float lifeTime = (player.f_19797_ + tickDelta) * 0.05f;
        double vx = player.m_20185_() - player.f_19854_, vz = player.m_20189_() - player.f_19856_;
        float hSpeed = (float) (Math.sqrt(vx * vx + vz * vz) * 20.0); // ground_speed, blocks/s
        float speed3d = (float) (Math.sqrt(vx * vx + vz * vz + velY * velY) * 20.0);
        // Body yaw interpolated between its two stored values by tickDelta, so it moves smoothly
        // within a tick.
        float bodyYaw = player.f_20884_ + (player.f_20883_ - player.f_20884_) * tickDelta;

        // ===== movement direction relative to the body + yaw-change lean =====
        state.speedSm += (Math.max(0f, Math.min(1f, hSpeed / rig.ctrl("speedDiv", 4.3f))) - state.speedSm)
                * Math.min(1f, rig.ctrl("speedRate", 13f) * dt);
        // speedSm above eases toward hSpeed/speedDiv clamped to 0..1; for example, at 4.3 blocks/s
        // with dt 0.05 and rate 13, k is 0.65, so it goes from 0 to 0.65 in one frame. Direction
        // is only resampled above 0.5 blocks/s, which keeps the division by hSpeed away from zero.
        if (hSpeed > 0.5f) {
            float yawR = (float) Math.toRadians(bodyYaw);
            // Unit forward vector of the body for this yaw convention.
            float fx = -(float) Math.sin(yawR), fz = (float) Math.cos(yawR);
            // direction from the real horizontal velocity, normalised
            float vxBs = (float) (vx * 20.0), vzBs = (float) (vz * 20.0);
            // vx*20/hSpeed normalises because hSpeed is the same vector's length, also scaled by
            // 20.
            float nvx = vxBs / hSpeed, nvz = vzBs / hSpeed;
            // Dot product with forward, plus the perpendicular component; moving straight ahead
            // gives fwd 1 and right 0, and moving straight backward gives fwd -1.
            float fwd = nvx * fx + nvz * fz;
            float right = (nvx * -fz + nvz * fx) * rig.ctrl("dirSign", 1f); // dirSign = ±1, tunable
            float k = Math.min(1f, rig.ctrl("dirRate", 8f) * dt);
            // smooth toward the instantaneous direction so the sign stays continuous
            state.dirFwd += (Math.max(-1f, Math.min(1f, fwd)) - state.dirFwd) * k;
            state.dirRight += (Math.max(-1f, Math.min(1f, right)) - state.dirRight) * k;
        } else {
            // With no motion both axes decay toward zero; at dt 0.05 and rate 6, each frame keeps
            // 70%.
            float dec = Math.min(1f, rig.ctrl("dirDecay", 6f) * dt);
            state.dirFwd *= 1f - dec;
            state.dirRight *= 1f - dec;
        }

        // ===== stride clock =====
        float strideDrive = Math.max(0f, state.speedSm
                + Math.abs(state.dirRight) * rig.ctrl("crossSup", 0.25f)
                        * Math.min(1f, state.speedSm * 3f));
        // The square root makes cadence grow slower than speed; at speedSm 1 with no sideways
        // motion and dt 0.05, stride advances 0.08 per frame. Sideways motion adds drive through
        // crossSup, scaled up to full once speedSm reaches 1/3.
        state.stride += dt * (float) Math.sqrt(strideDrive) * rig.ctrl("strideRate", 1.6f);

        // ===== body yaw lean =====
        // No yaw-speed input in a GUI or while Leawind owns the player's yaw.
        boolean inGui = Minecraft.m_91087_().f_91080_ != null;
        boolean leaWindTp = LeaWindCompat.ownsYaw(player);
        // Degrees per second of body yaw; wrap180 keeps a step across ±180 small, and the 1e-3
        // floor bounds the division. For example, 10° in 0.05 s is 200°/s, which leanClamp limits
        // to 48.
        float yawSpd = (state.hasPrevYaw && !inGui && !leaWindTp)
                ? CemMath.wrap180(bodyYaw - state.prevBodyYaw) / Math.max(dt, 1e-3f) : 0f;
        state.prevBodyYaw = bodyYaw;
        state.hasPrevYaw = true;
        float leanClamp = rig.ctrl("leanClamp", 48f);
        // Lean only builds while moving forward; otherwise it eases back to zero.
        float leanTgt = state.dirFwd > 0f ? Math.max(-leanClamp, Math.min(leanClamp, yawSpd)) : 0f;
        state.leanYaw += (leanTgt - state.leanYaw) * Math.min(1f, rig.ctrl("leanRate", 5f) * dt);

        // ===== push the bare-name var map =====
        EvalContext ctx = state.ctx;
        // These bare names are what the rig's expressions read through EvalContext.
        ctx.set("life_time", lifeTime);
        ctx.set("frame_time", dt);
        ctx.set("vertical_speed", velY * 20f); // +up, blocks/s
        ctx.set("is_on_ground", onGround ? 1f : 0f);
        ctx.set("limb_speed", limbSpeed);
        ctx.set("is_sneaking", sneaking ? 1f : 0f);
        ctx.set("is_sprinting", sprinting ? 1f : 0f);
        // head pitch/yaw are smoothed across frames so they don't step at tick boundaries
        state.headYawExternal = leaWindTp;
        if (inGui) {
            // GUI frames: suppress the look vars and reset the smoother, so the first
            // world frame starts fresh from the live values.
            LeaWindCompat.suppressLookVars(ctx);
            state.prevHeadPitch = Float.NaN;
            state.prevHeadYaw = Float.NaN;
        } else {
            // Pitch target is the player's current look pitch, smoothed below.
            float pitchTarget = player.m_146909_();
            // body-relative head yaw, clamped to ±75; 0 while Leawind owns the yaw
            float yawRelTarget = leaWindTp ? 0f
                    : Math.max(-75f, Math.min(75f, CemMath.wrap180(player.f_20885_ - player.f_20883_)));
            // Seeding both values on the first world frame means the smoother starts with no gap
            // to close.
            if (Float.isNaN(state.prevHeadPitch)) {
                state.prevHeadPitch = pitchTarget;
                state.prevHeadYaw = yawRelTarget;
            }
            // At dt 0.05 the rate is 2 and clamps to 1, an immediate snap; at about 60 fps (dt ≈
            // 0.0167) it is 0.67 of the gap per frame.
            float headSmoothRate = Math.min(1f, 40f * dt);
            state.prevHeadPitch += (pitchTarget - state.prevHeadPitch) * headSmoothRate;
            if (leaWindTp) {
                state.prevHeadYaw = 0f; // snap, not smooth
            } else {
                state.prevHeadYaw += CemMath.wrap180(yawRelTarget - state.prevHeadYaw) * headSmoothRate; // shortest-arc: no streak across ±180
            }
            ctx.set("head_pitch", state.prevHeadPitch);
            ctx.set("head_yaw", state.prevHeadYaw);
        }
        // Unsmoothed horizontal speed; clip weights use speedSm instead.
        ctx.set("ground_speed", hSpeed);
        ctx.set("v.lean_yaw", state.leanYaw);

        // ================================================================
        // RIDE + CLIMB — hand-driven timers and blend weights.
        // ================================================================
        float vsBs = velY * 20f;

        // --- CLIMB gate: climbable surface, airborne, vertical speed within band ---
        // The climb clip is driven by a signed odometer of vertical travel.
        boolean climbActive = player.m_6147_() && !onGround
                && Math.abs(vsBs) < rig.ctrl("climbVsMax", 6f);
        // Signed odometer, so descending runs the climb clip's time backward; for example, 2
        // blocks/s up at dt 0.05 and rate 2.4 adds 0.24.
        if (climbActive) {
            state.tClimbOdo += dt * vsBs * rig.ctrl("climbRate", 2.4f);
        }
        // ramp receives a rate of 1/blendClimb, about 6.67 with the default 0.15.
        state.climbW = CemMath.ramp(state.climbW, climbActive, 1f / rig.ctrl("blendClimb", 0.15f), dt);

        // --- RIDE: vehicle-driven time + blend weights ---
        Entity veh = player.m_20202_();
        // All three are false when there is no vehicle.
        boolean onHorse = veh instanceof AbstractHorse;
        boolean onBoat = veh instanceof Boat;
        boolean onCart = veh instanceof AbstractMinecart;
        // Without a vehicle the body yaw stands in, so the ride_body_yaw offset below becomes
        // zero.
        float vehYaw = veh != null ? veh.m_146908_() : bodyYaw;
        if (veh != null) {
            state.tRide += dt;
            // Vehicle yaw rate in degrees per second; it is 0 on the first mounted frame because
            // there is no previous yaw yet.
            float vYawSpd = state.hasPrevVehYaw
                    ? CemMath.wrap180(vehYaw - state.prevVehYaw) / Math.max(dt, 1e-3f) : 0f;
            state.prevVehYaw = vehYaw;
            state.hasPrevVehYaw = true;
            // exponential one-pole smoothing factor shared by boat and horse
            float kA = 1f - (float) Math.exp(-rig.ctrl("aikRate", 4.35f) * dt);
            // Example: at 6 blocks/s with no vertical motion while turning 60°/s, the target is 3
            // + 2 = 5, the upper clamp.
            if (onBoat) {
                // sway grows with speed below the cap and with the hull's yaw rate
                float tgt = Math.max(0f, Math.min(5f,
                        (hSpeed < rig.ctrl("boatSpeedMax", 12f) ? hSpeed / 2f - Math.abs(vsBs) : 0f)
                                + Math.abs(vYawSpd) / rig.ctrl("boatYawDiv", 30f)));
                state.rideSway += (tgt - state.rideSway) * kA;
                float kQ = 1f - (float) Math.exp(-rig.ctrl("qmovRate", 3.1f) * dt);
                // Clamped to ±1.1 so the boat_r/boat_l weights below can fully swap sides.
                state.boatRock += (Math.max(-1.1f, Math.min(1.1f, vYawSpd / rig.ctrl("boatYawDiv", 30f)))
                        - state.boatRock) * kQ; // signed by turn direction
            } else if (onCart) {
                float kC = 1f - (float) Math.exp(-rig.ctrl("cartAikRate", 6.3f) * dt);
                // Cart shake target is horizontal minus vertical speed, clamped to 0..1.
                state.rideSway += (Math.max(0f, Math.min(1f, hSpeed - Math.abs(vsBs))) - state.rideSway) * kC;
            } else {
                // walk then gallop — mutually exclusive by speed
                float walkMax = rig.ctrl("horseWalkMax", 7.5f);
                float walkTgt = hSpeed < walkMax ? Math.min(hSpeed / 2f, 1f) : 0f;
                float gallopTgt = hSpeed >= walkMax ? Math.min(hSpeed / rig.ctrl("horseGallopDiv", 4.5f), 1f) : 0f;
                state.rideSway += (walkTgt - state.rideSway) * kA;
                state.rideGallop += (gallopTgt - state.rideGallop) * kA;
            }
        } else {
            // Resetting the yaw history makes the next mount start with zero yaw rate instead of a
            // jump from a stale heading.
            state.tRide = 0f;
            state.hasPrevVehYaw = false;
        }

        // body_yaw family — shortest-arc wrapped; ride_body_yaw adds the wrapped
        // vehicle-minus-body yaw.
        float bodyYawW = CemMath.wrap180(bodyYaw);
        ctx.set("body_yaw", bodyYawW);
        ctx.set("ride_body_yaw", veh != null
                ? bodyYawW + CemMath.wrap180(vehYaw - bodyYaw) : bodyYawW);

        // --- GLIDE: remember when gliding started ---
        if (gliding && !state.wasGliding) state.glideStart = lifeTime;
        state.wasGliding = gliding;

        // --- flight pitch: path pitch while gliding, negated while swimming, smoothed twice ---
        float pathAsin = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f,
                hSpeed > 0.01f ? vsBs / speed3d : Math.signum(vsBs))))); // + nose-up, − dive
        // The target is 0 when neither gliding nor swimming, so both stages ease back to level.
        float flightPitchTgt = gliding ? pathAsin : (swimming ? -pathAsin : 0f);
        state.flightPitch += (Math.max(-90f, Math.min(90f, flightPitchTgt)) - state.flightPitch)
                * Math.min(1f, rig.ctrl("glidePitchRate", 4.0f) * dt);
        // 2nd stage — slower follower of flightPitch
        state.flightPitchSm += (state.flightPitch - state.flightPitchSm)
                * Math.min(1f, rig.ctrl("glidePitchSmRate", 2.0f) * dt);
        ctx.set("v.flight_pitch", state.flightPitch);
        ctx.set("v.flight_pitch_sm", state.flightPitchSm);
        ctx.set("v.glide_start", state.glideStart);

        // Must run after every input above is pushed and before v.land_soften is read below, so
        // the rig's derived variables reflect this frame.
        rig.evalVars(ctx);

        // ===== boolean gates =====
        float blendGround = rig.ctrl("blendGround", 0.2f);
        float blendSpr = rig.ctrl("blendSpr", 0.2f);
        float blendJump = rig.ctrl("blendJump", 0.2f);
        float blendFallIn = rig.ctrl("blendFallIn", 0.3f);
        float blendFallOut = rig.ctrl("blendFallOut", 0.15f);
        float blendLand = rig.ctrl("blendLand", 0.1667f);
        float blendAlt = rig.ctrl("blendAlt", 0.12f);
        float jumpExitVs = rig.ctrl("jumpExitVs", 0.35f);
        float fallHold = rig.ctrl("fallHold", 0.5f);
        float landFvs = rig.ctrl("landFvs", 0.2f);
        float landSpeed = rig.ctrl("landSpeed", 1.4f);
        // Land length comes from the clip when present, otherwise 0.75.
        float landLen = rig.clip("land") != null ? rig.clip("land").length : 0.75f;

        boolean rising = AirPhase.isRising(onGround, velY);
        // A jump starts on the rising edge; which foot plants is decided from the previous plant,
        // whether a jump has happened, ground time and limb swing, and only that side's clock
        // restarts.
        if (rising && !state.prevRising) {
            state.jumpActive = true; state.tJump = 0; state.jumpSpr = sprinting ? 1f : 0f;
            state.plantRight = AirPhase.takeoffPlantRight(state.plantRight, state.hadJump, state.gndTime, limbSwing);
            state.hadJump = true; state.plantRightW = state.plantRight ? 1f : 0f;
            if (state.plantRight) state.tJumpA = 0; else state.tJumpB = 0;
        } else if (state.jumpActive) {
            // Ends on touchdown or once downward speed passes jumpExitVs per tick, which is 7
            // blocks/s at the default 0.35.
            if (onGround || vsLtd > jumpExitVs) state.jumpActive = false;
            else { state.tJump += dt; if (state.plantRight) state.tJumpA += dt; else state.tJumpB += dt; }
        }
        state.prevRising = rising;
        // Ground time resets on every airborne frame.
        state.gndTime = onGround ? state.gndTime + dt : 0f;
        if (state.fallActive) {
            // Once started, fall lasts at least fallHold seconds and until the player is on the
            // ground.
            if (state.tFall > fallHold && onGround) state.fallActive = false;
            else state.tFall += dt;
        } else if (falling) { state.fallActive = true; state.tFall = 0; }
        // The last downward speed while falling is kept for the landing test.
        if (falling) state.fvs = vsLtd;
        if (state.landActive) {
            if (state.tLand >= landLen) state.landActive = false;
            else state.tLand += dt * landSpeed;
        } else if (onGround && state.prevFalling && state.fvs > landFvs) {
            state.landActive = true; state.tLand = 0;
        }
        state.prevFalling = falling;

        // smooth weights
        state.gndW = CemMath.ramp(state.gndW, onGround, 1f / blendGround, dt);
        state.sprW = CemMath.ramp(state.sprW, sprinting, 1f / blendSpr, dt);
        state.wJump = CemMath.ramp(state.wJump, state.jumpActive, 1f / blendJump, dt);
        // Fade-in and fade-out use different durations, chosen by the current gate.
        state.wFall = CemMath.ramp(state.wFall, state.fallActive, 1f / (state.fallActive ? blendFallIn : blendFallOut), dt);
        state.wLand = CemMath.ramp(state.wLand, state.landActive, 1f / blendLand, dt);
        state.plantRightW = CemMath.ramp(state.plantRightW, state.plantRight, 1f / blendAlt, dt);

        // Zero while swimming or gliding, which mutes the air-phase clips.
        float airGate = (1f - swim) * (1f - glide);
        // Walk weight saturates early: speedSm 1/3 already gives full weight with the default
        // multiplier 3.
        float walkBW = Math.min(1f, state.speedSm * rig.ctrl("walkBwMul", 3f));
        float sneakW = walkBW * (sneaking ? 1f : 0f) * (1f - swim) * state.gndW;
        // sneak clocks: tSneak runs while crouched, tSneakX after leaving the crouch
        boolean crouch = player.m_6047_();
        if (crouch && !state.prevCrouch) state.tSneak = 0f; // fresh entry
        if (!crouch && state.prevCrouch) state.tSneakX = 0f; // fresh exit
        state.prevCrouch = crouch;
        if (crouch) state.tSneak += dt;
        else state.tSneakX += dt;
        // Fixed ramp rates, not tunable through rig controls.
        state.snkW = CemMath.ramp(state.snkW, crouch, 20f, dt);
        // sneak_exit is weighted only while its clip is still playing
        float sneakExitLen = rig.clip("sneak_exit") != null ? rig.clip("sneak_exit").length : 0.96f;
        // Falls back to 0.96 s when the rig has no sneak_exit clip.
        state.sxW = CemMath.ramp(state.sxW, !crouch && state.tSneakX < sneakExitLen, 10f, dt);
        // locomotion gate for the walk/run family
        float gaitGate = (sneaking ? 0f : 1f) * airGate * (1f - riding) * state.gndW
                * (1f - state.climbW);
        // v.land_soften (from the rig's vars) shifts weight between fall and fall2
        float landSoften = state.ctx.get("v.land_soften");
        // With landSoften 0 the fall clip gets half of wFall; with 1 it gets all of it, while
        // fall2 gets wFall times landSoften.
        float fallW = state.wFall * (rig.ctrl("fallBase", 0.5f) + rig.ctrl("fallSoften", 0.5f) * landSoften) * airGate;
        // Zero while riding, which mutes the on-foot clips.
        float ground = 1f - riding;
        // directional weights: sideways motion suppresses the other axes by crossSup
        float air = airGate * ground * (1f - state.climbW);
        // Example: dirFwd 0.8 and dirRight 0.4 give am 0.1, so dF 0.7, dR 0.3, dL 0 and dB 0.
        float am = Math.abs(state.dirRight) * rig.ctrl("crossSup", 0.25f);
        float dF = Math.max(0f, state.dirFwd - am), dR = Math.max(0f, state.dirRight - am),
              dL = Math.max(0f, -state.dirRight - am), dB = Math.max(0f, -state.dirFwd - am);
        // Drift is airborne movement; it is reduced in proportion to how much the current jump is
        // a sprint jump.
        float wWalk = (1f - state.sprW) * walkBW * gaitGate,
              wRun = state.sprW * state.speedSm * gaitGate,
              wDrift = state.speedSm * (1f - state.gndW) * (1f - state.wJump * state.jumpSpr) * air;

        // ===== clip dispatch =====
        List<HybridRig.Layer> layers = new ArrayList<>(24);
        // Clips the rig lacks, and weights of 0.001 or less, are dropped before posing.
        addLayer(layers, "bob", lifeTime, 1f);                                 // ever-on
        addLayer(layers, "sneak_pose", state.tSneak, state.snkW * ground);
        addLayer(layers, "sneak_pose2", state.tSneak, state.snkW * ground);
        addLayer(layers, "sneak_pose3", state.tSneak, state.snkW * ground);
        addLayer(layers, "sneak_exit", state.tSneakX, state.sxW * ground);
        // ride covers any vehicle other than boats and carts; seat further excludes horses.
        addLayer(layers, "ride", lifeTime, riding * (!onBoat && !onCart ? 1f : 0f));
        addLayer(layers, "seat", state.tRide, riding * (!onBoat && !onCart && !onHorse ? 1f : 0f));
        addLayer(layers, "ride_horse", lifeTime, riding * (onHorse ? 1f : 0f));
        addLayer(layers, "horse_base", lifeTime, riding * (onHorse ? 1f : 0f));
        addLayer(layers, "horse_walk", lifeTime, riding * (onHorse ? Math.min(1f, Math.max(0f, state.rideSway)) : 0f));
        addLayer(layers, "horse_run", lifeTime, riding * (onHorse ? Math.min(1f, Math.max(0f, state.rideGallop)) : 0f));
        addLayer(layers, "boat", lifeTime, riding * (onBoat ? 1f : 0f));
        // Example: with rideSway ≥ 1, boatRock 0 gives both sides weight 1, and boatRock 1 gives
        // boat_r 0 and boat_l 1.
        addLayer(layers, "boat_r", lifeTime, riding * (onBoat ? clamp01(1f - state.boatRock) * clamp01(state.rideSway) : 0f));
        addLayer(layers, "boat_l", lifeTime, riding * (onBoat ? clamp01(1f + state.boatRock) * clamp01(state.rideSway) : 0f));
        addLayer(layers, "cart", state.tRide, riding * (onCart ? 1f : 0f));
        addLayer(layers, "cart_shake", lifeTime, riding * (onCart ? clamp01(state.rideSway) : 0f));
        addLayer(layers, "cart_look", lifeTime, riding * (onCart ? 1f : 0f));
        // The four directional walk clips share the stride clock, so their steps stay in phase.
        addLayer(layers, "walk", state.stride, dF * wWalk);
        addLayer(layers, "walk_r", state.stride, dR * wWalk);
        addLayer(layers, "walk_l", state.stride, dL * wWalk);
        addLayer(layers, "walk_b", state.stride, dB * wWalk);
        // walk and run crossfade by sprW on the same stride clock
        addLayer(layers, "run", state.stride, dF * wRun);
        addLayer(layers, "run_r", state.stride, dR * wRun);
        addLayer(layers, "run_l", state.stride, dL * wRun);
        addLayer(layers, "run_b", state.stride, dB * wRun);
        addLayer(layers, "lean", state.stride, state.speedSm * state.sprW * gaitGate);
        addLayer(layers, "sneak", state.stride, sneakW);
        addLayer(layers, "drift", state.stride, clamp01(state.dirFwd) * wDrift);
        addLayer(layers, "drift_r", state.stride, clamp01(state.dirRight) * wDrift);
        addLayer(layers, "drift_l", state.stride, clamp01(-state.dirRight) * wDrift);
        addLayer(layers, "drift_b", state.stride, clamp01(-state.dirFwd) * wDrift);
        // Runs on the odometer, not real time.
        addLayer(layers, "climb", state.tClimbOdo, state.climbW * ground);     // climb odometer
        addLayer(layers, "jump", state.tJump, state.wJump * (1f - state.jumpSpr) * air);
        // sjump_a and sjump_b split the sprint-jump weight by plantRightW, so a foot change
        // crossfades over blendAlt.
        addLayer(layers, "sjump_a", state.tJumpA, state.wJump * state.jumpSpr * state.plantRightW * air);
        addLayer(layers, "sjump_b", state.tJumpB, state.wJump * state.jumpSpr * (1f - state.plantRightW) * air);
        addLayer(layers, "fall", state.tFall, fallW * ground * (1f - state.climbW));
        addLayer(layers, "fall2", state.tFall, state.wFall * landSoften * air);
        addLayer(layers, "land", state.tLand, state.wLand * (1f - swim) * ground * (1f - state.climbW));
        addLayer(layers, "swim", lifeTime, swim);
        addLayer(layers, "glide", lifeTime, glide);
        // Full weight until speed3d reaches about 1.67 with glide2Mul 0.6; at 10 blocks/s it is
        // 1/6.
        addLayer(layers, "glide2", lifeTime,                                   // fades out with 3D speed
                glide / Math.max(1f, speed3d * rig.ctrl("glide2Mul", 0.6f)));

        // pose overwrites acc with this frame's blended offsets; displacing, set just after, is
        // read by later get3DTransform calls.
        rig.pose(layers, ctx, state.acc);
        // while the body is displaced, POSITION uses the pivots captured in an undisplaced pose
        state.displacing = player.m_6047_() || player.m_6069_() || player.m_20143_()
                || player.m_21324_(1.0f) > 0f || player.f_20911_;
    }

    /**
     * Looks the clip up by name each frame.
     */
    private void addLayer(List<HybridRig.Layer> layers, String clip, float t, float w) {
        HybridRig.Clip c = rig.clip(clip);
        if (c != null && w > 0.001f) layers.add(new HybridRig.Layer(c, t, w));
    }

    private static float clamp01(float x) {
        return x < 0f ? 0f : Math.min(1f, x);
    }

    // --- IAnimation ---

    @Override
    @NotNull
    public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta, @NotNull Vec3f value0) {
        // Unknown model parts pass through unchanged.
        int p = partIndex(modelName);
        if (p < 0) return value0;
        float[] acc = state.acc;
        // X and Z are replaced outright; Y for the head (index 1) is passed to
        // HeadLookComposition.axis, flagged while LeaWindCompat.ownsYaw held this frame.
        if (type == TransformType.ROTATION) {
            // the head's yaw axis is composed with the incoming value while Leawind owns the yaw
            return new Vec3f(acc[p * 6],
                    HeadLookComposition.axis(p == 1 && state.headYawExternal, value0.getY(), acc[p * 6 + 1], 0f),
                    acc[p * 6 + 2]);
        }
        if (type == TransformType.POSITION) {
            int p3 = p * 3;
            float baseX, baseY, baseZ;
            if (state.displacing && state.pivotSet[p]) {
                // replay the pivot captured while not displacing
                baseX = state.pivot[p3]; baseY = state.pivot[p3 + 1]; baseZ = state.pivot[p3 + 2];
            } else {
                baseX = value0.getX(); baseY = value0.getY(); baseZ = value0.getZ();
                // Captures only in undisplaced frames, so the stored pivot is the incoming
                // position from the last such frame.
                if (!state.displacing) {
                    state.pivot[p3] = baseX; state.pivot[p3 + 1] = baseY; state.pivot[p3 + 2] = baseZ;
                    state.pivotSet[p] = true;
                }
            }
            return new Vec3f(baseX + acc[p * 6 + 3],
                             baseY + acc[p * 6 + 4],
                             baseZ + acc[p * 6 + 5]);
        }
        // Other transform types are left as the layer below supplied them.
        return value0;
    }

    /** Part names ("right_arm", "head", …) → part index, separator-agnostic; −1 otherwise. */
    private static int partIndex(String kosmxName) {
        // Underscores are dropped and case folded, so "right_arm" and "rightArm" both map to 2;
        // indices match the acc and pivot layout.
        return switch (kosmxName.replace("_", "").toLowerCase(Locale.ROOT)) {
            case "torso" -> 0;
            case "head" -> 1;
            case "rightarm" -> 2;
            case "leftarm" -> 3;
            case "rightleg" -> 4;
            case "leftleg" -> 5;
            default -> -1;
        };
    }

    @Override
    @NotNull
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        // Contributes nothing to first-person rendering.
        return FirstPersonMode.NONE;
    }

    @Override
    @NotNull
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        // A default configuration, returned fresh on each call.
        return new FirstPersonConfiguration();
    }
}
