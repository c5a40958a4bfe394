/*
 * Decides, once per update, what drives one player's upper-body animation, and starts or stops the
 * matching upper-layer playback through PlayerAnimManager. tick runs a fixed chain of handlers.
 * The first handler that returns a non-null UpperBodyMode wins, and the rest are skipped for that
 * update. All handlers share the fields that record what we are playing now (pose id, mirror,
 * off-hand layer, weHoldUpper, miningAnimActive), and compare against them so a pose is only
 * restarted when it changes. Swap, release and crossbow-shot detection compare the current hands
 * against what the previous call saved, so the calls for one player are expected to arrive in
 * sequence.
 */
package com.seldania.smoothplayeranimations.state;

import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.anim.AnimSpec;
import com.seldania.smoothplayeranimations.anim.BoneGroups;
import com.seldania.smoothplayeranimations.anim.CarryOnCompat;
import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.state.content.ItemAnimationRules;
import com.seldania.smoothplayeranimations.state.content.ToolAnimations;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.UseAnim;

/**
 * State machine for why this one player's upper body is animating right now. Priority (highest
 * first): CarryOn, attack/tool swing, projectile release, item use, charged crossbow, hand swap,
 * item hold rules, map hold, then an external arm controller or idle (FREE).
 * <p>
 * Release animations play once for a fixed number of ticks; held actions keep playing while they
 * are refreshed. Swing/release detection is edge-based on {@code swinging} and the charge counter.
 */
public final class ActionController {
    // Ticks a held pose survives after its trigger stops refreshing it.
    private static final int HOLD_EXPIRY_TICKS = 8;

    /**
     * Marker id stored in currentUseAnim so handleCarryOn can tell that its carry pose is the one
     * running; the pose itself is started with playCarryOnHold.
     */
    private static final ResourceLocation CARRY_ON_HOLD = SmoothAnim.id("carryon_hold");
    /**
     * Marker id stored in currentUseAnim while the swap animation runs, so handleSwapHands starts
     * it only once per swap.
     */
    private static final ResourceLocation SWAP_HANDS = SmoothAnim.id("swap_hands");
    /**
     * Fixed-rate additive swing depth passed to the attack animation, independent of attack speed.
     */
    private static final float TOOL_SWING_ATTACK_TICKS = 1.5F;

    /**
     * Held pose for each active use-action; EAT and DRINK share one animation. The key set also
     * decides, in handleToolSwing, whether a main-hand use counts as a charge use rather than a
     * tool action. An action with no entry yields null, which playHoldIfAvailableElse turns into a
     * release plus FREE.
     */
    private static final Map<UseAnim, ResourceLocation> USE_ANIMATIONS = new EnumMap<>(UseAnim.class);

    static {
        USE_ANIMATIONS.put(UseAnim.BOW, SmoothAnim.id("use_bow"));
        USE_ANIMATIONS.put(UseAnim.BLOCK, SmoothAnim.id("use_shield"));
        USE_ANIMATIONS.put(UseAnim.CROSSBOW, SmoothAnim.id("use_crossbow"));
        USE_ANIMATIONS.put(UseAnim.SPEAR, SmoothAnim.id("use_trident_throw"));
        USE_ANIMATIONS.put(UseAnim.SPYGLASS, SmoothAnim.id("use_spyglass"));
        USE_ANIMATIONS.put(UseAnim.TOOT_HORN, SmoothAnim.id("toot_horn"));
        USE_ANIMATIONS.put(UseAnim.EAT, SmoothAnim.id("eating"));
        USE_ANIMATIONS.put(UseAnim.DRINK, SmoothAnim.id("eating"));
        USE_ANIMATIONS.put(UseAnim.BRUSH, SmoothAnim.id("brush"));
    }

    // One-shot release animations per use-action.
    private static final Map<UseAnim, ResourceLocation> RELEASE_ANIMATIONS = new EnumMap<>(UseAnim.class);
    /**
     * Kept apart from RELEASE_ANIMATIONS because a crossbow shot is detected from the charged
     * state dropping, not from a use ending.
     */
    private static final ResourceLocation RELEASE_CROSSBOW = SmoothAnim.id("release_crossbow");
    static {
        // Only BOW and SPEAR have an end-of-use release pose; any other action maps to null, so
        // ending it plays nothing.
        RELEASE_ANIMATIONS.put(UseAnim.BOW, SmoothAnim.id("release_bow"));
        RELEASE_ANIMATIONS.put(UseAnim.SPEAR, SmoothAnim.id("release_trident"));
    }

