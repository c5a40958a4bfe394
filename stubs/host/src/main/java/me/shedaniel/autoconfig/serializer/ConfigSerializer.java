// Stand-in for AutoConfig's ConfigSerializer (no registry serves it): only what this mod and the stand-ins use.
package me.shedaniel.autoconfig.serializer;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

/** Reads and writes one config class. */
public interface ConfigSerializer<T extends ConfigData> {

    /** Writes the config to its file. */
    void serialize(T config);

    /** Reads the config from its file, writing the defaults first when there is none. */
    T deserialize();

    /** A fresh object holding the defaults. */
    T createDefault();

    /** Builds the serializer of a config class. */
    @FunctionalInterface
    interface Factory<T extends ConfigData> {
        ConfigSerializer<T> create(Config definition, Class<T> configClass);
    }
}
