package com.seldania.smoothplayeranimations.state.content;

import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.Boat;

/**
 * The vehicle content table: which seated anims fit which mount, and when.
 */
public final class RidingAnimations {

    /** Body-part mask for the boat overlay: torso, head and arms. */
    public static final String BOAT_OVERLAY_MASK = "torso,head,arms";

    private RidingAnimations() {}

    /** Seated clips: {@code idle}/{@code moving}, optional boat turn clips, and whether the
     *  mount uses the vanilla seat. */
    public record RideAnims(ResourceLocation idle, ResourceLocation moving,
                            ResourceLocation turnLeft, ResourceLocation turnRight,
                            boolean vanillaSeat) {
        /** Whether any turn clip is present. */
        public boolean paddleSelect() { return turnLeft != null || turnRight != null; }

        /** The clip for a paddle pose: turn clips split by side and fall back to {@code moving};
         *  idle is its own clip. */
        public ResourceLocation select(boolean moving, int turnDir) {
            // Turn clips are checked before the moving flag, so a turn clip plays even when moving
            // is false. A missing side falls back to moving or idle.
            if (turnDir < 0 && turnLeft != null) return turnLeft;
            if (turnDir > 0 && turnRight != null) return turnRight;
            return moving ? this.moving : idle;
        }
    }

    /**
     * Which boat paddles are moving.
     */
    public record PaddleStroke(boolean left, boolean right) {
        public boolean any() { return left || right; }
        /** -1 left turn, +1 right turn, 0 straight line pace. */
        public int turnDir() {
            // Only the left paddle gives +1 (right turn), and only the right paddle gives -1 (left
            // turn). Both or neither give 0.
            if (left && !right) return 1;
            if (right && !left) return -1;
            return 0;
        }
    }

    /**
     * Paddle state of a boat (left, right); other vehicles report no paddling.
     */
    public static PaddleStroke paddles(Entity vehicle) {
        // Paddle 0 is read as left and paddle 1 as right, matching PaddleStroke's field order.
        return vehicle instanceof Boat boat
                ? new PaddleStroke(boat.m_38313_(0), boat.m_38313_(1))
                : new PaddleStroke(false, false);
    }

    /** The seated clips for a mount, or null when the mount has none (the rider keeps the vanilla pose). */
    public static RideAnims forVehicle(Entity vehicle, Entity passenger) {
        if (vehicle == null) return null;
        var cfg = SmoothAnimConfig.get().animations;
        if (vehicle instanceof AbstractHorse) {
            // Horses never use the vanilla seat. With the toggle off, the rider keeps the vanilla
            // pose.
            return cfg.horseRiding
                    ? new RideAnims(Anims.HORSE_RIDING_IDLE, Anims.HORSE_RIDING, null, null, false) : null;
        }
        if (vehicle instanceof Boat) {
            // Only the first passenger gets the boat set.
            return cfg.boatRiding && passenger != null && vehicle.m_20197_().indexOf(passenger) == 0
                    ? new RideAnims(Anims.BOAT_IDLE, Anims.BOAT_FORWARD,
                            Anims.BOAT_TURN_LEFT, Anims.BOAT_TURN_RIGHT, true) : null;
        }
        // Other mounts keep the vanilla pose.
        return null;
    }
}