    // Built-in lantern hold animations.
    private static final ResourceLocation HOLD_LANTERN = SmoothAnim.id("hold_lantern");
    /**
     * Played with mirror false when both hands carry a built-in lantern hold.
     */
    private static final ResourceLocation HOLD_LANTERN_BOTH = SmoothAnim.id("hold_lantern_both");
    /**
     * handleProjectileRelease sets this when a release starts and returns OURS on that call. It
     * counts down on each later call (6 to 5 … 1 to 0, still OURS), so the pose owns the arms for
     * 7 calls in total before detection resumes.
     */
    private static final int RELEASE_PLAY_TICKS = 6;

    /**
     * Reset to HOLD_EXPIRY_TICKS by every hold refresh; releaseIfExpired counts it down and clears
     * our playback only after it reaches zero.
     */
    private int holdTicks;

    /**
     * Set whenever we start any upper playback; cleared only by clearUpperPlayback and the swing
     * teardown in handleToolSwing. clearUpperPlayback reads it to decide whether
     * PlayerAnimManager.clearUpper is needed.
     */
    private boolean weHoldUpper;
    /**
     * Id of the pose we last started (hold, use, release, swing, carry or swap); null when nothing
     * is ours. If none of tick's handlers claims a non-null value, it is cleared before the final
     * yield step.
     */
    private ResourceLocation currentUseAnim;
    /**
     * Mirror the current pose was started with; a change of hand flips it and forces a replay.
     */
    private boolean currentUseMirror;
    // Off-hand hold layered on currentUseAnim by a dual hold; null = none.
    private ResourceLocation currentOffHoldAnim;
    /**
     * Paired with currentOffHoldAnim. Single-layer handlers treat a non-null off-hand hold as a
     * mismatch and replay over it.
     */
    private boolean currentOffHoldMirror;
    /**
     * True only while handleToolSwing's additive swing plays; a swing and a hold with the same id
     * are told apart by this flag.
     */
    private boolean miningAnimActive;
    /**
     * Use action seen on the previous call; handleProjectileRelease reads it before
     * updateChargeTracking overwrites it.
     */
    private UseAnim lastUseAction;
    private InteractionHand lastUseHand;
    /**
     * Consecutive calls the same action and hand have been in use: 1 on the first call, 2 on the
     * next, reset to 1 on a change of action or hand, 0 when no use.
     */
    private int chargeTicks;
    /**
     * Previous call's charged flags and hand stacks, passed to ActionLogic.crossbowFired to detect
     * a shot.
     */
    private boolean lastMainCrossbowCharged;
    private boolean lastOffhandCrossbowCharged;
    private ItemStack lastMainCrossbowStack = ItemStack.f_41583_;
    private ItemStack lastOffhandCrossbowStack = ItemStack.f_41583_;
    /**
     * Calls left in the running release pose; 0 means no release is playing.
     */
    private int releaseTicksLeft;
    /**
     * Use-action of the running release, re-checked against its config toggle on each countdown
     * step.
     */
    private UseAnim releaseAction;
    /**
     * Hand stacks saved by noteHandSwap; each is replaced only when the hand no longer matches it
     * under ItemStack.m_41728_.
     */
    private ItemStack prevMainHand = ItemStack.f_41583_;
    private ItemStack prevOffHand = ItemStack.f_41583_;
    /**
     * Set to 7 on a detected swap; handleSwapHands returns OURS for 6 calls (7 to 1), then clears
     * on the call that reaches 0. It only counts down on calls where no higher-priority handler
     * claimed the arms.
     */
    private int swapTicks;

    /** Stop an in-progress use/hold/mining swing and return the arms to idle. */
    private void clearUpperPlayback(AbstractClientPlayer player, int fade) {
        // clearUpper is only called when something of ours may be playing, so a clear from idle
        // leaves other layer users alone.
        if (weHoldUpper || miningAnimActive || currentUseAnim != null) {
            PlayerAnimManager.clearUpper(player, fade);
        }
        weHoldUpper = false;
        miningAnimActive = false;
        currentUseAnim = null;
        currentUseMirror = false;
        // The release countdown and hold expiry are zeroed too, so neither acts later on a pose
        // that is already gone.
        forgetOffHold();
        holdTicks = 0;
        releaseTicksLeft = 0;
        releaseAction = null;
    }

