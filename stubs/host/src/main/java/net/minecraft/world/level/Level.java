// Stand-in for Minecraft's Level (no registry serves it): a flat world and an entity list the start sets.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** A flat world: stone below {@code groundY}, air above, plus single blocks set by the start. */
public abstract class Level implements BlockGetter {
    /** Every entity in the level, in insertion order. */
    public final List<Entity> entities = new ArrayList<>();
    /** Blocks with y below this are stone unless set otherwise. */
    public int groundY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level() {}

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) return set;
        return (pos.m_123342_() < groundY ? Blocks.STONE : Blocks.AIR).m_49966_();
    }

    /** Places {@code state} at {@code pos}. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    /** The entities of {@code type} whose boxes overlap {@code box}. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) out.add(type.cast(e));
        }
        return out;
    }
}
