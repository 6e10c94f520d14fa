/*
 * Checks FFloat's fixed-point helpers against exact values: cos and sin at quarter turns and with
 * wrapped angles, atan2 at eighths and for a zero vector, the signs of the three hyperbola curves,
 * and mul and sineF results.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.tools.FFloat;

import org.junit.Test;

public class FFloatTest {

    @Test
    public void quarterTurnsAreExactAndAnglesWrap() {
        // r is 10.0 in fixed point (40); at quarter turns the product with Math.cos or Math.sin
        // rounds to exactly 0 or ±40.
        int r = FFloat.addPrecision(10);
        assertEquals(r, FFloat.cos(0, r));
        assertEquals(0, FFloat.sin(0, r));
        assertEquals(0, FFloat.cos(Game.CIRCLE_2_8, r));
        assertEquals(r, FFloat.sin(Game.CIRCLE_2_8, r)); // a quarter turn points down the screen
        assertEquals(-r, FFloat.cos(Game.CIRCLE_4_8, r));
        // toRadians wraps the negative angle to three quarters of a turn, where sin is -1.
        assertEquals(-r, FFloat.sin(-Game.CIRCLE_2_8, r));
        assertEquals(FFloat.sin(Game.CIRCLE_1_8, r), FFloat.sin(Game.CIRCLE_1_8 + 3 * Game.CIRCLE_N_DEGREES, r));
    }

    @Test
    public void atan2GivesExactEighthsAndZeroForNoVector() {
        // Both dx and dy are zero, so atan2 takes its early return of 0.
        assertEquals(0, FFloat.atan2(5, 5, 5, 5, (byte) 1));
        assertEquals(0, FFloat.atan2(0, 0, 1, 0, (byte) 1));
        // Equal sides give t = 1, where 0.273 * t * (1 - t) vanishes and the angle is exactly
        // pi/4.
        assertEquals(Game.CIRCLE_1_8, FFloat.atan2(0, 0, 7, 7, (byte) 1));
        assertEquals(Game.CIRCLE_2_8, FFloat.atan2(0, 0, 0, 1, (byte) 1));
        assertEquals(Game.CIRCLE_4_8, FFloat.atan2(0, 0, -100000, 0, (byte) 1));
        // With dx = 3 and dy = -3, a = pi/4, and the dy < 0 step turns it into 2pi - pi/4, seven
        // eighths.
        assertEquals(Game.CIRCLE_7_8, FFloat.atan2(0, 0, 3, -3, (byte) 1));
        // (2, 1) gives t = 0.5, away from the exact points, so only the range is checked.
        int a = FFloat.atan2(0, 0, 2, 1, (byte) 1);
        assertTrue(a > 0 && a < Game.CIRCLE_1_8);
    }

    @Test
    public void accelerationCurveBrakesAcceleratesAndHolds() {
        // The three branches of Game.computeCarAcceleration.
        for (int t = 1; t < 5000; t += 50) {
            assertTrue(FFloat.hyperbola(-t, 1, -1550, -20, -13000) < 0);
        }
        for (int x = 50; x < 2016; x += 50) {
            // The numerator and the denominator 3x - 7000 are both negative here; at x = 50 that
            // is -11102 / -6850 = 1.
            assertTrue(FFloat.hyperbola(x, 3, -7000, -2, -222) > 0);
        }
        for (int x = 2016; x < 100000; x += 500) {
            // Past 1475 the denominator 2x - 2950 is positive; at x = 2016 it is 1082.
            assertTrue(FFloat.hyperbola(x, 2, -2950, -5, 6500) >= 0);
        }
    }

    @Test
    public void mulAndSineKeepTheirRanges() {
        // The touch comment's example: 250 at half strength is 125.
        assertEquals(125, FFloat.quitPrecision(FFloat.mul(FFloat.addPrecision(250), FFloat.UNIT / 2)));
        assertEquals(FFloat.addPrecision(400) * 1000, FFloat.mul(FFloat.addPrecision(400), FFloat.addPrecision(1000)));
        for (int ms = 0; ms < 1000; ms += 25) {
            int v = FFloat.sineF(ms, 1000, 1, 10, 40);
            assertTrue(v >= 10 && v <= 40);
        }
        // x = 250 of 1000 with k = 1 gives sin(pi/2) = 1, so 10 + round(30 * 2 / 2) = 40.
        assertEquals(40, FFloat.sineF(250, 1000, 1, 10, 40));
    }
}