    // Forget tracked item use, charge and hand-swap state.
    private void resetActionObservation() {
        // After this, the next call compares against f_41583_ stacks and false charged flags, so
        // no edge from before the reset is carried forward.
        lastUseAction = null;
        lastUseHand = null;
        chargeTicks = 0;
        lastMainCrossbowCharged = false;
        lastOffhandCrossbowCharged = false;
        lastMainCrossbowStack = ItemStack.f_41583_;
        lastOffhandCrossbowStack = ItemStack.f_41583_;
        prevMainHand = ItemStack.f_41583_;
        prevOffHand = ItemStack.f_41583_;
        swapTicks = 0;
    }

    /**
     * Called whenever a single-layer pose replaces a dual hold, so the dual-hold match in
     * handleHoldRule cannot succeed on stale data.
     */
    private void forgetOffHold() {
        currentOffHoldAnim = null;
        currentOffHoldMirror = false;
    }

    /** Forget any held state for the arms that are about to be redirected elsewhere. */
    public void forceRelease(AbstractClientPlayer player) {
        // Uses a fixed fade of 2 rather than the configured smoothness.
        forceRelease(player, 2);
    }

    /** Same as {@link #forceRelease(AbstractClientPlayer)}, with an explicit fade. */
    public void forceRelease(AbstractClientPlayer player, int fade) {
        // Playback is cleared first, then the observation memory, so a pending swap, release or
        // charge edge from before cannot fire afterwards.
        clearUpperPlayback(player, fade);
        resetActionObservation();
    }

    /**
     * Reads the config on every call, so a changed smoothness applies from the next update.
     */
    private static int actionFade() {
        return SmoothAnimConfig.get().general.smoothness;
    }

    private UpperBodyMode handleProjectileRelease(AbstractClientPlayer player) {
        ItemStack mainStack = player.m_21205_();
        ItemStack offhandStack = player.m_21206_();
        boolean mainChargedNow = isCrossbowCharged(mainStack);
        boolean offhandChargedNow = isCrossbowCharged(offhandStack);
        // A release in progress keeps the arms until its countdown ends. If its toggle was turned
        // off meanwhile, it is cleared and detection runs again on this same call.
        if (releaseTicksLeft > 0) {
            if (releaseAction == null || !useActionEnabled(releaseAction)) {
                clearUpperPlayback(player, actionFade());
            } else {
                releaseTicksLeft--;
                // Tracking continues during the release so the charge counter and crossbow flags
                // are current once the countdown ends.
                updateChargeTracking(player, mainStack, offhandStack, mainChargedNow,
                        offhandChargedNow);
                return UpperBodyMode.OURS;
            }
        }
        ResourceLocation releaseAnim = null;
        UseAnim detectedReleaseAction = null;
        boolean releaseMirror = false;
        // Captured before updateChargeTracking overwrites the fields below, so a release is judged
        // from the use seen on the previous call.
        UseAnim releasingAction = lastUseAction;
        InteractionHand releasingHand = lastUseHand;
        int releasingChargeTicks = chargeTicks;
        boolean mainCrossbowFired = ActionLogic.crossbowFired(lastMainCrossbowCharged, mainChargedNow,
                lastMainCrossbowStack, mainStack, mainStack.m_41720_() instanceof CrossbowItem);
        boolean offhandCrossbowFired = ActionLogic.crossbowFired(lastOffhandCrossbowCharged, offhandChargedNow,
                lastOffhandCrossbowStack, offhandStack, offhandStack.m_41720_() instanceof CrossbowItem);
        // A crossbow shot takes precedence over a bow or trident release; if both hands fired, the
        // main hand sets the mirror.
        if ((mainCrossbowFired || offhandCrossbowFired) && useActionEnabled(UseAnim.CROSSBOW)
                && PlayerAnimManager.getAnimation(RELEASE_CROSSBOW) != null) {
            releaseAnim = RELEASE_CROSSBOW;
            detectedReleaseAction = UseAnim.CROSSBOW;
            InteractionHand hand = mainCrossbowFired ? InteractionHand.MAIN_HAND
                    : InteractionHand.OFF_HAND;
            releaseMirror = PlayerAnimManager.mirrorForHand(player, hand);
        }
        ResourceLocation wanted = releasingAction == null ? null : RELEASE_ANIMATIONS.get(releasingAction);
        // A bow or trident release needs the use to have ended on this call (m_6117_ false) after
        // lasting at least ActionLogic.minimumReleaseTicks calls. For example, a bow used for 12
        // calls arrives here with releasingChargeTicks = 12.
        if (releaseAnim == null && !player.m_6117_() && wanted != null
                && releasingChargeTicks >= ActionLogic.minimumReleaseTicks(releasingAction == UseAnim.BOW)
                && useActionEnabled(releasingAction) && PlayerAnimManager.getAnimation(wanted) != null) {
            releaseAnim = wanted;
            detectedReleaseAction = releasingAction;
            releaseMirror = PlayerAnimManager.mirrorForHand(player, releasingHand);
        }
        updateChargeTracking(player, mainStack, offhandStack, mainChargedNow, offhandChargedNow);
        if (releaseAnim != null) {
            // Released poses always start with a fade of 2, unlike holds, which use actionFade.
            PlayerAnimManager.play(player, AnimSpec.on(releaseAnim, PlayerAnimManager.Layer.UPPER),
                    2, releaseMirror);
            currentUseAnim = releaseAnim;
            currentUseMirror = releaseMirror;
            forgetOffHold();
            weHoldUpper = true;
            releaseTicksLeft = RELEASE_PLAY_TICKS;
            releaseAction = detectedReleaseAction;
            return UpperBodyMode.OURS;
        }
        return null;
    }

