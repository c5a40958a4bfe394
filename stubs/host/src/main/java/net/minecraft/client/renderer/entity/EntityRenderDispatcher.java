// Stand-in for Minecraft's EntityRenderDispatcher (no registry serves it): renderers by entity type and player
// renderers by skin model, filled by the host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Host use: put renderers into {@link #renderers} (by type) and {@link #playerRenderers} ({@code "default"},
 * {@code "slim"}), then render a frame with {@link #m_114384_}.
 */
public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public final Map<String, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();

    /** render: the entity's renderer at (x, y, z); no-op for an entity without one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer renderer = entity instanceof AbstractClientPlayer player
                ? playerRenderers.getOrDefault(player.m_108564_(), playerRenderers.get("default"))
                : renderers.get(entity.m_6095_());
        if (renderer == null) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
    }
}
