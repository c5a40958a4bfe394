package com.seldania.smoothplayeranimations.state;

import java.util.Objects;
import java.util.function.ToIntFunction;

/**
 * Delays a drop to a lower-rank selection (run to walk, walk to idle) until it has been chosen
 * for {@code ticks} updates in a row, as the state debounce does; anything else is taken at once.
 */
public final class SelectionDebouncer<T> {
    private final ToIntFunction<T> rank;
    private final int ticks;
    private T accepted;
    private T pending;
    private int pendingTicks;

    public SelectionDebouncer(ToIntFunction<T> rank, int ticks) {
        this.rank = rank;
        this.ticks = ticks;
    }

    /** The selection to play this tick; a state change takes {@code raw} at once. */
    public T update(T raw, boolean stateChanged) {
        boolean lower = !stateChanged && raw != null && accepted != null
                && rank.applyAsInt(raw) < rank.applyAsInt(accepted);
        if (!lower) {
            pending = null;
            pendingTicks = 0;
            accepted = raw;
            return raw;
        }
        if (Objects.equals(raw, pending)) pendingTicks++;
        else { pending = raw; pendingTicks = 1; }
        if (pendingTicks >= ticks) {
            accepted = raw;
            pending = null;
            pendingTicks = 0;
        }
        return accepted;
    }

    /** Forgets the accepted and pending selections. */
    public void reset() {
        accepted = null;
        pending = null;
        pendingTicks = 0;
    }
}
