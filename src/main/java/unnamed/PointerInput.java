/*
 * Turns raw key and pointer events into state that the game polls. Key presses and releases set
 * and clear bits in one shared mask, and the held-key queries read that mask, pairing each
 * direction with a number key. Pointer events are rotated into a 240-wide layout when needed, then
 * drive a press, drag and release cycle. The position getters copy that cycle's coordinates into
 * caller arrays, writing -1 when the matching state is not active. checkPointerSupport must run
 * before pointer input works, since every pointer handler does nothing while pointerEnabled is
 * false.
 */
package unnamed;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

public final class PointerInput {
	private static final byte modeNone = 0;
	private static final byte modeFirst = 1;
	private static final byte modeSecond = 2;
	private static final byte modeThird = 3;
	private static final byte modeFourth = 4;
	public static boolean pointerEnabled = false;
	private static boolean pressed = false;
	/**
	 * True between gestures; it starts true so the first press is accepted, and handlePress only
	 * takes a press while it holds.
	 */
	private static boolean idle = true;
	private static boolean dragging = false;
	private static boolean tapped = false;

	private static int pressStartX;
	private static int pressStartY;
	private static int releaseX;
	private static int releaseY;
	private static int dragX;
	private static int dragY;

	private static long pressTimeMs;
	private static long holdThresholdMs = 100L;

	// held keys as a single int bitmask
	private static final int BIT_LEFT = 0x01;
	private static final int BIT_RIGHT = 0x02;
	private static final int BIT_UP = 0x04;
	private static final int BIT_DOWN = 0x08;
	private static final int BIT_FIRE = 0x10;
	private static final int BIT_SOFT_LEFT = 0x20;
	private static final int BIT_SOFT_RIGHT = 0x40;
	private static final int BIT_CLEAR_KEY = 0x80;
	private static final int BIT_2 = 0x100;
	private static final int BIT_8 = 0x200;
	private static final int BIT_4 = 0x400;
	private static final int BIT_6 = 0x800;
	private static final int BIT_5 = 0x1000;
	private static final int BIT_CLEAR = 0x2000;
	/**
	 * One bit per held key, set by pressKey and cleared by releaseKey, so several keys can be held
	 * at once.
	 */
	private static int keyFlags = 0;

	private static boolean pointerChecked = false;

	public static void checkPointerSupport() {
		pointerChecked = false;
		// Pointer input is enabled only when the display reports both pointer and pointer-motion
		// events.
		pointerEnabled = ThiefRunnerMidlet.ms_vMain.hasPointerEvents() && ThiefRunnerMidlet.ms_vMain.hasPointerMotionEvents();
	}

	public static void reset() {
	}

	public static void shutdown() {
	}

	/**
	 * Codes matched by no branch leave the mask unchanged; -8 sets two bits, which releaseKey
	 * clears together.
	 */
	public static void pressKey(int keyCode) {
		switch (keyCode) {
			case -5:
				keyFlags |= BIT_FIRE;
				break;
			case -4:
				keyFlags |= BIT_DOWN;
				break;
			case -3:
				keyFlags |= BIT_UP;
				break;
			case -2:
				keyFlags |= BIT_RIGHT;
				break;
			case -1:
				keyFlags |= BIT_LEFT;
				break;
			default:
				break;
		}

		if (keyCode == 50) {
			keyFlags |= BIT_2;
		}

		if (keyCode == 56) {
			keyFlags |= BIT_8;
		}

		if (keyCode == 52) {
			keyFlags |= BIT_4;
		}

		if (keyCode == 54) {
			keyFlags |= BIT_6;
		}

		if (keyCode == 53) {
			keyFlags |= BIT_5;
		}

		if (keyCode == -21) {
			keyFlags |= BIT_SOFT_LEFT;
		}

		if (keyCode == -22) {
			keyFlags |= BIT_SOFT_RIGHT;
		}

		if (keyCode == -8) {
			keyFlags |= BIT_CLEAR_KEY;
		}

		if (keyCode == -8) {
			keyFlags |= BIT_CLEAR;
		}

	}

	/**
	 * Only the released key's own bits are cleared, so other keys pressed at the same time stay
	 * held.
	 */
	public static void releaseKey(int keyCode) {
		switch (keyCode) {
			case -5:
				keyFlags &= ~BIT_FIRE;
				break;
			case -4:
				keyFlags &= ~BIT_DOWN;
				break;
			case -3:
				keyFlags &= ~BIT_UP;
				break;
			case -2:
				keyFlags &= ~BIT_RIGHT;
				break;
			case -1:
				keyFlags &= ~BIT_LEFT;
				break;
			default:
				break;
		}

		if (keyCode == 50) {
			keyFlags &= ~BIT_2;
		}

		if (keyCode == 56) {
			keyFlags &= ~BIT_8;
		}

		if (keyCode == 52) {
			keyFlags &= ~BIT_4;
		}

		if (keyCode == 54) {
			keyFlags &= ~BIT_6;
		}

		if (keyCode == 53) {
			keyFlags &= ~BIT_5;
		}

		if (keyCode == -21) {
			keyFlags &= ~BIT_SOFT_LEFT;
		}

		if (keyCode == -22) {
			keyFlags &= ~BIT_SOFT_RIGHT;
		}

		if (keyCode == -8) {
			keyFlags &= ~BIT_CLEAR_KEY;
		}

		if (keyCode == -8) {
			keyFlags &= ~BIT_CLEAR;
		}

	}

	public static boolean isLeftHeld() {
		// Either bit counts, so a direction reads as held while its arrow or its paired number key
		// is down.
		return (keyFlags & (BIT_LEFT | BIT_2)) != 0;
	}

