// Stand-in for Carry On's CarryOnDataManager (optional mod): what this mod reflects on, plus scenario state.
package tschipp.carryon.common.carry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Every player's carry data (Carry On keeps it on the player and syncs it to clients). */
public final class CarryOnDataManager {
    private static final Map<UUID, CarryOnData> DATA = new HashMap<>();

    private CarryOnDataManager() {}

    public static CarryOnData getCarryData(Player player) {
        return DATA.computeIfAbsent(player.m_20148_(), id -> new CarryOnData());
    }

    /** Scenario: {@code player} picks up a BLOCK or ENTITY {@code width} blocks wide, or puts it down (INVALID). */
    public static void carry(Player player, CarryOnData.CarryType type, float width) {
        CarryOnData data = getCarryData(player);
        data.type = type;
        data.width = width;
    }
}
