// Stand-in for EMF's config handler (optional mod, no registry serves it): only what this mod reflects on.
package traben.entity_model_features.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** EMF's config and its file, {@code config/entity_model_features.json} in the game folder. */
public final class EMFConfigHandler {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file = FMLPaths.GAMEDIR.get().resolve("config/entity_model_features.json");
    private final EMFConfig config;

    public EMFConfigHandler() {
        try {
            config = Files.exists(file) ? GSON.fromJson(Files.readString(file), EMFConfig.class) : new EMFConfig();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public EMFConfig getConfig() {
        return config;
    }

    public void saveToFile() throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(config));
    }
}
