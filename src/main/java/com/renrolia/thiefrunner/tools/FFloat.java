package com.renrolia.thiefrunner.tools;

/**
 * Fixed-point arithmetic for the game: a value v stands for v / UNIT.
 * 
 * Choices made here: PRECISION is 2 fractional bits, so a full circle,
 * addPrecision(64), is 256 units (as the car frame code counts it). Angles
 * start at east and a quarter turn points down the screen (+y), so turns run
 * clockwise. sineF's k is the number of cycles per period (its sign flips
 * the phase). hyperbola is (d*x + c) / (a*x + b).
 */
public class FFloat
{
	/** Number of fractional bits. */
	private static final int PRECISION = 2;

	/** The fixed-point 1.0. */
	public static final int UNIT = 1 << PRECISION;

	/** A full circle in fixed-point angle units. */
	private static final int CIRCLE = 64 << PRECISION;

	public static int addPrecision(int value)
	{
		return value << PRECISION;
	}

	public static int quitPrecision(int value)
	{
		return value >> PRECISION;
	}

	public static int mul(int a, int b)
	{
		return (int) (((long) a * b) >> PRECISION);
	}

	public static int sum(int a, int b)
	{
		return a + b;
	}

	/** r * cos(angle), with the angle in CIRCLE units, wrapped into one turn. */
	public static int cos(int angle, int r)
	{
		return round(r * Math.cos(toRadians(angle)));
	}

	/** r * sin(angle), with the angle in CIRCLE units, wrapped into one turn. */
	public static int sin(int angle, int r)
	{
		return round(r * Math.sin(toRadians(angle)));
	}

	/**
	 * Direction of the vector from (x1, y1) to (x2, y2) in [0, CIRCLE * units),
	 * 0 being east. A zero vector gives 0.
	 */
	public static int atan2(int x1, int y1, int x2, int y2, byte units)
	{
		long dx = (long) x2 - x1;
		long dy = (long) y2 - y1;
		if (dx == 0 && dy == 0)
		{
			return 0;
		}
		long ax = Math.abs(dx);
		long ay = Math.abs(dy);
		// atan of the smaller over the larger side, in [0, pi/4]; exact at 0 and at 1
		double t = (double) Math.min(ax, ay) / Math.max(ax, ay);
		double a = Math.PI / 4 * t + 0.273 * t * (1 - t);
		if (ay > ax)
		{
			a = Math.PI / 2 - a;
		}
		if (dx < 0)
		{
			a = Math.PI - a;
		}
		if (dy < 0)
		{
			a = 2 * Math.PI - a;
		}
		int full = CIRCLE * units;
		return round(a * full / (2 * Math.PI)) % full;
	}

	/**
	 * A wave between lo and hi: k cycles in each period of x (x and period in
	 * the same units).
	 */
	public static int sineF(int x, int period, int k, int lo, int hi)
	{
		double s = Math.sin(2 * Math.PI * k * ((double) x / period));
		return lo + round((hi - lo) * (1 + s) / 2);
	}

	/** (d*x + c) / (a*x + b), computed in long. */
	public static int hyperbola(int x, int a, int b, int c, int d)
	{
		return (int) (((long) d * x + c) / ((long) a * x + b));
	}

	private static double toRadians(int angle)
	{
		int wrapped = angle % CIRCLE;
		if (wrapped < 0)
		{
			wrapped += CIRCLE;
		}
		return 2 * Math.PI * wrapped / CIRCLE;
	}

	private static int round(double value)
	{
		return (int) (long) Math.floor(value + 0.5);
	}
}
