package com.seldania.smoothplayeranimations.state;

import com.seldania.smoothplayeranimations.anim.BetterCombatCompat;
import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.anim.SittingPlusCompat;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.state.content.Anims;
import com.seldania.smoothplayeranimations.state.content.RidingAnimations;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player movement sample, refreshed once per game tick.
 *
 * <p>It keeps last positions, ground and airborne tick counters and a few latches between ticks,
 * so the derived flags stay stable instead of flickering on a single odd sample.</p>
 */
public final class PlayerSnapshot {

    // Thresholds & window sizes

    /** How many blocks below the feet to scan for a slime block when leaving the ground. */
    private static final int SLIME_SCAN_BLOCKS = 4;
    /** Max rise (blocks) from take-off to apex that still counts as a flat (no-jump) landing. */
    private static final double SLIME_FLAT_MAX_RISE = 2.0;
    /** Grace (ticks) after a passive slime bounce during which a landing on slime counts as
     * bounce contact. */
    private static final int BOUNCE_CONTACT_GRACE = 3;
    /** How many blocks below the feet to scan for ground when measuring a drop. */
    private static final int FALLING_SCAN_BLOCKS = 6;
    /** Minimum clear blocks below the player before {@link #reachedFallingHeight} is set. */
    private static final int FALLING_MIN_HEIGHT = 3;

    /** Horizontal per-tick distance (blocks/tick) above which a remote player counts as moving. */
    private static final float WALK_THRESHOLD = 0.018f;
    /** Normal jump velocity threshold used only for remote players (no local input). */
    private static final double REMOTE_JUMP_MIN_VELOCITY = 0.37;
    /** Entity-position speed ceiling for terrain slowdown: stuck/holding-still players must not
     * look "slowed". */
    private static final float IDLE_SPEED_MAX = 0.05f;
    /** Entity-position speed below this (while actually moving) means terrain is slowing the
     * player (soul sand, berry bushes, slow blocks/fluids). */
    public static final float NORMAL_WALK_SPEED = 0.17f;
    /** Entity-position speed at/above which the player counts as actually running. */
    public static final float RUN_SPEED = 0.24f;
    /**
     * recentMaxSpeed is the peak of the last 8 horizontal samples.
     */
    private static final int SPEED_WINDOW = 8;
    /** Ticks after leaving water, a bubble column or a climbable during which
     * {@link #recentlyLeftClingEnv} stays true. */
    private static final int CLING_EXIT_GRACE_TICKS = 4;
    /** Vertical velocity beyond which the descending flag is set or cleared. */
    private static final double DESCENT_EPS = 0.05;

    // Captured fields (public, grouped by source)

    // Coarse classification resolved this tick.
    public boolean onGround, onSlime, sneaking, sprinting,
            swimming,            // player.isSwimming()
            inWaterOrBubble,     // touching water or a bubble column
            recentlyLeftClingEnv, // water/bubble/climb, with a few ticks of grace after leaving
            submerged,           // eyes underwater
            climbing,// player.onClimbable()
            sleeping, sitting,
            crawling, slowFalling, isPassenger, flying, fallFlying, usingItem,
            bcAttacking,         // Better Combat attack in progress
            bcTwoHandedWeapon,   // main hand has a Better Combat two-handed hold pose
            bcOwnsArms;          // BC authors the upper-body arm layer this tick
    /** Vehicle animations for the current mount, or null when not riding. */
    public RidingAnimations.RideAnims ridingAnims;

    /** Boat paddling compatibility input, separate from the broad vehicle overlay. */
    public boolean boatPaddling;
    public int boatTurnDir;

    public double velocityY;
    public float fallDistance;

    public boolean moving, terrainSlowed, slowedMovement;
    public float moveLength, recentMaxSpeed;
    private final float[] speedWindow = new float[SPEED_WINDOW];
    private int speedWindowIdx;
    public int sprintBufferTicks;
    public boolean jumpFootLeft;
    private boolean hadJump;
    private boolean groundSprinting;
    /** Jump key state for the local player; reconstructed from take-off velocity for remote
     *  players. */
    public boolean jumpKeyHeld;
    public boolean leftFootLead, steppedOffThisAir, bounceContact;
    /** Airborne after leaving slime: a flat hop, or a passive bounce. */
    public boolean slimeFlatGround, passiveBounce;
    public boolean reachedFallingHeight;
    public int airTimeTicks;

