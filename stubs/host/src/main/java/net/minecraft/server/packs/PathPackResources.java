// Stand-in for Minecraft's PathPackResources (no registry serves it): a pack over folder (or jar) roots.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

/** A pack whose files are {@code <root>/assets/<ns>/<path>}; with several roots the first holding a file wins. */
public class PathPackResources implements PackResources {
    private final String name;
    private final List<Path> roots;

    /**
     * Unlike Minecraft's class, which is built over a single root path, this stub takes a list of
     * roots and tries them in list order.
     */
    public PathPackResources(String name, List<Path> roots) {
        this.name = name;
        this.roots = roots;
    }

    @Override
    public IoSupplier<InputStream> m_8017_(ResourceLocation id) {
        for (Path root : roots) {
            Path file = root.resolve("assets").resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(file)) return () -> Files.newInputStream(file);
        }
        return null;
    }

    @Override
    public void m_8031_(String namespace, String path, ResourceOutput output) {
        for (Path root : roots) {
            Path base = root.resolve("assets").resolve(namespace);
            Path dir = base.resolve(path);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(Files::isRegularFile).forEach(file -> {
                    ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + base.relativize(file).toString().replace('\\', '/'));
                    if (id != null) output.accept(id, () -> Files.newInputStream(file));
                });
            } catch (IOException e) {
                // An I/O error while walking ends the listing with an UncheckedIOException here,
                // where Minecraft's class logs the error and carries on.
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public Set<String> m_5698_() {
        Set<String> out = new TreeSet<>();
        for (Path root : roots) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> dirs = Files.list(assets)) {
                dirs.filter(Files::isDirectory).forEach(d -> out.add(d.getFileName().toString().replace("/", "")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    @Override
    public String m_5542_() {
        return name;
    }
}
