/*
 * Decides, once per call for one client player, which base-layer animation plays or whether the
 * player yields to vanilla posing. Each tick refreshes a snapshot and checks for an exclusive
 * full-body owner, which suspends all other work. Otherwise it classifies the environment,
 * resolves the upper-body mode, then selects and debounces a locomotion state. Idle fidgets get
 * the first chance to take the tick; failing that, the base layer is replayed only when some
 * tracked input differs from the last* fields. Those fields are rewritten together after each
 * replay, and the debounce counters count calls to tick rather than time.
 */
package com.seldania.smoothplayeranimations.state;

import com.seldania.smoothplayeranimations.anim.CreateCompat;
import com.seldania.smoothplayeranimations.anim.MixinAnimCompat;
import com.seldania.smoothplayeranimations.anim.PlayContext;
import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.cem.CemContent;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.state.content.RidingAnimations;
import com.seldania.smoothplayeranimations.state.movement.BasicMovement;
import com.seldania.smoothplayeranimations.state.movement.BasicMovementRegistry;
import com.seldania.smoothplayeranimations.state.rules.Environment;
import com.seldania.smoothplayeranimations.state.rules.LocomotionRules;
import com.seldania.smoothplayeranimations.state.rules.LocomotionState;
import com.seldania.smoothplayeranimations.state.rules.StateSelector;

