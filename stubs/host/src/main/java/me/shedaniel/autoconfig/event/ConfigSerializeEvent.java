// Stand-in for AutoConfig's ConfigSerializeEvent (no registry serves it): only what this mod uses.
package me.shedaniel.autoconfig.event;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;
import net.minecraft.world.InteractionResult;

/** Listeners of config serialization. */
public final class ConfigSerializeEvent {

    private ConfigSerializeEvent() {}

    /** Called before the config is written to its file; anything but PASS ends the run of listeners. */
    @FunctionalInterface
    public interface Save<T extends ConfigData> {
        InteractionResult onSave(ConfigHolder<T> holder, T config);
    }
}