    private void updateChargeTracking(AbstractClientPlayer player, ItemStack mainStack,
            ItemStack offhandStack, boolean mainCharged, boolean offhandCharged) {
        // While m_6117_ is true the counter grows for the same action and hand; any change
        // restarts it at 1.
        if (player.m_6117_()) {
            UseAnim action = player.m_21211_().m_41780_();
            InteractionHand hand = player.m_7655_();
            if (action == lastUseAction && hand == lastUseHand) {
                chargeTicks++;
            } else {
                lastUseAction = action;
                lastUseHand = hand;
                chargeTicks = 1;
            }
        } else {
            lastUseAction = null;
            lastUseHand = null;
            chargeTicks = 0;
        }
        // Saved for the next call's crossbowFired comparison.
        lastMainCrossbowCharged = mainCharged;
        lastOffhandCrossbowCharged = offhandCharged;
        lastMainCrossbowStack = mainStack;
        lastOffhandCrossbowStack = offhandStack;
    }

    private static boolean isCrossbowCharged(ItemStack stack) {
        // Non-crossbow stacks report false, so CrossbowItem.m_40932_ only ever sees crossbows.
        if (!(stack.m_41720_() instanceof CrossbowItem)) {
            return false;
        }
        return CrossbowItem.m_40932_(stack);
    }

    /** Decide the upper-body mode for this player for this update. */
    public UpperBodyMode tick(AbstractClientPlayer player, PlayerSnapshot snapshot) {
        // Runs before every handler, so the saved hand stacks update each call even when CarryOn
        // or a swing claims the arms.
        noteHandSwap(player);
        UpperBodyMode mode;
        // Priority order; each handler returns null to pass control to the next.
        if ((mode = handleCarryOn(player)) != null) return mode;
        if ((mode = handleToolSwing(player, snapshot)) != null) return mode;
        if ((mode = handleProjectileRelease(player)) != null) return mode;
        if ((mode = handleItemUse(player)) != null) return mode;
        if ((mode = handleCrossbowReady(player)) != null) return mode;
        if ((mode = handleSwapHands(player)) != null) return mode;
        if ((mode = handleHoldRule(player, snapshot)) != null) return mode;
        if ((mode = handleMapHold(player)) != null) return mode;
        // Any pose from an earlier tick that no handler above claimed is cut here at once, so the
        // final yield step starts from a cleared upper layer.
        if (currentUseAnim != null) {
            releaseIfHolding(player);
        }
        return handleUniversalYield(player, snapshot);
    }

    // Play the held {@code anim} when enabled and available; otherwise release our playback and
    // return {@code noAnimFallback} if enabled, YIELD if disabled.
    private UpperBodyMode playHoldIfAvailableElse(AbstractClientPlayer player, ResourceLocation anim,
            boolean mirror, boolean enabled, UpperBodyMode noAnimFallback) {
        // Three exits. A disabled rule gives YIELD. An enabled rule with no id, or an unregistered
        // one, gives noAnimFallback. In both cases any pose of ours is cleared first.
        if (!enabled || anim == null || PlayerAnimManager.getAnimation(anim) == null) {
            releaseIfHolding(player);
            return enabled ? noAnimFallback : UpperBodyMode.YIELD;
        }
        // Replays only when the id or mirror changed or a dual hold is layered on top; otherwise
        // it just refreshes the expiry below.
        if (!anim.equals(currentUseAnim) || mirror != currentUseMirror || currentOffHoldAnim != null) {
            PlayerAnimManager.play(player, AnimSpec.on(anim, PlayerAnimManager.Layer.UPPER),
                    actionFade(), mirror);
            currentUseAnim = anim;
            currentUseMirror = mirror;
            forgetOffHold();
            weHoldUpper = true;
        }
        holdTicks = HOLD_EXPIRY_TICKS;
        return UpperBodyMode.OURS;
    }

