/*
 * AirborneHeight records the takeoff height at liftoff and the highest y seen by update. peakRise
 * is that peak minus the takeoff height, and land resets it to 0. A new liftoff starts again from
 * 0.
 */
package com.seldania.smoothplayeranimations.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AirborneHeightTest {

    @Test
    void peakRiseIsTheHighestPointAboveTakeOffUntilLanding() {
        AirborneHeight h = new AirborneHeight();
        h.liftoff(64.0);
        h.update(65.25);
        h.update(63.0);
        // 65.25 - 64 = 1.25, and the later fall to 63 does not lower the peak.
        assertEquals(1.25, h.peakRise(), 1e-9);
        h.land();
        assertEquals(0.0, h.peakRise());
        h.liftoff(63.0);
        assertEquals(0.0, h.peakRise());
    }
}
