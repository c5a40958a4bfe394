// Stand-in for Minecraft's BlockGetter (no registry serves it): only what this mod and the start use.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Something holding blocks. */
public interface BlockGetter {
    /** The block state at {@code pos}. */
    BlockState m_8055_(BlockPos pos);
}
