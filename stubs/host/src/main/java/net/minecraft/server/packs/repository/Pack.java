// Stand-in for Minecraft's Pack (no registry serves it): a listed pack, the mod resources or a folder pack.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;

/** A pack the repository lists: its id, whether it is always selected, and its files. */
public class Pack {
    private final String id;
    private final boolean required;
    private final Supplier<PackResources> resources;

    public Pack(String id, boolean required, Supplier<PackResources> resources) {
        this.id = id;
        this.required = required;
        this.resources = resources;
    }

    /** {@code mod_resources} (always selected): every root holding a META-INF/mods.toml on the context class loader. */
    public static Pack modResources() {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("META-INF/mods.toml"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // opened by an earlier scan
                    }
                }
                roots.add(Path.of(uri).getParent().getParent());
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the mod roots", e);
        }
        return new Pack("mod_resources", true, () -> new PathPackResources("mod_resources", roots));
    }

    /** A folder resource pack ({@code <dir>/assets/...}), id {@code file/<folder name>}. */
    public static Pack folder(Path dir) {
        String id = "file/" + dir.getFileName();
        return new Pack(id, false, () -> new PathPackResources(id, List.of(dir)));
    }

    /** The pack id. */
    public String m_10446_() {
        return id;
    }

    public boolean isRequired() {
        return required;
    }

    public PackResources open() {
        return resources.get();
    }
}
