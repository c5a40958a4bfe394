package com.seldania.smoothplayeranimations.cem;

/** Composes one head rotation axis for the clip runtimes. */
public final class HeadLookComposition {
    private HeadLookComposition() {}

    /**
     * The clip's offset plus the smoothed look (radians), or the incoming value unchanged while a
     * camera mod owns this axis ({@code external}).
     */
    public static float axis(boolean external, float incoming, float clip, float look) {
        return external ? incoming : clip + look;
    }
}
