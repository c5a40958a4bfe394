// Stand-in for Minecraft's LivingEntityRenderer (no registry serves it): poses its model and runs its layers, draws
// nothing itself (no body rotation or scale on the stack either).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Host use: render a frame with {@link EntityRenderDispatcher#m_114384_} (or {@link #m_7392_}) into a
 * {@link MultiBufferSource.BufferSource}; then {@link #m_7200_()}'s parts hold the frame's pose, {@link #f_115291_}
 * the layers, and the buffer source what the layers emitted.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers, in the order added */
    public final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.f_115290_ = model;
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    /** render: interpolated look and limb swing into the model's pose, then every layer. */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int light) {
        poseStack.m_85836_();
        boolean riding = entity.m_20159_();
        f_115290_.f_102609_ = riding;
        float bodyRot = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headRot = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = headRot - bodyRot;
        float headPitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        float age = entity.f_19797_ + partialTick;
        float speed = riding ? 0f : Math.min(1f, entity.f_267362_.m_267711_(partialTick));
        float swing = riding ? 0f : entity.f_267362_.m_267590_(partialTick);
        f_115290_.m_6973_(entity, swing, speed, age, netHeadYaw, headPitch);
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(poseStack, buffers, light, entity, swing, speed, partialTick, age, netHeadYaw, headPitch);
        }
        poseStack.m_85849_();
    }
}