    /**
     * CarryOn: play the carry pose while carrying, or leave the arms FREE when no pose is wanted.
     */
    private UpperBodyMode handleCarryOn(AbstractClientPlayer player) {
        // Returning null when not carrying lets the rest of the chain decide.
        if (!CarryOnCompat.isCarrying(player)) return null;
        // Carrying without a pose leaves the arms FREE and clears only the carry pose; any other
        // pose of ours is left in place.
        if (!CarryOnCompat.shouldPose(player)) {
            if (CARRY_ON_HOLD.equals(currentUseAnim)) {
                releaseIfHolding(player);
            }
            return UpperBodyMode.FREE;
        }
        // miningAnimActive is dropped because the carry pose replaces any running swing.
        if (!CARRY_ON_HOLD.equals(currentUseAnim) || currentOffHoldAnim != null) {
            PlayerAnimManager.playCarryOnHold(player, actionFade());
            currentUseAnim = CARRY_ON_HOLD;
            currentUseMirror = false;
            forgetOffHold();
            weHoldUpper = true;
            miningAnimActive = false;
        }
        holdTicks = HOLD_EXPIRY_TICKS;
        return UpperBodyMode.OURS;
    }

    private void noteHandSwap(AbstractClientPlayer player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        // A swap means each previous stack now sits in the other hand, the two previous stacks
        // differed (so two equal stacks never count), and at least one of them was not m_41619_.
        // Example: sword in main and torch in off on one call, torch in main and sword in off on
        // the next.
        boolean swapped = ItemStack.m_41728_(prevMainHand, off)
                && ItemStack.m_41728_(prevOffHand, main)
                && !ItemStack.m_41728_(prevMainHand, prevOffHand)
                && (!prevMainHand.m_41619_() || !prevOffHand.m_41619_());
        // A swap seen while m_6117_ is true starts no animation.
        if (swapped && SmoothAnimConfig.get().animations.swapHands && !player.m_6117_()) {
            swapTicks = 7;
        }
        // The saved stack changes only on a mismatch, so it is not replaced on every call.
        if (!ItemStack.m_41728_(prevMainHand, main)) prevMainHand = main.m_41777_();
        if (!ItemStack.m_41728_(prevOffHand, off)) prevOffHand = off.m_41777_();
    }

    private UpperBodyMode handleSwapHands(AbstractClientPlayer player) {
        // Turning the toggle off also drops a pending countdown, so re-enabling it cannot replay
        // an old swap.
        if (!SmoothAnimConfig.get().animations.swapHands) {
            swapTicks = 0;
            return null;
        }
        if (swapTicks <= 0) return null;
        if (!SWAP_HANDS.equals(currentUseAnim)) {
            PlayerAnimManager.playSwapHands(player, 2);
            currentUseAnim = SWAP_HANDS;
            currentUseMirror = false;
            forgetOffHold();
            weHoldUpper = true;
            miningAnimActive = false;
        }
        // Trace from 7: calls 1 to 6 leave 6 … 1 and return OURS; the seventh reaches 0, clears
        // and returns null so lower handlers run on the same call.
        swapTicks--;
        if (swapTicks > 0) return UpperBodyMode.OURS;
        clearUpperPlayback(player, 2);
        return null;
    }

