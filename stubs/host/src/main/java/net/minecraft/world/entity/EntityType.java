// Stand-in for Minecraft's EntityType (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;

/** An entity kind: description id and box size. */
public class EntityType<T extends Entity> {
    /** The player type. */
    public static final EntityType<Player> f_20532_ = new EntityType<>("entity.minecraft.player", 0.6F, 1.8F);

    private final String descriptionId;
    final float width;
    final float height;

    /** A kind with its description id ({@code entity.<ns>.<path>}) and box width and height. */
    public EntityType(String descriptionId, float width, float height) {
        this.descriptionId = descriptionId;
        this.width = width;
        this.height = height;
    }

    /** The translation key, e.g. {@code entity.minecraft.player}. */
    public String m_20675_() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
