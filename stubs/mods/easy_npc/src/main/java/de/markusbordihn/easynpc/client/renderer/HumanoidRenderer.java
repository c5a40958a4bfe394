// Stand-in for Easy NPC's humanoid renderer (optional mod): a renderer with a player model, as this mod finds it.
package de.markusbordihn.easynpc.client.renderer;

import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class HumanoidRenderer extends LivingEntityRenderer<EasyNPC, PlayerModel<EasyNPC>> {
    public HumanoidRenderer() {
        super(new PlayerModel<>(PlayerModel.createRoot(false), false));
    }
}
