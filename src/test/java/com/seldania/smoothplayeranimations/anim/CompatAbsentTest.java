/*
 * Runs each compat query against a plain test player with none of the optional mods loaded, and
 * requires each one to report false or hand back its input. It then checks that
 * armsOwnedExternally turns true once another layer is added to the player's animation stack. The
 * player is set as Fixtures.client().f_91074_ during the test and reset to null in finally, so
 * later tests start without it.
 */
package com.seldania.smoothplayeranimations.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldania.smoothplayeranimations.Fixtures;
import com.seldania.smoothplayeranimations.cem.EtfFaceCompat;
import com.seldania.smoothplayeranimations.cem.FiguraCompat;
import com.seldania.smoothplayeranimations.cem.LeaWindCompat;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Map;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CompatAbsentTest {

    @Test
    void withoutTheOptionalModsOnlyAnotherActiveLayerTakesTheArms() {
        LocalPlayer p = Fixtures.player();
        Fixtures.client().f_91074_ = p;
        try {
            // Even with a sword in the main hand, each query below yields false.
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
            assertFalse(BetterCombatCompat.bcOwnsArms(p) || BetterCombatCompat.isBcAttackActive(p)
                    || CarryOnCompat.isCarrying(p) || CarryOnCompat.shouldPose(p) || CreateCompat.isHanging(p)
                    || MixinAnimCompat.armsPosePinnedStanding(p) || SittingPlusCompat.isSitting(p)
                    || FiguraCompat.hidesVanillaHead(p) || LeaWindCompat.ownsYaw(p)
                    || PlayerAnimManager.refreshExclusiveFullBodyOwner(p));
            Vec3f pose = new Vec3f(1f, 2f, 3f);
            // applyHold returns the very same pose instance, and the face lookup resolves to the
            // vanilla wrapper of the player's own skin.
            assertSame(pose, CarryOnCompat.applyHold(p, "rightArm", TransformType.ROTATION, pose));
            ResourceLocation skin = p.m_108560_();
            assertEquals(EtfFaceCompat.Skin.vanilla(skin), EtfFaceCompat.resolve(p, skin));

            assertFalse(PlayerAnimManager.armsOwnedExternally(p));
            // An empty looping clip at priority 3000 is enough: the layer keys no parts, yet the
            // arms now count as externally owned.
            p.getAnimationStack().addAnimLayer(3000, new KeyframeAnimationPlayer(
                    new KeyframeAnimation(0, 10, 10, true, 0, Map.of(), Map.of())));
            assertTrue(PlayerAnimManager.armsOwnedExternally(p));
        } finally {
            Fixtures.client().f_91074_ = null;
        }
    }
}
