/*
 * Counts ticks of standing still and, after a randomized delay, enters an idle state that either
 * starts a per-item idle for the main-hand item or schedules random one-shot specials inside
 * repeating windows. tick is the entry point: a tick where fidgeting is not allowed resets
 * everything, and any other tick runs handleIdleFidget, which checks its cases in priority order.
 * The counters, trigger queue, special countdown, held-item entry and item snapshot all carry over
 * between ticks, and only reset clears them.
 */
package com.seldania.smoothplayeranimations.state;

import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.state.content.Anims;
import com.seldania.smoothplayeranimations.state.content.IdleItemAnimations;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Owns the AFK/idle layer: after a jittered delay of standing still the player settles into a
 * calm idle, the held main-hand item can start a per-item idle animation, and a long idle occasionally
 * breaks out into a short one-shot special. Idle is a light interruptible base — any real action
 * (and, once idle, any change of the held item) cancels it back to normal.
 */
final class IdleBehaviorController {

    /**
     * The entry delay is drawn inclusively from 60 to 100 ticks, since nextInt(41) yields 0 to 40.
     */
    private static final int ENTER_MIN = 60;
    private static final int ENTER_MAX = 100;
    /**
     * Each 1200-tick window gets 2 or 3 special trigger ticks.
     */
    private static final int WINDOW = 24 * 50;

    private final Random random = new Random();

    private int idleTicks;
    private int enterIdleAt;
    private boolean inIdleState;
    private int windowTick;
    /**
     * Trigger ticks are added in ascending order, measured against windowTick and consumed from
     * the front.
     */
    private final ArrayDeque<Integer> windowTriggers = new ArrayDeque<>();
    /**
     * A positive value means a special is running and holds its remaining ticks.
     */
    private int fidgetTicksLeft;

    private IdleItemAnimations.Entry heldItemIdle;
    private boolean heldItemIntroPlayed;
    private int heldItemIntroTicksLeft;
    /**
     * The main-hand item captured when idle began. Holding a different item afterwards cancels
     * idle.
     */
    private Item afkItemSnapshot;

    IdleBehaviorController() {
        enterIdleAt = ENTER_MIN + random.nextInt(ENTER_MAX - ENTER_MIN + 1);
    }

    /**
     * Advances one tick of the idle layer. Returns true when an idle animation is active and the
     * controller has handled the frame — the caller should skip its normal state selection (this
     * covers a running fidget, the held-item idle and a freshly started held-item idle).
     */
    boolean tick(AbstractClientPlayer player, boolean canFidget, int fade) {
        // Because every disallowed tick resets, the entry delay restarts from zero whenever the
        // player acts.
        if (!canFidget) {
            reset();
            return false;
        }
        return handleIdleFidget(player, fade);
    }

    /** Cancels any idle layer and re-rolls the delay before idle is entered again. */
    void reset() {
        idleTicks = 0;
        inIdleState = false;
        windowTriggers.clear();
        fidgetTicksLeft = 0;
        heldItemIdle = null;
        heldItemIntroPlayed = false;
        heldItemIntroTicksLeft = 0;
        afkItemSnapshot = null;
        enterIdleAt = ENTER_MIN + random.nextInt(ENTER_MAX - ENTER_MIN + 1);
    }

