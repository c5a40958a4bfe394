// The start's scenario player (not a stand-in of anything): what a scenario told one player to do, applied per tick.
package host;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * A player's body state ({@code pose}), input ({@code move}, {@code jump}) and turn rate, turned each tick into
 * the position, velocity and flags Minecraft would give it: walking speeds, gravity and drag, landing on the
 * flat world or a set block, slime bounces, climbing, swimming, gliding and riding. No collision beyond that.
 */
final class Actor {
    private static final double WALK = 0.216, SPRINT = 0.281, SLOW = 0.065, SWIM = 0.2, GLIDE = 1.0, RIDE = 0.2;
    private static final double CLIMB = 0.118, JUMP = 0.42, GRAVITY = 0.08, SLOW_GRAVITY = 0.01, DRAG = 0.98;

    final String name;
    final AbstractClientPlayer player;
    /** stand, sneak, crawl, swim, climb or elytra */
    String pose = "stand";
    /** stop, forward, back, left, right or sprint */
    String move = "stop";
    /** Yaw change per tick, in degrees. */
    float turn;
    /** How far the head (the look) is turned against the body, in degrees. */
    float look;
    /** Jump on the next tick. */
    boolean jump;
    private double velY;

    Actor(String name, AbstractClientPlayer player) {
        this.name = name;
        this.player = player;
    }

    /** Sets this tick's state; call after {@code setOldPosAndRot} and before the entity tick. */
    void apply() {
        AbstractClientPlayer p = player;
        float yaw = p.m_146908_() + turn;
        p.m_146922_(yaw);
        p.f_20883_ = yaw - look;
        p.f_20885_ = yaw;

        boolean sneak = pose.equals("sneak"), water = pose.equals("swim"), climb = pose.equals("climb");
        boolean glide = pose.equals("elytra"), moving = !move.equals("stop");
        p.m_20124_(sneak ? Pose.CROUCHING : pose.equals("crawl") || water ? Pose.SWIMMING
                : glide ? Pose.FALL_FLYING : Pose.STANDING);
        p.m_20260_(sneak);
        p.m_6858_(move.equals("sprint"));
        p.m_20282_(water && moving);
        p.wasTouchingWater = water;
        p.wasEyeInWater = water;
        p.climbing = climb;
        p.fallFlying = glide;

        double speed = glide ? GLIDE : water ? SWIM : sneak || pose.equals("crawl") ? SLOW
                : move.equals("sprint") ? SPRINT : WALK;
        if (p.m_6117_()) speed *= 0.2;
        // Input vector (left, forward) turned by the yaw, as Minecraft's getInputVector does.
        float left = move.equals("left") ? 1 : move.equals("right") ? -1 : 0;
        float forward = move.equals("forward") || move.equals("sprint") ? 1 : move.equals("back") ? -1 : 0;
        if (climb) left = forward = 0;
        double sin = Math.sin(Math.toRadians(yaw)), cos = Math.cos(Math.toRadians(yaw));
        // Gliding and swimming move along the look's pitch (down is positive), as the elytra and a swimmer do.
        double dive = glide || water ? Math.toRadians(p.m_146909_()) : 0;
        double vx = (left * cos - forward * sin) * speed * Math.cos(dive), vz = (forward * cos + left * sin) * speed * Math.cos(dive);
        if (p instanceof LocalPlayer local) {
            local.f_108618_.f_108566_ = left;
            local.f_108618_.f_108567_ = forward;
            local.f_108618_.f_108572_ = jump;
        }

        Entity vehicle = p.m_20202_();
        if (vehicle != null) {
            vehicle.setOldPosAndRot();
            vehicle.m_146922_(yaw);
            vehicle.m_6034_(vehicle.m_20185_() + vx / speed * RIDE, vehicle.m_20186_(), vehicle.m_20189_() + vz / speed * RIDE);
            p.m_6034_(vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_());
            p.m_20334_(vx / speed * RIDE, 0, vz / speed * RIDE);
            p.m_6853_(false);
            jump = false;
            return;
        }

        double x = p.m_20185_() + vx, y = p.m_20186_(), z = p.m_20189_() + vz;
        boolean onGround;
        if (climb || water || glide) {
            velY = climb && moving ? CLIMB : -Math.sin(dive) * forward * speed;
            y += velY;
            onGround = climb && y <= floor(p.m_9236_(), x, y, z);
        } else {
            double floor = floor(p.m_9236_(), x, y, z);
            if (jump && p.m_20096_()) velY = JUMP;
            if (p.m_20096_() && velY <= 0 && y <= floor) {
                velY = 0;
                onGround = true;
            } else {
                y += velY;
                boolean slow = velY < 0 && p.m_21023_(MobEffects.f_19591_);
                velY = (velY - (slow ? SLOW_GRAVITY : GRAVITY)) * DRAG;
                onGround = y <= floor;
                if (onGround) {
                    y = floor;
                    boolean slime = p.m_9236_().m_8055_(BlockPos.m_274561_(x, y - 0.5, z)).m_60713_(Blocks.f_50374_);
                    // A slime block sends a falling player (not sneaking) back up at the landing speed.
                    velY = slime && !sneak && velY < -0.1 ? -velY : 0;
                }
            }
            if (y < p.m_20186_()) p.f_19789_ += (float) (p.m_20186_() - y);
            if (onGround) p.f_19789_ = 0;
        }
        jump = false;
        p.m_6034_(x, y, z);
        p.m_20334_(vx, velY, vz);
        p.m_6853_(onGround);
    }

    /** The top of the highest solid block below {@code y} at (x, z), at most 64 blocks down. */
    private static double floor(Level level, double x, double y, double z) {
        int by = (int) Math.floor(y + 1.0E-6) - 1;
        for (int d = 0; d < 64; d++, by--) {
            BlockPos pos = BlockPos.m_274561_(x, by, z);
            if (level.m_8055_(pos).m_60796_(level, pos)) return by + 1;
        }
        return Double.NEGATIVE_INFINITY;
    }
}
