// Stand-in for AutoConfig's ConfigHolder (no registry serves it): only what this mod and the stand-ins use.
package me.shedaniel.autoconfig;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.autoconfig.event.ConfigSerializeEvent;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;
import net.minecraft.world.InteractionResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The loaded config object of one registered class, with its file and save listeners. */
public final class ConfigHolder<T extends ConfigData> {
    private static final Logger LOGGER = LoggerFactory.getLogger("AutoConfig");
    private final ConfigSerializer<T> serializer;
    private final List<ConfigSerializeEvent.Save<T>> saveListeners = new ArrayList<>();
    private final T config;

    ConfigHolder(ConfigSerializer<T> serializer) {
        this.serializer = serializer;
        T loaded;
        try {
            loaded = serializer.deserialize();
        } catch (RuntimeException e) {
            // A file that can't be read is logged and left as it is; the defaults are used.
            LOGGER.error("Failed to load config, using default!", e);
            loaded = serializer.createDefault();
        }
        this.config = loaded;
    }

    public T getConfig() {
        return config;
    }

    /**
     * Runs the save listeners in registration order, then writes the file. A listener that returns anything but
     * PASS ends the run of listeners; FAIL also leaves the file unwritten.
     */
    public void save() {
        for (ConfigSerializeEvent.Save<T> listener : saveListeners) {
            InteractionResult result = listener.onSave(this, config);
            if (result == InteractionResult.FAIL) return;
            if (result != InteractionResult.PASS) break;
        }
        serializer.serialize(config);
    }

    public void registerSaveListener(ConfigSerializeEvent.Save<T> listener) {
        saveListeners.add(listener);
    }

    /** A fresh object holding the defaults, for the screen's reset values. */
    T defaults() {
        return serializer.createDefault();
    }
}
