// Stand-in for Minecraft's ResourceManager (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

/** The files of the loaded packs; a later pack overrides an earlier one. */
public interface ResourceManager {
    /** The top file of every id under {@code assets/<ns>/<path>/} the filter accepts. */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);

    /** Every pack's copy of {@code id}, bottom pack first. */
    List<Resource> m_213829_(ResourceLocation id);

    /** The top pack's copy of {@code id}. */
    Optional<Resource> m_213713_(ResourceLocation id);
}
