package com.seldania.smoothplayeranimations.render;

import com.seldania.smoothplayeranimations.cem.EtfFaceCompat;
import com.seldania.smoothplayeranimations.cem.FaceOverlay;
import com.seldania.smoothplayeranimations.cem.FiguraCompat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Emits the CEM/ETF face overlay for a player. The overlay vertices are baked
 * per frame and drawn in the pose of the model's live head part, with an
 * optional full-bright emissive pass.
 */
public final class FaceOverlayLayer extends RenderLayer<LivingEntity, PlayerModel<LivingEntity>> {

    public FaceOverlayLayer(RenderLayerParent parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, LivingEntity entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        if (player.m_20145_() || !this.m_117386_().f_102808_.f_104207_) {
            return;
        }
        // No overlay when a Figura model hides the vanilla head.
        if (FiguraCompat.hidesVanillaHead(player)) {
            return;
        }
        // A null bake means there is nothing to draw, so the layer returns before touching the
        // pose stack.
        float[] verts = FaceOverlay.bake(player, partialTick);
        if (verts == null) {
            return;
        }

        // Every early return sits above this push, so each push is matched by the pop below and
        // the head transform never leaks into later layers.
        ps.m_85836_();
        this.m_117386_().f_102808_.m_104299_(ps);
        EtfFaceCompat.Skin skin = EtfFaceCompat.resolve(player, player.m_108560_());
        // The base pass uses the incoming light; the emissive pass reuses the same baked vertices.
        FaceOverlay.emit(buf.m_6299_(RenderType.m_110473_(skin.base())),
                ps.m_85850_(), verts, light);
        if (skin.emissive() != null) {
            FaceOverlay.emit(buf.m_6299_(RenderType.m_110473_(skin.emissive())),
                    ps.m_85850_(), verts, EtfFaceCompat.EMISSIVE_LIGHT);
        }
        ps.m_85849_();
    }
}
