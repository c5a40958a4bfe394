// Stand-in for Minecraft's PlayerModel (HumanoidModel's parts folded in, no cubes): named parts, the vanilla pose,
// then PlayerAnimator's pose as its mixin applies it.
package net.minecraft.client.model;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Host use: {@code new PlayerModel<>(PlayerModel.createRoot(slim), slim)}; after a render the posed parts are read
 * from the public part fields ({@link ModelPart} pose fields).
 */
public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float PI = (float) Math.PI;

    /** head, hat, body, rightArm, leftArm, rightLeg, leftLeg */
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;
    /** leftSleeve, rightSleeve, leftPants, rightPants, jacket */
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;
    /** crouching: set by the renderer before the pose */
    public boolean f_102817_;
    /** slim arms (the Easy NPC bridge reads it by reflection) */
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        this.slim = slim;
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    /** The baked player layer: a root holding the named parts at their rest offsets (slim arms sit 0.5 lower). */
    public static ModelPart createRoot(boolean slim) {
        float armY = slim ? 2.5f : 2f;
        return new ModelPart(Map.ofEntries(
                Map.entry("head", part(0, 0)), Map.entry("hat", part(0, 0)),
                Map.entry("body", part(0, 0)), Map.entry("jacket", part(0, 0)),
                Map.entry("right_arm", part(-5, armY)), Map.entry("right_sleeve", part(-5, armY)),
                Map.entry("left_arm", part(5, armY)), Map.entry("left_sleeve", part(5, armY)),
                Map.entry("right_leg", part(-1.9f, 12)), Map.entry("right_pants", part(-1.9f, 12)),
                Map.entry("left_leg", part(1.9f, 12)), Map.entry("left_pants", part(1.9f, 12))));
    }

    private static ModelPart part(float x, float y) {
        ModelPart p = new ModelPart(Map.of());
        p.f_104200_ = x;
        p.f_104201_ = y;
        return p;
    }

    /**
     * Vanilla humanoid pose (look, limb swing, riding, crouching, idle arm bob), then, for a player whose
     * PlayerAnimator stack is active, each part from the stack; the outer layers follow their parts.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        ModelPart head = f_102808_, body = f_102810_, rArm = f_102811_, lArm = f_102812_,
                rLeg = f_102813_, lLeg = f_102814_;
        head.f_104204_ = netHeadYaw * PI / 180f;
        head.f_104203_ = headPitch * PI / 180f;
        body.f_104204_ = 0f;
        rArm.f_104200_ = -5f;
        lArm.f_104200_ = 5f;
        rArm.f_104202_ = lArm.f_104202_ = 0f;
        float phase = limbSwing * 0.6662f;
        rArm.f_104203_ = (float) Math.cos(phase + PI) * limbSwingAmount;
        lArm.f_104203_ = (float) Math.cos(phase) * limbSwingAmount;
        rArm.f_104204_ = lArm.f_104204_ = rArm.f_104205_ = lArm.f_104205_ = 0f;
        rLeg.f_104203_ = (float) Math.cos(phase) * 1.4f * limbSwingAmount;
        lLeg.f_104203_ = (float) Math.cos(phase + PI) * 1.4f * limbSwingAmount;
        rLeg.f_104204_ = lLeg.f_104204_ = rLeg.f_104205_ = lLeg.f_104205_ = 0f;
        if (f_102609_) {
            rArm.f_104203_ -= PI / 5f;
            lArm.f_104203_ -= PI / 5f;
            rLeg.f_104203_ = lLeg.f_104203_ = -1.4137167f;
            rLeg.f_104204_ = PI / 10f;
            lLeg.f_104204_ = -PI / 10f;
            rLeg.f_104205_ = 0.07853982f;
            lLeg.f_104205_ = -0.07853982f;
        }
        boolean crouch = f_102817_;
        body.f_104203_ = crouch ? 0.5f : 0f;
        if (crouch) {
            rArm.f_104203_ += 0.4f;
            lArm.f_104203_ += 0.4f;
        }
        rLeg.f_104202_ = lLeg.f_104202_ = crouch ? 4f : 0.1f;
        rLeg.f_104201_ = lLeg.f_104201_ = crouch ? 12.2f : 12f;
        head.f_104201_ = crouch ? 4.2f : 0f;
        body.f_104201_ = crouch ? 3.2f : 0f;
        rArm.f_104201_ = lArm.f_104201_ = crouch ? 5.2f : 2f;
        bob(rArm, ageInTicks, 1f);
        bob(lArm, ageInTicks, -1f);
        if (entity instanceof IAnimatedPlayer animated && animated.playerAnimator_getAnimation().isActive()) {
            AnimationApplier emote = animated.playerAnimator_getAnimation();
            emote.updatePart("head", head);
            emote.updatePart("torso", body);
            emote.updatePart("rightArm", rArm);
            emote.updatePart("leftArm", lArm);
            emote.updatePart("rightLeg", rLeg);
            emote.updatePart("leftLeg", lLeg);
        }
        f_102809_.m_104315_(head);
        f_103378_.m_104315_(body);
        f_103375_.m_104315_(rArm);
        f_103374_.m_104315_(lArm);
        f_103377_.m_104315_(rLeg);
        f_103376_.m_104315_(lLeg);
    }

    /** Idle arm sway (AnimationUtils.bobModelPart). */
    private static void bob(ModelPart arm, float age, float side) {
        arm.f_104205_ += side * ((float) Math.cos(age * 0.09f) * 0.05f + 0.05f);
        arm.f_104203_ += side * (float) Math.sin(age * 0.067f) * 0.05f;
    }
}
