// Stand-in for Minecraft's Registry (no registry serves it): only what this mod and the start use.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** Ids to values and back. */
public interface Registry<T> {
    /** The id of {@code value}. */
    ResourceLocation m_7981_(T value);

    /** Whether {@code id} is registered. */
    boolean m_7804_(ResourceLocation id);

    /** The value of {@code id}. */
    T get(ResourceLocation id);

    /** Registers {@code value} under {@code id} and returns it. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
