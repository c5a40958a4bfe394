// Stand-in for Minecraft's Resource (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.server.packs.PackResources;

/** One file of one pack. */
public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
    }

    /** The id of the pack holding the file. */
    public String m_215506_() {
        return source.m_5542_();
    }

    /** Opens the file. */
    public InputStream m_215507_() throws IOException {
        return streamSupplier.get();
    }
}
