/*
 * Holds the mod id and a shared SLF4J logger, and builds resource locations namespaced under that
 * id.
 */
package com.seldania.smoothplayeranimations;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Mod-wide constants and logger. */
public final class SmoothAnim {

    private SmoothAnim() {}

    public static final String MOD_ID = "smoothplayeranimations";
    public static final Logger LOGGER = LoggerFactory.getLogger("SmoothAnim");

    /** Namespaced id helper. */
    public static ResourceLocation id(String path) {
        // The path goes under MOD_ID, so id("x") names smoothplayeranimations:x.
        return new ResourceLocation(MOD_ID, path);
    }
}