    /**
     * Attack/mining swing resolution. Mirror follows the actually-swung hand. Disabled tools are
     * left to the vanilla swing.
     */
    private UpperBodyMode handleToolSwing(AbstractClientPlayer player, PlayerSnapshot snapshot) {
        boolean swinging = player.f_20911_;
        // Off hand only while swinging and f_20912_ is OFF_HAND; every other case resolves to the
        // main hand.
        InteractionHand swingHand = swinging && player.f_20912_ == InteractionHand.OFF_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        boolean swingMirror = PlayerAnimManager.mirrorForHand(player, swingHand);

        // A use whose action has a held pose in USE_ANIMATIONS is left to handleItemUse and does
        // not drive the tool swing.
        boolean rightClickIsChargeUse = player.m_6117_()
                && USE_ANIMATIONS.containsKey(player.m_21211_().m_41780_());
        // A main-hand use without such a pose counts as the tool acting, like a swing.
        boolean usingMainHand = player.m_6117_() && player.m_7655_() == InteractionHand.MAIN_HAND
                && !rightClickIsChargeUse;

        ToolAnimations.ResolvedSwing swing = ToolAnimations.resolveSwing(
                swingHand == InteractionHand.OFF_HAND ? player.m_21206_() : player.m_21205_());
        AnimSpec swingSpec = swing.spec();
        ResourceLocation ourSwing = swing.animation();
        boolean catEnabled = swing.enabled();
        // An own swing needs an animation id, an enabled category, and a registered animation;
        // failing any one of these falls back below.
        boolean haveOwnSwing = ourSwing != null && catEnabled
                && PlayerAnimManager.getAnimation(ourSwing) != null;

        // Begin the swing as soon as vanilla starts it.
        boolean toolActing = swinging || usingMainHand;
        boolean yieldSwingToBC = snapshot.bcOwnsArms;
        if (toolActing && haveOwnSwing && !yieldSwingToBC) {
            // Restarted only when no swing of ours runs, or when the swing id or hand mirror
            // changed; otherwise the running swing keeps the arms.
            if (!miningAnimActive || !ourSwing.equals(currentUseAnim)
                    || swingMirror != currentUseMirror) {
                // Swings on the UPPER layer are limited to the arm bones; other layers pass null
                // for no override.
                Set<String> armsOverride = swingSpec.layer() == PlayerAnimManager.Layer.UPPER
                        ? BoneGroups.ARMS : null;
                PlayerAnimManager.playAdditiveAttack(player, swingSpec.layer(), ourSwing,
                        TOOL_SWING_ATTACK_TICKS, armsOverride, swingMirror);
                miningAnimActive = true;
                weHoldUpper = true;
                currentUseAnim = ourSwing;
                currentUseMirror = swingMirror;
                forgetOffHold();
                // The swing replaces a running release pose, so its countdown ends here.
                releaseTicksLeft = 0;
            }
            return UpperBodyMode.OURS;
        }

        // When the tool stops acting, the swing is torn down at once, without waiting for hold
        // expiry.
        if (miningAnimActive) {
            PlayerAnimManager.clearUpper(player, actionFade());
            miningAnimActive = false;
            weHoldUpper = false;
            currentUseAnim = null;
            forgetOffHold();
        }
        // The tool is acting but snapshot.bcOwnsArms is set, so the arms go to that controller.
        if (toolActing && yieldSwingToBC) return UpperBodyMode.YIELD;
        if (swinging && !haveOwnSwing) {
            // No own swing: let our hold expire and leave the vanilla swing to play.
            releaseIfExpired(player);
            // An enabled category without a usable animation leaves the arms FREE; a disabled
            // category gives YIELD.
            return catEnabled ? UpperBodyMode.FREE : UpperBodyMode.YIELD;
        }
        return null;
    }

    private UpperBodyMode handleItemUse(AbstractClientPlayer player) {
        if (!player.m_6117_()) return null;
        boolean mirror = PlayerAnimManager.mirrorForHand(player, player.m_7655_());
        // A matching custom USE rule takes precedence over the built-in USE_ANIMATIONS table; the
        // mirror follows the hand in use.
        ItemAnimationRules.Rule useRule = ItemAnimationRules.match(player.m_21211_(), ItemAnimationRules.Type.USE);
        if (useRule != null) {
            return playHoldIfAvailableElse(player, useRule.animation(), mirror, useRule.enabled(), UpperBodyMode.FREE);
        }
        UseAnim action = player.m_21211_().m_41780_();
        ResourceLocation wanted = USE_ANIMATIONS.get(action);
        return playHoldIfAvailableElse(player, wanted, mirror, useActionEnabled(action), UpperBodyMode.FREE);
    }

    private UpperBodyMode handleCrossbowReady(AbstractClientPlayer player) {
        ItemStack mainStack = player.m_21205_();
        ItemStack offhandStack = player.m_21206_();
        boolean mainCharged = isCrossbowCharged(mainStack);
        boolean offhandCharged = isCrossbowCharged(offhandStack);
        // No charged crossbow, or crossbows disabled, passes on to later handlers; if the
        // hold_crossbow animation is missing, the fallback is YIELD.
        if (!mainCharged && !offhandCharged) {
            return null;
        }
        if (!useActionEnabled(UseAnim.CROSSBOW)) {
            return null;
        }
        // When both hands are charged the main hand sets the mirror.
        InteractionHand hand = mainCharged ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        return playHoldIfAvailableElse(player, SmoothAnim.id("hold_crossbow"),
                PlayerAnimManager.mirrorForHand(player, hand), true, UpperBodyMode.YIELD);
    }

