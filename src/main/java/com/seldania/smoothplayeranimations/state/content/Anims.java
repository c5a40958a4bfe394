/*
 * Holds the fixed resource ids of every player animation clip the mod plays, each built once at
 * class load by SmoothAnim.id from a short clip name, so state code such as the riding table reads
 * these constants instead of spelling clip names itself.
 */
package com.seldania.smoothplayeranimations.state.content;

import com.seldania.smoothplayeranimations.SmoothAnim;

import net.minecraft.resources.ResourceLocation;

/**
 * Animation resource ids used by the mod.
 */
public final class Anims {

    /**
     * Only static constants live here, so construction is blocked.
     */
    private Anims() {}

    // Core locomotion.
    public static final ResourceLocation IDLE = SmoothAnim.id("idle");
    /**
     * Alternate idle clips, indexed 0 and 1; the array holds exactly two ids.
     */
    public static final ResourceLocation[] IDLE_SPECIALS = {
            SmoothAnim.id("idle_special_1"), SmoothAnim.id("idle_special_2"),
    };
    /**
     * Several field names differ from their clip names (WALK is "walking", RUN is "running", GLIDE
     * is "elytra_fly"), so a clip file must match the string, not the field name.
     */
    public static final ResourceLocation WALK = SmoothAnim.id("walking");
    public static final ResourceLocation WALK_SLOW = SmoothAnim.id("walk_slow");
    public static final ResourceLocation RUN = SmoothAnim.id("running");
    public static final ResourceLocation SNEAK_IDLE = SmoothAnim.id("sneak_idle");
    public static final ResourceLocation SNEAK_WALK = SmoothAnim.id("sneak_walk");

    // Airborne.
    public static final ResourceLocation JUMP_FIRST = SmoothAnim.id("jump_first");
    public static final ResourceLocation JUMP_SECOND = SmoothAnim.id("jump_second");
    public static final ResourceLocation JUMP_SLOW_FIRST = SmoothAnim.id("jump_slow_first");
    public static final ResourceLocation JUMP_SLOW_SECOND = SmoothAnim.id("jump_slow_second");
    public static final ResourceLocation FALL_FIRST = SmoothAnim.id("fall_first");
    public static final ResourceLocation FALL_SECOND = SmoothAnim.id("fall_second");
    public static final ResourceLocation SLOW_FALLING = SmoothAnim.id("slow_falling");
    public static final ResourceLocation BOUNCE_JUMP = SmoothAnim.id("bounce_jump");
    public static final ResourceLocation BOUNCE_FALL = SmoothAnim.id("bounce_fall");
    public static final ResourceLocation FALLING = SmoothAnim.id("falling");

    // Ground transitions.
    public static final ResourceLocation SPRINT_STOP = SmoothAnim.id("sprint_stop");
    public static final ResourceLocation WALK_BACK = SmoothAnim.id("walk_back");
    public static final ResourceLocation STEP_DOWN_LEFT = SmoothAnim.id("step_down_left");
    public static final ResourceLocation STEP_DOWN_RIGHT = SmoothAnim.id("step_down_right");

    // Vehicles.
    public static final ResourceLocation HORSE_RIDING = SmoothAnim.id("horse_riding");
    public static final ResourceLocation HORSE_RIDING_IDLE = SmoothAnim.id("horse_riding_idle");
    /**
     * For the first passenger of a boat, RidingAnimations uses BOAT_IDLE and BOAT_FORWARD as the
     * idle and moving clips and the two turn clips when only one paddle moves.
     */
    public static final ResourceLocation BOAT_IDLE = SmoothAnim.id("boat_idle");
    public static final ResourceLocation BOAT_FORWARD = SmoothAnim.id("boat_forward");
    public static final ResourceLocation BOAT_BACKWARD = SmoothAnim.id("boat_backward");
    public static final ResourceLocation BOAT_TURN_LEFT = SmoothAnim.id("boat_turn_left");
    public static final ResourceLocation BOAT_TURN_RIGHT = SmoothAnim.id("boat_turn_right");

    // Fluids / climb / Elytra / crawl / swim-idle.
    public static final ResourceLocation SWIM = SmoothAnim.id("swimming");
    public static final ResourceLocation GLIDE = SmoothAnim.id("elytra_fly");
    public static final ResourceLocation SWIM_IDLE = SmoothAnim.id("swim_idle");
    public static final ResourceLocation CLIMB = SmoothAnim.id("climbing");
    public static final ResourceLocation CLIMB_IDLE = SmoothAnim.id("climbing_idle");
    public static final ResourceLocation CRAWL = SmoothAnim.id("crawling");
    public static final ResourceLocation CRAWL_IDLE = SmoothAnim.id("crawl_idle");
}