    private boolean handleIdleFidget(AbstractClientPlayer player, int fade) {
        SmoothAnimConfig.Animations animCfg = SmoothAnimConfig.get().animations;

        // The config is re-read each tick, so switching a feature off mid-animation drops back to
        // plain idle.
        if (heldItemIdle != null && !animCfg.heldItemIdle) {
            PlayerAnimManager.playBase(player, Anims.IDLE, fade);
            reset();
            return false;
        }
        if (fidgetTicksLeft > 0 && !animCfg.idleSpecial) {
            PlayerAnimManager.playBase(player, Anims.IDLE, Math.max(fade, 4));
            fidgetTicksLeft = 0;
            return false;
        }

        // The Item objects are compared by reference, so only a change of item type counts.
        if (inIdleState && player.m_21205_().m_41720_() != afkItemSnapshot) {
            PlayerAnimManager.playBase(player, Anims.IDLE, fade);
            reset();
            return false;
        }

        if (heldItemIdle != null) {
            // The intro counts down. At zero the loop starts with a 2-tick blend if it is loaded,
            // and the flag is set either way so the countdown does not run again.
            if (!heldItemIntroPlayed && heldItemIntroTicksLeft > 0) {
                heldItemIntroTicksLeft--;
                if (heldItemIntroTicksLeft == 0) {
                    if (PlayerAnimManager.getAnimation(heldItemIdle.loop()) != null) {
                        PlayerAnimManager.playBaseKeyframe(player, heldItemIdle.loop(), 2);
                    }
                    heldItemIntroPlayed = true;
                }
            }
            // Returning true every tick keeps the caller from overriding the item idle.
            return true;
        }
        if (fidgetTicksLeft > 0) {
            fidgetTicksLeft--;
            int blend = Math.max(fade, 4);
            // Plain idle is started when the remaining ticks equal the blend, so the blend ends as
            // the special ends. For example, a fade of 2 gives a blend of 4, and idle starts with
            // 4 ticks left.
            if (fidgetTicksLeft == blend) {
                PlayerAnimManager.playBase(player, Anims.IDLE, blend);
            }
            return fidgetTicksLeft > 0;
        }
        if (!inIdleState) {
            idleTicks++;
            if (idleTicks >= enterIdleAt) {
                inIdleState = true;
                afkItemSnapshot = player.m_21205_().m_41720_();
                // A held-item idle takes precedence, and no special window is planned for it.
                if (tryStartHeldItemIdle(player, fade)) return true;
                planWindow();
            }
            return false;
        }
        if (!SmoothAnimConfig.get().animations.idleSpecial) return false;
        windowTick++;
        if (!windowTriggers.isEmpty() && windowTick >= windowTriggers.peekFirst()) {
            windowTriggers.pollFirst();
            tryPlayFidget(player, fade);
        }
        if (windowTick >= WINDOW) planWindow();
        return false;
    }

    private void planWindow() {
        windowTick = 0;
        windowTriggers.clear();
        // For example, a count of 3 gives a segment of 400 and a margin of 60, so triggers fall in
        // [60,340), [460,740) and [860,1140).
        int count = 2 + random.nextInt(2);
        int segment = WINDOW / count;
        int margin = Math.min(60, segment / 4);
        for (int i = 0; i < count; i++) {
            int segStart = i * segment + margin;
            int span = segment - 2 * margin;
            // The span > 0 guard is needed because nextInt requires a positive bound.
            int trigger = segStart + (span > 0 ? random.nextInt(span) : 0);
            windowTriggers.add(trigger);
        }
    }

    private boolean tryStartHeldItemIdle(AbstractClientPlayer player, int fade) {
        if (!SmoothAnimConfig.get().animations.heldItemIdle) return false;
        Item item = player.m_21205_().m_41720_();
        IdleItemAnimations.Entry entry = IdleItemAnimations.forItem(item);
        if (entry == null) return false;
        heldItemIdle = entry;
        int blend = Math.max(fade, 4);
        // The intro is preferred and the loop is the fallback. If neither is loaded, the entry is
        // cleared and the normal special path is planned.
        if (PlayerAnimManager.getAnimation(entry.intro()) != null) {
            PlayerAnimManager.playBaseKeyframe(player, entry.intro(), blend);
            heldItemIntroPlayed = false;
            heldItemIntroTicksLeft = PlayerAnimManager.animationEndTick(entry.intro(), 16);
        } else if (PlayerAnimManager.getAnimation(entry.loop()) != null) {
            PlayerAnimManager.playBaseKeyframe(player, entry.loop(), blend);
            heldItemIntroPlayed = true;
        } else {
            heldItemIdle = null;
            return false;
        }
        return true;
    }

    private boolean tryPlayFidget(AbstractClientPlayer player, int fade) {
        List<ResourceLocation> available = new ArrayList<>();
        for (ResourceLocation id : Anims.IDLE_SPECIALS) {
            if (PlayerAnimManager.getAnimation(id) != null) available.add(id);
        }
        // With no loaded specials nothing plays, but the trigger has already been consumed.
        if (available.isEmpty()) return false;
        ResourceLocation chosen = available.get(random.nextInt(available.size()));
        int blend = Math.max(SmoothAnimConfig.get().general.smoothness, 4);
        PlayerAnimManager.playBaseKeyframe(player, chosen, blend);
        int len = PlayerAnimManager.animationLengthTicks(chosen, 40);
        fidgetTicksLeft = Math.max(len, blend + 2);
        return true;
    }
}
