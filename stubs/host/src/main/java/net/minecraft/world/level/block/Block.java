// Stand-in for Minecraft's Block (no registry serves it): only what this mod and the start use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A block kind with its one state. */
public class Block {
    private final BlockState defaultState;

    /** A block that is a full solid cube, or not. */
    public Block(boolean solid) {
        this.defaultState = new BlockState(this, solid);
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}
