// Stand-in for Minecraft's Mob (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A non-player living entity. */
public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