    private int groundTicks;
    public boolean slowJumpLatched, jumpedThisAir;
    public boolean descending;
    public int descentTicks;

    public boolean running, movingBackward;

    private double lastX, lastZ, lastY;
    private boolean hasLastPos, lastOnGround = true;
    private boolean fallingHeightLatched;
    private boolean fallingHeightChecked;
    private boolean slimeGroundLatched;
    private boolean slimeBounceLatched;
    private int sincePassiveBounce = 999;
    private final AirborneHeight airborneHeight = new AirborneHeight();
    private int airborneTicks;
    private int leftClingTicks;
    /**
     * Being airborne for fewer than this many ticks still counts as grounded, unless vertical
     * motion is clear.
     */
    private static final int AIRBORNE_JUMP_UNLOCK_TICKS = 2;

    // Update

    /** Refreshes the shared per-player implicit state for one game tick. */
    public void update(AbstractClientPlayer player) {
        Vec3 pos = entityPos(player);
        boolean isLocal = player instanceof LocalPlayer;
        // Local players report real velocity. Remote velocity is the position delta, and it is 0
        // on the first sample since there is no previous position.
        double effVelY = isLocal ? player.m_20184_().f_82480_ : (hasLastPos ? pos.f_82480_ - lastY : 0);
        float dx = (float) (hasLastPos ? pos.f_82479_ - lastX : 0), dz = (float) (hasLastPos ? pos.f_82481_ - lastZ : 0);

        // Airborne ticks bridge brief false gaps (ledges, step transitions) so precision jumps
        // don't flicker jump→fall→land. Clear vertical motion skips the grace.
        boolean rawOnGround = player.m_20096_();
        if (rawOnGround) airborneTicks = 0; else airborneTicks++;
        boolean clearlyVertical = Math.abs(effVelY) > 0.12;
        // Example: on the first airborne tick with |velY| ≤ 0.12 the player is still on ground; on
        // the second tick they are not. A real jump exceeds 0.12 and skips this grace at once.
        onGround = rawOnGround || (airborneTicks < AIRBORNE_JUMP_UNLOCK_TICKS && !clearlyVertical);
        onSlime = onGround && isSupportingSlime(player);
        airTimeTicks = airborneTicks;

        sneaking = player.m_6047_(); sprinting = player.m_20142_(); swimming = player.m_6069_();
        inWaterOrBubble = player.m_20069_();
        submerged = player.m_5842_();
        climbing = player.m_6147_();
        boolean inClingEnv = inWaterOrBubble || climbing;
        if (inClingEnv) leftClingTicks = 0; else leftClingTicks++;
        // True while inside the environment (counter 0) and for 4 ticks after leaving it.
        recentlyLeftClingEnv = leftClingTicks <= CLING_EXIT_GRACE_TICKS;
        crawling = player.m_20143_(); sleeping = player.m_5803_();
        sitting = SittingPlusCompat.isSitting(player);
        slowFalling = player.m_21023_(MobEffects.f_19591_);
        isPassenger = player.m_20159_();
        ridingAnims = isPassenger
                ? RidingAnimations.forVehicle(player.m_20202_(), player)
                : null;
        flying = player.m_150110_().f_35935_; fallFlying = player.m_21255_(); usingItem = player.m_6117_();
        bcAttacking = BetterCombatCompat.isBcAttacking(player);
        bcTwoHandedWeapon = BetterCombatCompat.mainHandHasTwoHandedHoldPose(player);
        bcOwnsArms = bcAttacking || bcTwoHandedWeapon;
        velocityY = effVelY;
        fallDistance = player.f_19789_;

        RidingAnimations.PaddleStroke paddles = RidingAnimations.paddles(player.m_20202_());
        boatPaddling = paddles.any();
        boatTurnDir = paddles.turnDir();

        moveLength = (float) Math.sqrt(dx * dx + dz * dz);
        speedWindow[speedWindowIdx] = moveLength;
        // Ring buffer: each sample overwrites the oldest of the 8 slots.
        speedWindowIdx = (speedWindowIdx + 1) % SPEED_WINDOW;
        float mx = 0f;
        for (float v : speedWindow) if (v > mx) mx = v;
        recentMaxSpeed = mx;
        if (isLocal) {
            LocalPlayer local = (LocalPlayer) player;
            float fwd = local.f_108618_.f_108567_, side = local.f_108618_.f_108566_;
            // Local movement comes from input, so walking into a wall still counts as moving.
            moving = fwd * fwd + side * side > 1.0E-4f;
            jumpKeyHeld = local.f_108618_.f_108572_;
        } else {
            moving = moveLength > WALK_THRESHOLD;
            // Remote players do not expose their input, so the jump key is reconstructed from a
            // realistic jump take-off on the tick the avatar leaves the ground.
            jumpKeyHeld = !onGround && lastOnGround && velocityY >= REMOTE_JUMP_MIN_VELOCITY;
        }

        // A sampled speed inside the "normal walking pace" band while actually moving means
        // something is slowing the player below vanilla — treat as terrain slowdown (soul sand,
        // berry bushes, slow blocks/fluids). recentMaxSpeed (not the instantaneous speed) so the
        // dip-and-recover through soul sand doesn't flip-flop the flag; the idle ceiling
        // (recentMaxSpeed > IDLE_SPEED_MAX) keeps stuck/holding-still players out entirely.
        boolean inSlowBand = recentMaxSpeed > IDLE_SPEED_MAX && recentMaxSpeed < NORMAL_WALK_SPEED;
        // Remote `moving` already follows from the band, because its lower bound 0.05 is above
        // WALK_THRESHOLD.
        terrainSlowed = inSlowBand && (!isLocal || moving);

        // Bounded to 0..8. From zero, three ticks of sprinting while moving are needed before
        // `running` can turn true, and it decays one tick at a time.
        if (sprinting && moving) sprintBufferTicks = Math.min(sprintBufferTicks + 1, 8);
        else sprintBufferTicks = Math.max(sprintBufferTicks - 1, 0);
        boolean fastEnough = recentMaxSpeed >= RUN_SPEED;
        running = fastEnough && sprintBufferTicks > 2;

        slowedMovement = usingItem || terrainSlowed;

        float yawRad = (float) Math.toRadians(player.m_146908_());
        float fx = -(float) Math.sin(yawRad), fz = (float) Math.cos(yawRad);
        float dot = dx * fx + dz * fz;
        // Backward means the motion points more than about 107° from facing, since the dot product
        // is below -0.3 of the speed.
        movingBackward = moving && dot < -0.3 * moveLength;

        float limbPos = player.f_267362_.m_267756_();
        leftFootLead = Math.sin(limbPos * 0.6662f) >= 0;

        // Capture sprint state while grounded so sprint flags reported in the air can't promote a
        // slow jump into a sprint jump.
        if (onGround) groundSprinting = sprinting;

        boolean justJumped = !onGround && lastOnGround && velocityY > 0;
        if (justJumped) {
            jumpedThisAir = true;
            // Uses the sprint state captured on the ground, not the in-air flag.
            slowJumpLatched = !groundSprinting || slowedMovement;
            // Quick consecutive jumps alternate feet; otherwise the jump starts from the foot
            // opposite the current lead.
            if (hadJump && groundTicks <= 4) jumpFootLeft = !jumpFootLeft;
            else jumpFootLeft = !leftFootLead;
            hadJump = true;
        }
        if (onGround) {
            slowJumpLatched = false; jumpedThisAir = false; groundTicks++;
        } else groundTicks = 0;

        if (onGround) { descending = false; descentTicks = 0; }
        else {
            // Hysteresis: velocity within ±0.05 keeps the previous flag, so the apex doesn't
            // flicker.
            if (velocityY < -DESCENT_EPS) descending = true;
            else if (velocityY > DESCENT_EPS) descending = false;
            descentTicks = descending ? descentTicks + 1 : 0;
        }

        boolean justLeftGround = !onGround && lastOnGround;
        // Slime latches are only taken when bounce animations are enabled and the jump key isn't
        // held, so a deliberate jump off slime isn't shown as a passive bounce.
        if (justLeftGround) {
            airborneHeight.liftoff(pos.f_82480_);
            boolean bounceEnabled = SmoothAnimConfig.get().animations.bounce;
            if (bounceEnabled && !jumpKeyHeld) {
                // Latch a bounce right away when the launch velocity exceeds what a flat hop
                // reaches; otherwise it stays flat unless the peak rise says otherwise.
                boolean slimeBelow = scanSlimeBelow(player, pos);
                slimeGroundLatched = slimeBelow;
                // About 0.566 blocks/tick. A faster launch off slime is latched as a bounce
                // immediately.
                double launchForFlatMax = Math.sqrt(0.32);
                slimeBounceLatched = slimeBelow && effVelY > launchForFlatMax;
            } else {
                slimeGroundLatched = false;
                slimeBounceLatched = false;
            }
        }
        // Landing, flying, water/a bubble column or a climbable ends the slime latch.
        boolean slimeSituationOver = onGround || flying
                || inWaterOrBubble
                || climbing;
        if (slimeSituationOver) { slimeGroundLatched = false; slimeBounceLatched = false; }

        if (onGround) {
            airborneHeight.land(); fallingHeightLatched = false; fallingHeightChecked = false;
        } else {
            airborneHeight.update(pos.f_82480_);
            // Check the drop height once, after the descent has lasted as long as the first fall clip.
            int fallClipEnd = PlayerAnimManager.animationEndTick(Anims.FALL_FIRST, 20);
            // Runs at most once per airborne stretch; landing clears the checked flag.
            if (!fallingHeightChecked && descending && descentTicks >= fallClipEnd) {
                // Count clear blocks below until the first solid one; a failed scan counts as a
                // full drop. Only a real FALLING_MIN_HEIGHT+ drop clears the threshold.
                int clear = 0;
                try {
                    for (int d = 1; d <= FALLING_SCAN_BLOCKS; d++) {
                        BlockPos bp = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ - d, pos.f_82481_);
                        if (entityWorld(player).m_8055_(bp).m_60796_(entityWorld(player), bp)) break;
                        clear = d;
                    }
                } catch (Throwable ignored) { clear = FALLING_SCAN_BLOCKS; }
                fallingHeightLatched = clear >= FALLING_MIN_HEIGHT;
                fallingHeightChecked = true;
            }
        }

