/*
 * Enumerates locomotion states, each holding the animation id it plays, a group, a speed tier and
 * a basic-move flag. GROUND_MOVE alone is in GROUND_SPEED, with tier 0. GROUND_MOVE, WATER_MOVE,
 * CLIMB_MOVE, ELYTRA_MOVE and RIDE_MOVE are the basic moves. Every other constant has group NONE
 * and tier -1. debouncesWith and isSpeedUpFrom only relate states that share a group other than
 * NONE.
 */
package com.seldania.smoothplayeranimations.state.rules;

import com.seldania.smoothplayeranimations.state.content.Anims;

import net.minecraft.resources.ResourceLocation;

public enum LocomotionState {
    GROUND_MOVE(Anims.IDLE, Group.GROUND_SPEED, 0, true),
    SNEAK_IDLE(Anims.SNEAK_IDLE),
    SNEAK_WALK(Anims.SNEAK_WALK),
    JUMP_FIRST(Anims.JUMP_FIRST),
    JUMP_SECOND(Anims.JUMP_SECOND),
    JUMP_SLOW_FIRST(Anims.JUMP_SLOW_FIRST),
    JUMP_SLOW_SECOND(Anims.JUMP_SLOW_SECOND),
    FALL_FIRST(Anims.FALL_FIRST),
    FALL_SECOND(Anims.FALL_SECOND),
    FALLING_LONG(Anims.FALLING),
    SLOW_FALLING(Anims.SLOW_FALLING),
    BOUNCE_JUMP(Anims.BOUNCE_JUMP),
    BOUNCE_FALL(Anims.BOUNCE_FALL),
    SPRINT_STOP(Anims.SPRINT_STOP),
    WATER_MOVE(Anims.SWIM_IDLE, true),
    CLIMB_MOVE(Anims.CLIMB_IDLE, true),
    ELYTRA_MOVE(Anims.GLIDE, true),
    RIDE_MOVE(Anims.IDLE, true),
    CRAWL(Anims.CRAWL),
    CRAWL_IDLE(Anims.CRAWL_IDLE),
    WALK_BACK(Anims.WALK_BACK),
    STEP_DOWN_LEFT(Anims.STEP_DOWN_LEFT),
    STEP_DOWN_RIGHT(Anims.STEP_DOWN_RIGHT);

    public enum Group {
        NONE,
        GROUND_SPEED
    }

    private final ResourceLocation animId;
    private final Group group;
    /**
     * -1 for every state outside GROUND_SPEED.
     */
    private final int speedTier;
    private final boolean basicMove;

    LocomotionState(ResourceLocation animId) {
        this(animId, Group.NONE, -1, false);
    }

    LocomotionState(ResourceLocation animId, boolean basicMove) {
        this(animId, Group.NONE, -1, basicMove);
    }

    LocomotionState(ResourceLocation animId, Group group) {
        this(animId, group, -1, false);
    }

    LocomotionState(ResourceLocation animId, Group group, int speedTier, boolean basicMove) {
        this.animId = animId;
        this.group = group;
        this.speedTier = speedTier;
        this.basicMove = basicMove;
    }

    public ResourceLocation animId() {
        return animId;
    }

    public boolean isBasicMove() {
        return basicMove;
    }

    public Group group() {
        return group;
    }

    public int speedTier() {
        return speedTier;
    }

    /**
     * Excluding NONE means ungrouped states never debounce, not even with themselves, while
     * GROUND_MOVE debounces with GROUND_MOVE.
     */
    public boolean debouncesWith(LocomotionState other) {
        return other != null && group == other.group && group != Group.NONE;
    }

    /**
     * Needs a strictly higher tier. GROUND_MOVE against itself gives false, because 0 > 0 fails.
     */
    public boolean isSpeedUpFrom(LocomotionState other) {
        return other != null && group == other.group && group != Group.NONE
                && speedTier > other.speedTier;
    }
}
