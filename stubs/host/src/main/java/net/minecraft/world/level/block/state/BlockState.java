// Stand-in for Minecraft's BlockState (no registry serves it): only what this mod and the start use.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

/** The state of a block at a position. */
public class BlockState {
    private final Block block;
    private final boolean solid;

    public BlockState(Block block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    /** Whether this is a state of {@code block}. */
    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    /** Whether the block is a full solid cube (a redstone conductor). */
    public boolean m_60796_(BlockGetter level, BlockPos pos) {
        return solid;
    }
}
