// Stand-in for Minecraft's MappedRegistry (no registry serves it): a registry with a default entry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A two-way map; unknown values and ids answer with the default entry (as a DefaultedRegistry does). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    void register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        return byValue.getOrDefault(value, defaultId);
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public T get(ResourceLocation id) {
        return byId.getOrDefault(id, byId.get(defaultId));
    }
}
