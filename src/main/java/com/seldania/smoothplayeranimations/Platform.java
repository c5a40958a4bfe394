package com.seldania.smoothplayeranimations;

import net.minecraftforge.fml.ModList;

/** Loader queries the compat bridges share. */
public final class Platform {

    private Platform() {}

    /** Whether Forge's mod list holds a mod with this id. */
    public static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