import java.util.Objects;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerStateMachine {
    /**
     * Consecutive ticks a new state from the same debounce group must be selected before it
     * replaces lastState; the basic-selection debouncer uses the same window.
     */
    private static final int GROUP_DEBOUNCE_TICKS = 3;

    private final ActionController action = new ActionController();

    private final PlayerSnapshot snapshot = new PlayerSnapshot();

    private final StateSelector locomotion = LocomotionRules.build();

    /**
     * Filters basic-movement clip choices using each selection's rank; update is also told whether
     * the locomotion state changed on this tick.
     */
    private final SelectionDebouncer<BasicMovement.Selection> basicSelectionDebouncer =
            new SelectionDebouncer<>(BasicMovement.Selection::rank, GROUP_DEBOUNCE_TICKS);

    /**
     * State last applied to the base layer. It is null at start and after exclusive ownership
     * ends, so the next desired state always compares as changed.
     */
    private LocomotionState lastState;

    /**
     * Clip last sent to the base layer; compared with Objects.equals, so null on either side is
     * handled.
     */
    private ResourceLocation lastResolvedClip;

    /**
     * Candidate state being counted toward GROUP_DEBOUNCE_TICKS, or null when nothing is pending.
     */
    private LocomotionState pendingState;

    private int pendingTicks;

    /**
     * Cap on fade ticks when the attack flag flips. With smoothness 10, an attack start or end
     * fades over 6 ticks instead of 10.
     */
    private static final int BC_ATTACK_FADE = 6;

    private boolean lastArmsDisabled;

    private boolean lastBcAttacking;

    private boolean lastBcTwoHanded;

    private boolean lastRidingAnimated;

    /**
     * Set to false when exclusive ownership ends, together with clearing lastState, so the first
     * replay afterwards cannot be skipped.
     */
    private boolean lastStateEnabled = true;

    private boolean lastCemEnabled;

    /**
     * Starts at -1, so any first CEM generation other than -1 counts as a change.
     */
    private int lastCemGen = -1;


    /**
     * True if an exclusive full-body owner held the player on the previous tick; it drives
     * one-time cleanup on entry and a state reset on exit.
     */
    private boolean wasExclusiveFullBodyOwned;

    private final IdleBehaviorController idle = new IdleBehaviorController();

    public void tick(AbstractClientPlayer player) {
        int fade = SmoothAnimConfig.get().general.smoothness;
        snapshot.update(player);

        boolean exclusiveFullBodyOwner = PlayerAnimManager.refreshExclusiveFullBodyOwner(player);

        PlayerAnimManager.tickProceduralLayers(player);

        if (exclusiveFullBodyOwner) {
            // Cleanup runs only on the transition into exclusive ownership: actions and the base
            // layer are dropped with zero fade and lantern and idle state are reset. Later owned
            // ticks just return.
            if (!wasExclusiveFullBodyOwned) {
                action.forceRelease(player, 0);
                PlayerAnimManager.clearBase(player, 0);
                PlayerAnimManager.resetLantern(player);
                idle.reset();
            }
            wasExclusiveFullBodyOwned = true;
            return;
        }
        // On leaving exclusive ownership, all remembered state is forgotten so replayIfChanged
        // replays the base layer on this same tick.
        if (wasExclusiveFullBodyOwned) {
            wasExclusiveFullBodyOwned = false;
            lastState = null;
            lastResolvedClip = null;
            basicSelectionDebouncer.reset();
            pendingState = null;
            pendingTicks = 0;
            lastStateEnabled = false;
        }

        Environment env = Environment.classify(snapshot);
        // Riding is animated only when the snapshot carries ride animations; otherwise riding
        // yields to vanilla below.
        boolean ridingAnimated = env == Environment.RIDING && snapshot.ridingAnims != null;
        boolean chainHang = CreateCompat.isHanging(player);

        UpperBodyMode upperMode;
        boolean disableArms;
        // While CreateCompat reports hanging, actions are released and arms left free, and
        // chainHang forces a yield to vanilla below.
        if (chainHang) {
            action.forceRelease(player);
            upperMode = UpperBodyMode.FREE;
            disableArms = false;
        } else {
            upperMode = tickUpperBody(player, env);
            disableArms = upperMode == UpperBodyMode.YIELD;
        }

        LocomotionState rawDesired = locomotion.select(env, snapshot);

        // When CEM drives this environment's base in this state, a disabled vanilla state does
        // not force a yield to vanilla. States the bundled content leaves out play keyframe clips.
        boolean cemDrivesEnv = env.usesCemBase(CemContent.fullCoverage())
                && (CemContent.fullCoverage() || bundledCovers(rawDesired, snapshot))
                && SmoothAnimConfig.get().procedural.cemAnimation && CemContent.hasContent();
        // The disabled check uses the raw state, not the debounced one, so disabling a state takes
        // effect without waiting for the debounce.
        boolean trueStateDisabled = !isStateEnabled(rawDesired) && !cemDrivesEnv;

        LocomotionState desired = debounce(rawDesired);

        // Example: a sitting player yields even when the selected state is enabled, and so does
        // riding without ride animations.
        boolean yieldToVanilla = (env == Environment.RIDING && !ridingAnimated)
                || snapshot.sleeping || snapshot.sitting || trueStateDisabled || chainHang;

        // When the idle controller takes the tick, the normal replay is skipped entirely.
        if (handleFidgetPhase(player, env, desired, upperMode, yieldToVanilla, disableArms, fade)) return;

        replayIfChanged(player, env, desired, ridingAnimated, yieldToVanilla, disableArms, fade);
    }

    private UpperBodyMode tickUpperBody(AbstractClientPlayer player, Environment env) {
        // Environments that do not borrow the ground upper body, and sleeping or sitting, release
        // any action and leave the upper body free.
        if (!env.borrowsGroundUpper() || snapshot.sleeping || snapshot.sitting) {
            action.forceRelease(player);
            return UpperBodyMode.FREE;
        }
        return action.tick(player, snapshot);
    }

    /**
     * Example with lastState A and raw B in A's group that is not a speed-up: the first and second
     * ticks return A, and the third returns B. If B is interrupted by A, its count restarts,
     * because pending is cleared when raw equals lastState.
     */
    private LocomotionState debounce(LocomotionState rawDesired) {
        if (rawDesired == lastState || !rawDesired.debouncesWith(lastState)) {
            pendingState = null;
            pendingTicks = 0;
            return rawDesired;
        }
        // Speeding up bypasses the delay, so only transitions toward slower states in a group are
        // held back.
        if (rawDesired.isSpeedUpFrom(lastState)) {
            pendingState = null;
            pendingTicks = 0;
            return rawDesired;
        }
        if (rawDesired == pendingState) pendingTicks++;
        else { pendingState = rawDesired; pendingTicks = 1; }
        return pendingTicks < GROUP_DEBOUNCE_TICKS ? lastState : rawDesired;
    }

    private boolean handleFidgetPhase(AbstractClientPlayer player, Environment env,
                                      LocomotionState desired, UpperBodyMode upperMode,
                                      boolean yieldToVanilla, boolean disableArms, int fade) {
        SmoothAnimConfig.Animations animCfg = SmoothAnimConfig.get().animations;
        boolean anyFidgetFeature = animCfg.idleSpecial || animCfg.heldItemIdle;
        // Fidgets are allowed only when standing still on the ground in GROUND_MOVE, not flying,
        // with a free upper body and no yield, and only if at least one fidget feature is on.
        boolean canFidget = anyFidgetFeature
                && env == Environment.GROUND
                && !snapshot.flying
                && desired == LocomotionState.GROUND_MOVE
                && !snapshot.moving
                && upperMode == UpperBodyMode.FREE
                && !yieldToVanilla;

        if (idle.tick(player, canFidget, fade)) {
            // Only these three values are recorded while idling. The remaining last* fields keep
            // their old values, so the next replay compares against the last real replay.
            lastState = desired;
            lastArmsDisabled = disableArms;
            lastStateEnabled = !yieldToVanilla;
            return true;
        }
        return false;
    }

    private void replayIfChanged(AbstractClientPlayer player, Environment env,
                                 LocomotionState desired, boolean ridingAnimated,
                                 boolean yieldToVanilla, boolean disableArms, int fade) {
        boolean bcAttacking = snapshot.bcAttacking;
        boolean bcTwoHanded = snapshot.bcTwoHandedWeapon;


        BasicMovement.Selection rawSelection = resolveBasicSelection(desired, env, snapshot);
        BasicMovement.Selection acceptedSelection = basicSelectionDebouncer.update(rawSelection, desired != lastState);
        // With no selection, or a selection without a clip, the state's own animation id is used.
        ResourceLocation resolvedClip = acceptedSelection != null
                && acceptedSelection.clip() != null
                ? acceptedSelection.clip() : desired.animId();
        boolean clipChanged = !Objects.equals(resolvedClip, lastResolvedClip);

        boolean cemEnabled = SmoothAnimConfig.get().procedural.cemAnimation;
        int cemGen = CemContent.generation();
        // True only when the arm-yield flag is the sole difference and no attack, two-handed
        // weapon, yield or riding is involved. The current base is then retargeted in place, and
        // if retargetBaseArmYield returns false, the full replay below runs because disableArms
        // still differs.
        boolean armsOnly = disableArms != lastArmsDisabled
                && desired == lastState
                && !clipChanged
                && bcAttacking == lastBcAttacking
                && bcTwoHanded == lastBcTwoHanded
                && (!yieldToVanilla) == lastStateEnabled
                && ridingAnimated == lastRidingAnimated
                && cemEnabled == lastCemEnabled
                && cemGen == lastCemGen
                && !bcAttacking && !bcTwoHanded
                && !yieldToVanilla && !ridingAnimated;
        if (armsOnly && PlayerAnimManager.retargetBaseArmYield(player, disableArms)) {
            lastArmsDisabled = disableArms;
            return;
        }

        // Any difference in a tracked input forces a full replay; when nothing differs, the base
        // layer is left alone.
        if (desired != lastState
                || clipChanged
                || disableArms != lastArmsDisabled
                || bcAttacking != lastBcAttacking
                || bcTwoHanded != lastBcTwoHanded
                || (!yieldToVanilla) != lastStateEnabled
                || ridingAnimated != lastRidingAnimated
                || cemEnabled != lastCemEnabled
                || cemGen != lastCemGen) {


            boolean climbNow = desired == LocomotionState.CLIMB_MOVE;
            boolean climbBefore = lastState == LocomotionState.CLIMB_MOVE;
            // Moving from climb to climb uses zero fade, so clip changes while climbing snap
            // instead of blending.
            int effFade = (climbNow && climbBefore) ? 0 : fade;
            if (bcAttacking != lastBcAttacking) effFade = Math.min(effFade, BC_ATTACK_FADE);

            PlayContext ctx = resolvePlayContext(player, ridingAnimated, snapshot.ridingAnims,
                    yieldToVanilla, bcAttacking, bcTwoHanded, disableArms, resolvedClip);
            // Riding allows CEM whenever the rig has a "ride" clip; other environments need a
            // CEM base and either full coverage or a state covered by the bundled content.
            // A vanilla seat never allows CEM.
            boolean cemFull = CemContent.fullCoverage();
            boolean vanillaSeat = snapshot.ridingAnims != null && snapshot.ridingAnims.vanillaSeat();
            boolean allowCem = !vanillaSeat && ((env.usesCemBase(cemFull)
                            && (cemFull || bundledCovers(desired, snapshot)))
                    || (env == Environment.RIDING && CemContent.rig() != null && CemContent.rig().clip("ride") != null));
            applyPlayContext(player, ctx, effFade, allowCem);

            // All tracked values are stored together so the next tick compares against exactly
            // what was applied.
            lastState = desired;
            lastResolvedClip = resolvedClip;
            lastArmsDisabled = disableArms;
            lastRidingAnimated = ridingAnimated;
            lastBcAttacking = bcAttacking;
            lastBcTwoHanded = bcTwoHanded;
            lastStateEnabled = !yieldToVanilla;
            lastCemEnabled = cemEnabled;
            lastCemGen = cemGen;
        }
    }


    /**
     * Precedence is animated riding, then yield, then attacking, then two-handed or arm yield. On
     * a vanilla seat, any attack, two-handed weapon or arm yield clears the base entirely, while a
     * non-vanilla seat falls back to the arm-yield mask.
     */
    private static PlayContext resolvePlayContext(AbstractClientPlayer player,
                                                  boolean ridingAnimated,
                                                  RidingAnimations.RideAnims ridingAnims,
                                                  boolean yieldToVanilla,
                                                  boolean bcAttacking,
                                                  boolean bcTwoHanded,
                                                  boolean disableArms,
                                                  ResourceLocation resolvedClip) {
        if (ridingAnimated) {
            boolean vanillaSeat = ridingAnims != null && ridingAnims.vanillaSeat();
            if (vanillaSeat) {
                if (!bcAttacking && !bcTwoHanded && !disableArms) {
                    return PlayContext.masked(resolvedClip, RidingAnimations.BOAT_OVERLAY_MASK, false);
                }
                return PlayContext.clear();
            }
            if (!bcAttacking && !bcTwoHanded && !disableArms) {
                return PlayContext.fullBody(resolvedClip);
            }
            return PlayContext.masked(resolvedClip, armYieldMask(player), false);
        }
        if (yieldToVanilla) return PlayContext.clear();
        if (bcAttacking) {
            // While attacking, the clip is masked to body, legs, torso and head.
            return PlayContext.masked(resolvedClip, "body,legs,torso,head", false);
        }
        if (!bcTwoHanded && !disableArms) {
            return PlayContext.fullBody(resolvedClip);
        }
        return PlayContext.masked(resolvedClip, armYieldMask(player), false);
    }

    /** Mask for arm-yielding playback; leaves out the head when a mixin animation owns the arms. */
    private static String armYieldMask(AbstractClientPlayer player) {
        return MixinAnimCompat.ownsArms(player) ? "body,legs,torso" : "body,legs,torso,head";
    }

    /**
     * Whether the bundled CEM content covers this base-layer state: not while sneaking or
     * crawling, and not for walking back, long falls or slow falls.
     */
    private static boolean bundledCovers(LocomotionState desired, PlayerSnapshot snapshot) {
        return !snapshot.sneaking && !snapshot.crawling
                && desired != LocomotionState.WALK_BACK
                && desired != LocomotionState.FALLING_LONG
                && desired != LocomotionState.SLOW_FALLING;
    }

    /**
     * A null clip clears the base layer, a null mask plays full body, and anything else plays
     * masked on the BASE layer.
     */
    private static void applyPlayContext(AbstractClientPlayer player, PlayContext ctx, int fadeTicks, boolean allowCem) {
        if (ctx.clip() == null) {
            PlayerAnimManager.clearBase(player, fadeTicks);
        } else if (ctx.mask() == null) {
            PlayerAnimManager.playBase(player, ctx.clip(), fadeTicks, allowCem);
        } else {
            PlayerAnimManager.playMasked(player, PlayerAnimManager.Layer.BASE, ctx.clip(),
                    ctx.mask(), fadeTicks, ctx.positionFromBelow(), false, allowCem);
        }
    }

    /**
     * Returns null for states that are not basic moves or environments with no registered
     * movement, which makes the caller fall back to the state's own clip.
     */
    private static BasicMovement.Selection resolveBasicSelection(LocomotionState desired,
                                                                 Environment env,
                                                                 PlayerSnapshot snapshot) {
        if (!desired.isBasicMove()) return null;
        BasicMovement movement = BasicMovementRegistry.forEnvironment(env);
        return movement == null ? null : movement.select(snapshot);
    }

    /**
     * GROUND_MOVE is also enabled when CEM animation is on, RIDE_MOVE is always enabled, and
     * SPRINT_STOP never is, so it yields unless CEM drives the environment. The switch has no
     * default, so a new LocomotionState constant must be added here before the code compiles.
     */
    private static boolean isStateEnabled(LocomotionState s) {
        SmoothAnimConfig.Animations animCfg = SmoothAnimConfig.get().animations;
        return switch (s) {
            case GROUND_MOVE -> animCfg.groundMove || SmoothAnimConfig.get().procedural.cemAnimation;
            case SNEAK_IDLE, SNEAK_WALK -> animCfg.sneak;
            case JUMP_FIRST, JUMP_SECOND,
                 JUMP_SLOW_FIRST, JUMP_SLOW_SECOND -> animCfg.jump;
            case FALL_FIRST, FALL_SECOND, FALLING_LONG, SLOW_FALLING -> animCfg.fall;
            case BOUNCE_JUMP -> animCfg.bounce;
            case BOUNCE_FALL -> animCfg.bounce;
            case WATER_MOVE -> animCfg.swim;
            case ELYTRA_MOVE -> animCfg.elytra;
            case CLIMB_MOVE -> animCfg.climb;
            case RIDE_MOVE -> true;
            case CRAWL, CRAWL_IDLE -> animCfg.crawl;
            case WALK_BACK -> animCfg.walkBack;
            case STEP_DOWN_LEFT, STEP_DOWN_RIGHT -> animCfg.stepDown;

            case SPRINT_STOP -> false;
        };
    }
}
