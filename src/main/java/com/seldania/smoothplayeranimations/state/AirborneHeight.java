package com.seldania.smoothplayeranimations.state;

/** Highest rise above the take-off height during the current air time. */
public final class AirborneHeight {
    private double takeoff;
    private double peak;
    private boolean airborne;

    /** Starts an air time at feet height {@code y}. */
    public void liftoff(double y) {
        takeoff = y;
        peak = y;
        airborne = true;
    }

    /** Records an airborne sample. */
    public void update(double y) {
        if (y > peak) peak = y;
    }

    /** Ends the air time. */
    public void land() {
        airborne = false;
    }

    /** Blocks risen above the take-off so far; 0 on the ground. */
    public double peakRise() {
        return airborne ? peak - takeoff : 0.0;
    }
}
