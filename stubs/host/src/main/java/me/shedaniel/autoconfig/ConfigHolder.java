// Stand-in for AutoConfig's ConfigHolder (no registry serves it): only what this mod and the stand-ins use.
package me.shedaniel.autoconfig;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.autoconfig.event.ConfigSerializeEvent;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

/** The loaded config object of one registered class, with its file and save listeners. */
public final class ConfigHolder<T extends ConfigData> {
    private final ConfigSerializer<T> serializer;
    private final List<ConfigSerializeEvent.Save<T>> saveListeners = new ArrayList<>();
    private final T config;

    ConfigHolder(ConfigSerializer<T> serializer) {
        this.serializer = serializer;
        this.config = serializer.deserialize();
    }

    public T getConfig() {
        return config;
    }

    /** Writes the file, then runs every save listener in registration order. */
    public void save() {
        serializer.serialize(config);
        for (ConfigSerializeEvent.Save<T> listener : saveListeners) {
            listener.onSave(this, config);
        }
    }

    public void registerSaveListener(ConfigSerializeEvent.Save<T> listener) {
        saveListeners.add(listener);
    }

    /** A fresh object holding the defaults, for the screen's reset values. */
    T defaults() {
        return serializer.createDefault();
    }
}