    /**
     * Per-hand HOLD rule matches. Built-in lantern holds are gated by the lantern config and yield
     * to an external arm controller; two lanterns use the both-hands animation, two one-handed
     * holds play as a dual hold, otherwise the enabled main-hand match, then the enabled off-hand
     * match, plays.
     */
    private UpperBodyMode handleHoldRule(AbstractClientPlayer player, PlayerSnapshot snapshot) {
        // Holds never compete with a snapshot that reports bcOwnsArms.
        if (snapshot.bcOwnsArms) return null;
        HoldMatch main = matchHold(player, player.m_21205_(), false);
        HoldMatch off = matchHold(player, player.m_21206_(), true);
        SmoothAnimConfig config = SmoothAnimConfig.get();
        // Built-in lantern matches are dropped when lanternAnimation is off, so the other hand's
        // match can still play.
        if (main != null && main.builtInLantern && !config.procedural.lanternAnimation) {
            main = null;
        }
        if (off != null && off.builtInLantern && !config.procedural.lanternAnimation) {
            off = null;
        }
        if (main == null && off == null) return null;
        boolean anyLantern = (main != null && main.builtInLantern) || (off != null && off.builtInLantern);
        // Only a lantern match yields here; a non-lantern hold still takes the arms when another
        // controller owns them.
        if (anyLantern && config.general.letOthersControlArms
                && PlayerAnimManager.armsOwnedExternally(player, snapshot.bcOwnsArms)) {
            // A lantern hold must not reclaim arms owned by another controller.
            releaseIfHolding(player);
            return UpperBodyMode.YIELD;
        }
        // The same dual hold is already running, so only the expiry is refreshed.
        if (main != null && off != null && main.enabled && off.enabled
                && currentOffHoldAnim != null && main.animation.equals(currentUseAnim)
                && main.mirror == currentUseMirror && off.animation.equals(currentOffHoldAnim)
                && off.mirror == currentOffHoldMirror) {
            holdTicks = HOLD_EXPIRY_TICKS;
            return UpperBodyMode.OURS;
        }
        // Two built-in lanterns use the both-hands pose, never mirrored, when it is registered.
        if (main != null && off != null && main.builtInLantern && off.builtInLantern
                && PlayerAnimManager.getAnimation(HOLD_LANTERN_BOTH) != null
                && main.enabled && off.enabled) {
            return playHoldIfAvailableElse(player, HOLD_LANTERN_BOTH, false, true, UpperBodyMode.FREE);
        }
        // Two enabled one-handed holds are layered as a dual hold instead of choosing one hand.
        if (main != null && off != null && main.enabled && off.enabled
                && PlayerAnimManager.isOneHandedHold(main.animation)
                && PlayerAnimManager.isOneHandedHold(off.animation)) {
            return playDualHold(player, main, off);
        }
        // Order: enabled main, enabled off, then main, then off. If main is disabled and off is
        // enabled, off plays; if both are disabled, main is passed with enabled false, which
        // returns YIELD.
        HoldMatch chosen = main != null && main.enabled ? main
                : off != null && off.enabled ? off : main != null ? main : off;
        return playHoldIfAvailableElse(player, chosen.animation, chosen.mirror, chosen.enabled, UpperBodyMode.FREE);
    }

    private record HoldMatch(ResourceLocation animation, boolean mirror, boolean enabled,
            boolean builtInLantern) {}