        // A flat-latched takeoff that rises past the flat limit is promoted to a bounce.
        if (slimeGroundLatched && !slimeBounceLatched
                && airborneHeight.peakRise() > SLIME_FLAT_MAX_RISE) {
            slimeBounceLatched = true;
        }

        // Passive/flat is decided only while truly airborne, so an instant landing on the same tick
        // as takeoff cannot strand the flat-ground latch as passive bounce.
        boolean onSlimeAir = !onGround && slimeGroundLatched;
        slimeFlatGround = onSlimeAir && !slimeBounceLatched;
        passiveBounce = onSlimeAir && slimeBounceLatched;
        // sincePassiveBounce starts at 999, so no grace applies before the first bounce.
        boolean recentlyBouncing = sincePassiveBounce <= BOUNCE_CONTACT_GRACE;
        bounceContact = onGround && onSlime && recentlyBouncing;
        // Updated after bounceContact, so landing right after a bounce sees a count of 1, within
        // the 3-tick grace.
        sincePassiveBounce = passiveBounce ? 0 : sincePassiveBounce + 1;
        reachedFallingHeight = fallingHeightLatched;

        // Walking off a ledge: airborne, no take-off this air time, and not rising.
        steppedOffThisAir = !onGround && !jumpedThisAir && velocityY <= 0;

