// Stand-in for Minecraft's Boat (no registry serves it): only what this mod and the start use.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A boat with two paddles. */
public class Boat extends Entity {
    private final boolean[] paddleState = new boolean[2];

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public void setPaddleState(boolean left, boolean right) {
        paddleState[0] = left;
        paddleState[1] = right;
    }

    /** Whether paddle {@code side} (0 left, 1 right) is moving. */
    public boolean m_38313_(int side) {
        return paddleState[side];
    }
}
