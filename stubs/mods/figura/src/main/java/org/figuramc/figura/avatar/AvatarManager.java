// Stand-in for Figura's AvatarManager (optional mod): only what this mod reflects on, plus state a scenario sets.
package org.figuramc.figura.avatar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** The loaded avatars, by their owner's UUID. */
public final class AvatarManager {
    private static final Map<UUID, Avatar> AVATARS = new HashMap<>();

    private AvatarManager() {}

    /** The entity's avatar, or null when it has none. */
    public static Avatar getAvatar(Entity entity) {
        return AVATARS.get(entity.m_20148_());
    }

    /**
     * Scenario: {@code entity} gets an avatar whose script shows or hides the vanilla head, trusted to edit the
     * vanilla model at {@code vanillaModelEdit} (1: allowed, 0: not).
     */
    public static void loadAvatar(Entity entity, boolean headVisible, int vanillaModelEdit) {
        AVATARS.put(entity.m_20148_(), new Avatar(headVisible, vanillaModelEdit));
    }
}
