// Stand-in for Forge's EntityRenderersEvent (no registry serves it): only what this mod and the start use.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.Set;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Renderer events of the mod bus. */
public abstract class EntityRenderersEvent extends Event {

    /** Posted once the renderers exist, so mods add layers to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, ? extends LivingEntityRenderer<? extends Player, ?>> skins;

        /** Player renderers by skin model name ("default", "slim"). */
        public AddLayers(Map<String, ? extends LivingEntityRenderer<? extends Player, ?>> skins) {
            this.skins = skins;
        }

        /** The player skin model names. */
        public Set<String> getSkins() {
            return skins.keySet();
        }

        /** The player renderer of {@code skinName}, or null. */
        @SuppressWarnings("unchecked")
        public <R extends LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>>> R getSkin(String skinName) {
            return (R) skins.get(skinName);
        }
    }
}