    /**
     * Returns null when no HOLD rule matches the stack. builtInLantern is set only when isLantern
     * holds and the rule's id is HOLD_LANTERN, so a lantern with a custom id ignores the lantern
     * toggle.
     */
    private HoldMatch matchHold(AbstractClientPlayer player, ItemStack stack, boolean offHand) {
        ItemAnimationRules.Rule holdRule = ItemAnimationRules.match(stack, ItemAnimationRules.Type.HOLD);
        if (holdRule == null) {
            return null;
        }
        ResourceLocation animation = holdRule.animation();
        boolean builtInLantern = isLantern(stack) && HOLD_LANTERN.equals(animation);
        boolean mirror = PlayerAnimManager.mirrorForHand(player,
                offHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        return new HoldMatch(animation, mirror, holdRule.enabled(), builtInLantern);
    }

    private UpperBodyMode playDualHold(AbstractClientPlayer player, HoldMatch main, HoldMatch off) {
        // Replays if any of the four parts changed; Objects.equals is used because
        // currentOffHoldAnim may be null.
        if (!main.animation.equals(currentUseAnim) || main.mirror != currentUseMirror
                || !Objects.equals(off.animation, currentOffHoldAnim)
                || off.mirror != currentOffHoldMirror) {
            // Both hands play on the UPPER layer, limited to BoneGroups.ARMS.
            PlayerAnimManager.playDualAdditive(player, PlayerAnimManager.Layer.UPPER,
                    main.animation, main.mirror, off.animation, off.mirror,
                    actionFade(), BoneGroups.ARMS);
            currentUseAnim = main.animation;
            currentUseMirror = main.mirror;
            currentOffHoldAnim = off.animation;
            currentOffHoldMirror = off.mirror;
            weHoldUpper = true;
        }
        holdTicks = HOLD_EXPIRY_TICKS;
        return UpperBodyMode.OURS;
    }

    private static boolean isLantern(ItemStack stack) {
        // True for stacks of either of the two Items entries listed here; only matchHold calls it.
        return stack.m_150930_(Items.f_42778_) || stack.m_150930_(Items.f_42779_);
    }

    private UpperBodyMode handleMapHold(AbstractClientPlayer player) {
        SmoothAnimConfig.Tools cfgTools = SmoothAnimConfig.get().tools;
        // Either hand holding a MapItem triggers the pose, with mirror false regardless of hand.
        boolean holdingMap = player.m_21205_().m_41720_() instanceof MapItem
                || player.m_21206_().m_41720_() instanceof MapItem;
        if (holdingMap && cfgTools.map) {
            // Only reached with the map toggle on, so a missing hold_map animation gives YIELD and
            // never FREE.
            return playHoldIfAvailableElse(player, SmoothAnim.id("hold_map"), false, true, UpperBodyMode.YIELD);
        }
        return null;
    }

    // Nothing above wants the arms: honor an external controller, otherwise let our hold expire.
    private UpperBodyMode handleUniversalYield(AbstractClientPlayer player, PlayerSnapshot snapshot) {
        boolean yieldCfg = SmoothAnimConfig.get().general.letOthersControlArms;
        // When letOthersControlArms is on and the arms are owned externally, the expiry still
        // counts down, but the arms are handed over.
        if (yieldCfg && PlayerAnimManager.armsOwnedExternally(player, snapshot.bcOwnsArms)) {
            releaseIfExpired(player);
            return UpperBodyMode.YIELD;
        }
        releaseIfExpired(player);
        // OURS only while a hold of ours survives the expiry step; otherwise the arms are left
        // FREE.
        return weHoldUpper ? UpperBodyMode.OURS : UpperBodyMode.FREE;
    }

    // Count down {@code holdTicks}; once it has run out, fade our upper playback out.
    private void releaseIfExpired(AbstractClientPlayer player) {
        // Trace: holdTicks 8 returns without clearing on 8 calls (8 to 0), then clears on the
        // ninth.
        if (!weHoldUpper) {
            return;
        }
        if (holdTicks > 0) {
            holdTicks--;
            return;
        }
        clearUpperPlayback(player, actionFade());
    }

    // Cancel our upper playback now, fading out with the configured smoothness.
    private void releaseIfHolding(AbstractClientPlayer player) {
        // Unlike releaseIfExpired, this ignores holdTicks and clears at once.
        clearUpperPlayback(player, actionFade());
    }

    // Per-action config gate: maps an active use-pose to its tools.* toggle, so disabling a family
    // returns its held item to plain vanilla. Unlisted poses report enabled.
    private static boolean useActionEnabled(UseAnim action) {
        SmoothAnimConfig.Tools tools = SmoothAnimConfig.get().tools;
        // An action not listed here, including NONE, reports true.
        return switch (action) {
            case BOW -> tools.bow;
            case CROSSBOW -> tools.crossbow;
            case BLOCK -> tools.shield;
            case SPEAR -> tools.tridentThrow;
            case EAT, DRINK -> tools.eating;
            case SPYGLASS -> tools.spyglass;
            case TOOT_HORN -> tools.tootHorn;
            case BRUSH -> tools.brush;
            default -> true;
        };
    }

}
