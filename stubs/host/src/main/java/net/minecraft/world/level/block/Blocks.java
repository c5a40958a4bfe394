// Stand-in for Minecraft's Blocks (no registry serves it): the blocks this mod names and a flat world needs.
package net.minecraft.world.level.block;

/** Vanilla blocks. */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block(false);
    public static final Block STONE = new Block(true);
    /** Slime block. */
    public static final Block f_50374_ = new Block(true);
}
