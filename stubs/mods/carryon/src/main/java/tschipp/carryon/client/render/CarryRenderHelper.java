// Stand-in for Carry On's CarryRenderHelper (optional mod, no registry serves it): only what this mod reflects on.
package tschipp.carryon.client.render;

import net.minecraft.world.entity.player.Player;

import tschipp.carryon.common.carry.CarryOnDataManager;

public final class CarryRenderHelper {
    private CarryRenderHelper() {}

    /** How wide the carried thing is drawn between the arms, in blocks. */
    public static float getRenderWidth(Player player) {
        return CarryOnDataManager.getCarryData(player).width();
    }
}
