// Stand-in for Minecraft's RenderType (no registry serves it): a named render type over a texture, no GL state.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    /** Name and texture, e.g. {@code entity_translucent[minecraft:textures/entity/player/wide/steve.png]}. */
    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
