/*
 * Drives LanternPhysics tick by tick with a position, a yaw and a tick counter, then reads pitch
 * and roll for a partial tick. Partial 0 gives the previous tick's angle, partial 1 the latest,
 * and values in between interpolate linearly. The tests cover lag on a forward start, settling
 * when still, roll from turning or strafing, ignoring a jump after skipped ticks, and the offset
 * that keeps the hanging point fixed.
 */
package com.seldania.smoothplayeranimations.pose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class LanternPhysicsTest {

    @Test
    void lagsBehindForwardStartInterpolatesAndSettles() {
        LanternPhysics p = new LanternPhysics();
        int t = 0;
        double z = 0;
        // Three still ticks give the physics a resting history before the motion starts.
        for (; t < 3; t++) p.tick(0, 64, 0, 0f, t);
        // Facing +Z at yaw 0, speeding up forward.
        for (int i = 1; i <= 3; i++, t++) p.tick(0, 64, z += 0.08 * i, 0f, t);
        // The angle at the end of the last speed-up tick, which becomes the previous value after
        // the next tick.
        float before = p.pitch(1f);
        p.tick(0, 64, z += 0.24, 0f, t++);
        assertTrue(p.pitch(1f) < -0.05f, "a lantern lags behind a forward start");
        assertEquals(0f, p.roll(1f), 1e-6f);
        assertEquals(before, p.pitch(0f), 1e-6f);
        assertEquals((before + p.pitch(1f)) / 2f, p.pitch(0.5f), 1e-6f);
        // After 200 still ticks the swing has died down to within 0.001 of rest.
        for (int i = 0; i < 200; i++) p.tick(0, 64, z, 0f, t++);
        assertEquals(0f, p.pitch(1f), 1e-3f);
    }

    @Test
    void turningOrStrafingRightSwingsItLeft() {
        LanternPhysics turn = new LanternPhysics();
        LanternPhysics strafe = new LanternPhysics();
        double x = 0;
        for (int t = 0; t < 6; t++) {
            // The yaw grows by 10 degrees each tick while the position stays put.
            turn.tick(0, 64, 0, t * 10f, t);
            // At yaw 0 the player's right is -X.
            strafe.tick(x -= 0.05 * t, 64, 0, 0f, t);
        }
        // Turning right and strafing right both give a negative roll.
        assertTrue(turn.roll(1f) < -0.01f);
        assertTrue(strafe.roll(1f) < -0.01f);
    }

    @Test
    void skippedTicksDoNotKickIt() {
        LanternPhysics p = new LanternPhysics();
        for (int t = 0; t < 3; t++) p.tick(0, 64, 0, 0f, t);
        // Back after a pause, teleported: the jump in position is no motion.
        for (int t = 20; t < 25; t++) p.tick(0, 64, 30, 0f, t);
        // The result is exactly zero, so the jump produced no swing at all.
        assertEquals(0f, p.pitch(1f));
    }

    @Test
    void anchorCorrectionKeepsHangingPointFixed() {
        float pitch = 0.4f, roll = -0.3f;
        float[] out = new float[3];
        // out receives the offset that cancels the anchor's movement under this pitch and roll.
        LanternPhysics.fixedAnchorCorrection(pitch, roll, out);
        // The item turns as the animation applies it: -pitch about x, then -roll about the second axis.
        Vector3f anchor = new Matrix3f().rotateY(-roll).rotateX(-pitch)
                .transform(new Vector3f(0f, 0f, LanternPhysics.ANCHOR));
        // Adding out to the rotated anchor must give back (0, 0, ANCHOR), so out is the unrotated
        // anchor minus the rotated one.
        assertEquals(0f, anchor.x + out[0], 1e-5f);
        assertEquals(0f, anchor.y + out[1], 1e-5f);
        assertEquals(LanternPhysics.ANCHOR, anchor.z + out[2], 1e-5f);
    }
}