        lastX = pos.f_82479_; lastZ = pos.f_82481_; lastY = pos.f_82480_;
        // Stores the smoothed ground flag, so take-off checks next tick fire on smoothed
        // transitions.
        hasLastPos = true; lastOnGround = onGround;
    }

    /** True when the block under the player's feet is a slime block. */
    private static boolean isSupportingSlime(AbstractClientPlayer player) {
        try { return entityWorld(player).m_8055_(player.m_20097_()).m_60713_(Blocks.f_50374_); }
        catch (Throwable ignored) { return false; }
    }

    /** Scans the blocks just below the feet for a slime block supporting a fresh takeoff. */
    private static boolean scanSlimeBelow(AbstractClientPlayer player, Vec3 pos) {
        try {
            for (int d = 0; d <= SLIME_SCAN_BLOCKS; d++) {
                // Starts 0.2 below the feet so a slime block directly underfoot is found even at
                // its top edge.
                BlockPos bp = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ - 0.2 - d, pos.f_82481_);
                if (entityWorld(player).m_8055_(bp).m_60713_(Blocks.f_50374_)) return true;
            }
            return false;
        } catch (Throwable ignored) { return false; }
    }

    private static Vec3 entityPos(AbstractClientPlayer player) { return player.m_20182_(); }

    private static Level entityWorld(AbstractClientPlayer player) { return player.m_9236_(); }

}
