package com.seldania.smoothplayeranimations.state;

/** Who drives the arms this tick, as decided by {@link ActionController}. */
public enum UpperBodyMode {
    /** Our action layer plays on the arms. */
    OURS,
    /** Another source owns the arms; the base layer leaves them out. */
    YIELD,
    /** Nothing claims the arms; the base layer drives them. */
    FREE
}
