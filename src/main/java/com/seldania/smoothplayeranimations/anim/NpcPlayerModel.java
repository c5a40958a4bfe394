package com.seldania.smoothplayeranimations.anim;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * The player model put into Easy NPC humanoid renderers: poses as vanilla, then lets
 * {@link EasyNpcCompat} lay the NPC's animation over it. It adds no fields, so
 * {@link EasyNpcCompat} can copy a model into it field by field.
 */
public final class NpcPlayerModel extends PlayerModel<LivingEntity> {

    public NpcPlayerModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    @Override
    public void m_6973_(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        EasyNpcCompat.afterVanillaPose(this, entity);
    }
}
