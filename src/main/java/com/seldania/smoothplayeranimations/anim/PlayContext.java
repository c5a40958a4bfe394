package com.seldania.smoothplayeranimations.anim;

import net.minecraft.resources.ResourceLocation;

/**
 * Optional metadata for an animation assigned to a player: the clip identity, the name of the
 * mask used for masked playback, and whether masked parts take their {@code POSITION} from below.
 */
public record PlayContext(ResourceLocation clip, String mask, boolean positionFromBelow) {
    /**
     * No clip and no mask, with position from below off.
     */
    public static PlayContext clear() {
        return new PlayContext(null, null, false);
    }

    public static PlayContext fullBody(ResourceLocation clip) {
        // A null mask means the clip drives every part.
        return new PlayContext(clip, null, false);
    }

    public static PlayContext masked(ResourceLocation clip, String mask, boolean positionFromBelow) {
        return new PlayContext(clip, mask, positionFromBelow);
    }
}
