// Stand-in for AutoConfig's GsonConfigSerializer (no registry serves it): only what this mod uses.
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import net.minecraftforge.fml.loading.FMLPaths;

/** Keeps the config as pretty-printed JSON in {@code <game dir>/config/<name>.json}. */
public class GsonConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Class<T> configClass;
    private final Path file;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.configClass = configClass;
        this.file = FMLPaths.GAMEDIR.get().resolve("config").resolve(definition.name() + ".json");
    }

    public void serialize(T config) {
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(config, w);
            }
        } catch (IOException e) {
            // Write failures surface here as UncheckedIOException, whereas AutoConfig's serializer
            // reports them as its checked SerializationException.
            throw new UncheckedIOException(e);
        }
    }

    public T deserialize() {
        if (!Files.exists(file)) {
            T config = createDefault();
            serialize(config);
            return config;
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            T config = GSON.fromJson(r, configClass);
            // An empty file reads as null and counts as defaults.
            return config != null ? config : createDefault();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public T createDefault() {
        try {
            return configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("config class needs a no-arg constructor: " + configClass, e);
        }
    }
}
