// Stand-in for Minecraft's TagKey (no registry serves it): only what this mod and the start use.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** The id of a tag of {@code T}s. */
public record TagKey<T>(ResourceLocation location) {
}
