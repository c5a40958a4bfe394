// Stand-in for Minecraft's PackResources (client resources only, so no PackType): what the resource manager uses.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

/** The files of one resource pack under {@code assets/<namespace>/}. */
public interface PackResources {
    /** The file {@code id}, or null when this pack lacks it. */
    IoSupplier<InputStream> m_8017_(ResourceLocation id);

    /** Every file under {@code assets/<namespace>/<path>/}, at any depth. */
    void m_8031_(String namespace, String path, ResourceOutput output);

    /** The namespaces this pack has files in. */
    Set<String> m_5698_();

    /** The pack id. */
    String m_5542_();

    /** Receives listed files. */
    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
