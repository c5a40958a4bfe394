/*
 * Pairs an animation id with the PlayerAnimManager layer it plays on; on() just constructs one.
 */
package com.seldania.smoothplayeranimations.anim;

import net.minecraft.resources.ResourceLocation;

public record AnimSpec(ResourceLocation animId, PlayerAnimManager.Layer layer) {
    public static AnimSpec on(ResourceLocation id, PlayerAnimManager.Layer layer) {
        return new AnimSpec(id, layer);
    }
}
