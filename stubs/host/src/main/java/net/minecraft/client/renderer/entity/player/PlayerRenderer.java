// Stand-in for Minecraft's PlayerRenderer (no registry serves it): the player model's crouch flag and
// PlayerAnimator's tick delta, set before the living render.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(boolean slim) {
        super(new PlayerModel<>(PlayerModel.createRoot(slim), slim));
    }

    @Override
    public void m_7392_(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        m_7200_().f_102817_ = player.m_6047_();
        player.playerAnimator_getAnimation().setTickDelta(partialTick);
        super.m_7392_(player, entityYaw, partialTick, poseStack, buffers, light);
    }
}
