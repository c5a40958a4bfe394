// Stand-in for Minecraft's ReloadableResourceManager (no registry serves it): the client's manager and its listeners.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

/** Serves the packs of the last reload and runs the registered listeners on each reload. */
public class ReloadableResourceManager implements ResourceManager {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private ResourceManager resources = new MultiPackResourceManager(List.of());

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Switches to {@code packs} (bottom first) and runs every listener in registration order. */
    public void reload(List<PackResources> packs) {
        resources = new MultiPackResourceManager(packs);
        for (PreparableReloadListener listener : List.copyOf(listeners)) listener.reload(resources);
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        return resources.m_214159_(path, filter);
    }

    @Override
    public List<Resource> m_213829_(ResourceLocation id) {
        return resources.m_213829_(id);
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        return resources.m_213713_(id);
    }
}