	public static boolean isRightHeld() {
		return (keyFlags & (BIT_RIGHT | BIT_8)) != 0;
	}

	public static boolean isUpHeld() {
		return (keyFlags & (BIT_UP | BIT_4)) != 0;
	}

	public static boolean isDownHeld() {
		return (keyFlags & (BIT_DOWN | BIT_6)) != 0;
	}

	public static boolean isFireHeld() {
		return (keyFlags & (BIT_FIRE | BIT_5)) != 0;
	}

	public static boolean isSoftLeftOnly() {
		// Fire and number-key bits are masked out, so soft-left plus fire is true, while soft-left
		// plus up is false.
		return (keyFlags & BIT_SOFT_LEFT | keyFlags & BIT_LEFT | keyFlags & BIT_RIGHT | keyFlags & BIT_UP | keyFlags & BIT_DOWN) == BIT_SOFT_LEFT;
	}

	public static boolean isSoftRightOnly() {
		return (keyFlags & BIT_SOFT_RIGHT | keyFlags & BIT_LEFT | keyFlags & BIT_RIGHT | keyFlags & BIT_UP | keyFlags & BIT_DOWN) == BIT_SOFT_RIGHT;
	}

	public static boolean isClearHeld() {
		return (keyFlags & BIT_CLEAR) != 0;
	}

	// on screens not 240 wide, coordinates are rotated into the 240-wide layout
	public static void onPointerDragged(int x, int y) {
		// For example, a touch at (10, 30) on a screen of another width is handled as (210, 30
		// becoming 10), that is (210, 10).
		if(ThiefRunnerMidlet.ms_vMain.getWidth() != 240)
			handleDrag(240 - y, x);
		else
			handleDrag(x, y);
	}

	private static void handleDrag(int x, int y) {
		// Movement must exceed 7 pixels on some axis from the press point: from (100, 100), (105,
		// 108) starts a drag, but (107, 107) does not.
		if (pointerEnabled && (x - pressStartX > 7 || x - pressStartX < -7 || y - pressStartY > 7 || y - pressStartY < -7)) {
			idle = false;
			dragging = true;
			dragX = x;
			dragY = y;
		}

	}

	public static void onPointerPressed(int x, int y) {
		if(ThiefRunnerMidlet.ms_vMain.getWidth() != 240)
			handlePress(240 - y, x);
		else
			handlePress(x, y);
	}

	private static void handlePress(int x, int y) {
		// A second press before the release is ignored, so the recorded start point stays that of
		// the first press.
		if (pointerEnabled && idle) {
			tapped = false;
			dragging = false;
			idle = false;
			// Clearing the release and drag points stops the getters from reporting the previous
			// gesture's coordinates.
			releaseX = -1;
			releaseY = -1;
			dragX = -1;
			dragY = -1;
			pressed = true;
			pressStartX = x;
			pressStartY = y;
			pressTimeMs = System.currentTimeMillis();
		}

	}

	public static void onPointerReleased(int x, int y) {
		if(ThiefRunnerMidlet.ms_vMain.getWidth() != 240)
			handleRelease(240 - y, x);
		else
			handleRelease(x, y);
	}

	private static void handleRelease(int x, int y) {
		// Any release ends the gesture and sets idle again, whether or not a drag happened.
		if (pointerEnabled) {
			dragging = false;
			pressed = false;
			idle = true;
			releaseX = x;
			releaseY = y;
			// a release shortly after the press counts as a tap
			tapped = System.currentTimeMillis() - pressTimeMs < 250L;
		}

	}

	public static void clearPointerState() {
		tapped = false;
		dragging = false;
		pressed = false;
		// Leaving idle false means further presses are ignored until the next release sets it back
		// to true.
		idle = false;
	}

	/**
	 * Each getter writes two elements, so out must have a length of at least 2.
	 */
	public static void getTapPosition(int[] out) {
		if (tapped) {
			out[0] = releaseX;
			out[1] = releaseY;
		} else {
			out[1] = -1;
			out[0] = -1;
		}

	}

	public static void getPressPosition(int[] out) {
		if (pressed) {
			out[0] = pressStartX;
			out[1] = pressStartY;
		} else {
			out[1] = -1;
			out[0] = -1;
		}

	}

	public static void getReleasePosition(int[] out) {
		// Right after a press, the release point was reset to -1, so this reports -1 until the
		// finger lifts.
		if (idle) {
			out[0] = releaseX;
			out[1] = releaseY;
		} else {
			out[1] = -1;
			out[0] = -1;
		}

	}

	public static void getDragPosition(int[] out) {
		if (dragging) {
			out[0] = dragX;
			out[1] = dragY;
		} else {
			out[1] = -1;
			out[0] = -1;
		}

	}

	public static int getSwipeGesture(byte gesture, int threshold) {
		// Returns -1 unless a drag has moved past threshold on some axis; otherwise it returns
		// MathUtil.getDirection's result for the line from the press point to the drag point.
		return dragging && (dragX - pressStartX > threshold || dragX - pressStartX < -threshold || dragY - pressStartY > threshold || dragY - pressStartY < -threshold) ? MathUtil.getDirection(pressStartX, pressStartY, dragX, dragY, (byte)1) : -1;
	}

	public static void getPointerPositions(int[] start, int[] current) {
		if (pressed) {
			start[0] = pressStartX;
			start[1] = pressStartY;
			// While pressed but not yet dragging, the current point equals the start point.
			current[0] = dragging ? dragX : pressStartX;
			current[1] = dragging ? dragY : pressStartY;
		} else {
			current[1] = -1;
			current[0] = -1;
			start[1] = -1;
			start[0] = -1;
		}

	}
}
