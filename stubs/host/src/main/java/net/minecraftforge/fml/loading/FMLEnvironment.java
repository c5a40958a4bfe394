// Stand-in for Forge's FMLEnvironment (no registry serves it): the dist the start sets.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Facts about the running game. */
public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The physical side; the start sets it before constructing the mod. */
    public static Dist dist;
}
