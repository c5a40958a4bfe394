// Stand-in for PlayerAnimator's PlayerAnimationFactory (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Builds one animation layer for a newly created player. */
@FunctionalInterface
public interface PlayerAnimationFactory {
    /** The layer factories run for every player. */
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    @Nullable IAnimation invoke(Player player);

    /** The registered factories, with the id and priority of the layer each builds. */
    final class FactoryHolder {
        private final List<Registration> factories = new ArrayList<>();

        /** Registers a layer: built per player, added to its stack at {@code priority}, stored under {@code id}. */
        public void registerFactory(@Nullable ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Registration(id, priority, factory));
        }

        /** Builds every registered layer for {@code player} into its stack and associated data. */
        public void prepareAnimations(AbstractClientPlayer player, AnimationStack stack,
                                      Map<ResourceLocation, IAnimation> data) {
            for (Registration r : factories) {
                IAnimation layer = r.factory().invoke(player);
                if (layer == null) continue;
                stack.addAnimLayer(r.priority(), layer);
                if (r.id() != null) data.put(r.id(), layer);
            }
        }

        private record Registration(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
        }
    }
}
