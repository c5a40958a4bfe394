// Stand-in for Minecraft's IoSupplier (no registry serves it): only what the resource stand-ins use.
package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Opens something that may fail with an I/O error. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
