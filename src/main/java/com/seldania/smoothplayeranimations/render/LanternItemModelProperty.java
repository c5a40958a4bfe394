package com.seldania.smoothplayeranimations.render;

import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

/**
 * Item-model property for the two lantern items. The property is {@code 1.0}
 * when the mod is enabled and its lantern animation is on, {@code 0.0}
 * otherwise, so item-model overrides can switch to an animation model.
 */
public final class LanternItemModelProperty {
    public static final ResourceLocation ID = SmoothAnim.id("lantern_animation");

    private LanternItemModelProperty() {}

    /**
     * The config is read on every call, so toggling it takes effect without registering again.
     */
    private static boolean enabled() {
        SmoothAnimConfig cfg = SmoothAnimConfig.get();
        return cfg.enabled && cfg.procedural.lanternAnimation;
    }

    /**
     * Both items share one ID, so one override predicate serves both.
     */
    public static void registerLegacy() {
        ItemProperties.register(Items.f_42778_, ID,
                (stack, level, entity, seed) -> enabled() ? 1.0f : 0.0f);
        ItemProperties.register(Items.f_42779_, ID,
                (stack, level, entity, seed) -> enabled() ? 1.0f : 0.0f);
    }
}
