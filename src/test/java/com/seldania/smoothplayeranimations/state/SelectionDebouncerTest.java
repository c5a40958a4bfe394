/*
 * SelectionDebouncer ranks picks with the function it is given, here the tens digit, and holds
 * back a drop to a lower rank. The lower pick has to be asked for three updates in a row before it
 * is returned, while a pick of equal or higher rank passes at once. A true state-change flag, or a
 * reset, lets the lower pick through immediately.
 */
package com.seldania.smoothplayeranimations.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SelectionDebouncerTest {

    /** Rank is the tens digit, so 20 and 21 are two clips of one rank. */
    private final SelectionDebouncer<Integer> d = new SelectionDebouncer<>(i -> i / 10, 3);

    @Test
    void lowerRankWaitsForThreeTicksInARowOthersPassAtOnce() {
        // 20 and then 21 share a rank, so the second one replaces the first at once.
        assertEquals(20, d.update(20, false));
        assertEquals(21, d.update(21, false));
        // 10 is a lower rank, so 21 is kept until 10 has been asked for a third time in a row.
        assertEquals(21, d.update(10, false));
        assertEquals(21, d.update(10, false));
        assertEquals(10, d.update(10, false));
        assertEquals(20, d.update(20, false));
        // A different lower pick restarts the count.
        assertEquals(20, d.update(10, false));
        // 0 differs from the pending 10, so its own count of three starts here.
        assertEquals(20, d.update(0, false));
        assertEquals(20, d.update(0, false));
        assertEquals(0, d.update(0, false));
    }

    @Test
    void stateChangeAndResetTakeTheLowerPickAtOnce() {
        d.update(20, false);
        // The true flag lets the lower 10 through on the first request.
        assertEquals(10, d.update(10, true));
        d.update(20, false);
        d.reset();
        // After reset there is no held pick to protect, so 10 passes at once.
        assertEquals(10, d.update(10, false));
    }
}
