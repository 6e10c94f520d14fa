/*
 * Gathers key and touch events into static state that game code polls instead of handling events
 * directly. Key callbacks set and clear bits in one integer mask, and the isKey queries test those
 * bits, pairing each arrow with a number key. Pointer callbacks may rotate the coordinates, then
 * update the press, drag and release flags and saved points. The position getters copy a point
 * only while its flag is set. eventReceived clears the flags after a caller has handled a gesture.
 */
package com.renrolia.thiefrunner.input;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;
import com.renrolia.thiefrunner.porting.Define;
import com.renrolia.thiefrunner.tools.FFloat;


public class UserInput
{
	static public String[]	debugInputString	= { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	static public int		debugKeyCode;

	private static int		pressX, pressY;
	private static int		releaseX, releaseY;
	private static int		dragX, dragY;
	private static boolean	pressed			= false;
	private static boolean	released		= true;
	private static boolean	dragging		= false;
	private static boolean	clicked			= false;
	private static long		pressTime;

	/**
	 * Instance method that writes static fields and reads ms_vMain, so the canvas must already
	 * exist. Touch is enabled only if the canvas reports both pointer and pointer-motion events;
	 * until then every pointer handler does nothing.
	 */
	public void init()
	{
		initialized = false;
		touchSupported = ThiefRunnerMidlet.ms_vMain.hasPointerEvents() && ThiefRunnerMidlet.ms_vMain.hasPointerMotionEvents();
	}

	public static void freeStructures()
	{
	}

	public static void updateInput()
	{
	}

	/**
	 * Bits: 1, 2, 4 and 8 are up, down, left and right; 16 is fire; 0x20 and 0x40 are the soft
	 * keys; 0x80 is clear; 0x100 to 0x1000 are number keys 2, 8, 4, 6 and 5; 0x2000 is back. The
	 * tests are independent, so a code equal to two constants sets both bits, and an unmapped code
	 * changes nothing.
	 */
	public static void keyPressed( int _key )
	{
		if ( _key == Define.KEYCODE_UP ) keyState |= 1;
		if ( _key == Define.KEYCODE_DOWN ) keyState |= 2;
		if ( _key == Define.KEYCODE_LEFT ) keyState |= 4;
		if ( _key == Define.KEYCODE_RIGHT ) keyState |= 8;
		if ( _key == Define.KEYCODE_FIRE ) keyState |= 16;
		if ( _key == Define.KEYCODE_NUM2 ) keyState |= 0x100;
		if ( _key == Define.KEYCODE_NUM8 ) keyState |= 0x200;
		if ( _key == Define.KEYCODE_NUM4 ) keyState |= 0x400;
		if ( _key == Define.KEYCODE_NUM6 ) keyState |= 0x800;
		if ( _key == Define.KEYCODE_NUM5 ) keyState |= 0x1000;
		if ( _key == Define.KEYCODE_SK_LEFT ) keyState |= 0x0020;
		if ( _key == Define.KEYCODE_SK_RIGHT ) keyState |= 0x0040;
		if ( _key == Define.KEYCODE_CLEAR ) keyState |= 0x0080;
		if ( _key == Define.KEYCODE_BACK ) keyState |= 0x2000;
	}

	/**
	 * Clears exactly the bits keyPressed set for the same code, so each held key stays set until
	 * its own release arrives.
	 */
	public static void keyReleased( int _key )
	{
		if ( _key == Define.KEYCODE_UP ) keyState &= ~1;
		if ( _key == Define.KEYCODE_DOWN ) keyState &= ~2;
		if ( _key == Define.KEYCODE_LEFT ) keyState &= ~4;
		if ( _key == Define.KEYCODE_RIGHT ) keyState &= ~8;
		if ( _key == Define.KEYCODE_FIRE ) keyState &= ~16;
		if ( _key == Define.KEYCODE_NUM2 ) keyState &= ~0x100;
		if ( _key == Define.KEYCODE_NUM8 ) keyState &= ~0x200;
		if ( _key == Define.KEYCODE_NUM4 ) keyState &= ~0x400;
		if ( _key == Define.KEYCODE_NUM6 ) keyState &= ~0x800;
		if ( _key == Define.KEYCODE_NUM5 ) keyState &= ~0x1000;
		if ( _key == Define.KEYCODE_SK_LEFT ) keyState &= ~0x0020;
		if ( _key == Define.KEYCODE_SK_RIGHT ) keyState &= ~0x0040;
		if ( _key == Define.KEYCODE_CLEAR ) keyState &= ~0x0080;
		if ( _key == Define.KEYCODE_BACK ) keyState &= ~0x2000;
	}

	/**
	 * True if either the up arrow or number key 2 is held; the other direction queries and
	 * isKeyFire pair their keys the same way.
	 */
	public static boolean isKeyUp()
	{
		if ( ( keyState & ( 0x0001 | 0x0100 ) ) != 0 ) return true;
		return false;
	}

	public static boolean isKeyDown()
	{
		if ( ( keyState & ( 0x0002 | 0x0200 ) ) != 0 ) return true;
		return false;
	}

	public static boolean isKeyLeft()
	{
		if ( ( keyState & ( 0x0004 | 0x0400 ) ) != 0 ) return true;
		return false;
	}

	public static boolean isKeyRight()
	{
		if ( ( keyState & ( 0x0008 | 0x0800 ) ) != 0 ) return true;
		return false;
	}

	public static boolean isKeyFire()
	{
		if ( ( keyState & ( 0x0010 | 0x1000 ) ) != 0 ) return true;
		return false;
	}

	// the soft key only counts while no arrow key is held
	public static boolean isSoftKeyLeft()
	{
		// Example: with the left soft key and up held, keyState is 0x21, so the masked OR gives
		// 0x21 rather than 0x20 and the method returns false.
		if ( ( keyState & 0x0020 ) == 0x0020 ) if ( ( keyState & 0x0020 | keyState & 0x0001 | keyState & 0x0002 | keyState & 0x0004 | keyState & 0x0008 ) == 0x0020 ) return true;
		return false;
	}

	public static boolean isSoftKeyRight()
	{
		if ( ( keyState & 0x0040 ) == 0x0040 ) if ( ( keyState & 0x0040 | keyState & 0x0001 | keyState & 0x0002 | keyState & 0x0004 | keyState & 0x0008 ) == 0x0040 ) return true;
		return false;
	}

	public static boolean isKeyClear()
	{
		if ( ( keyState & 0x0080 ) != 0 ) return true;
		return false;
	}

	public static boolean isKeyBack()
	{
		if ( ( keyState & 0x2000 ) != 0 ) return true;
		return false;
	}

	public static boolean isAnyKey()
	{
		if ( keyState != 0 ) return true;
		return false;
	}

	/**
	 * Returns false, so the event is reported as not handled; the key-status and trackwheel
	 * handlers below do the same.
	 */
	public boolean keyChar( char character, int status, int time )
	{
		return false;
	}

	public boolean keyRepeat( int keycode, int time )
	{
		return false;
	}

	public boolean keyStatus( int keycode, int status )
	{
		return false;
	}

	public boolean trackwheelClick( int status, int time )
	{
		return false;
	}

	public boolean trackwheelUnclick( int status, int time )
	{
		return false;
	}

	public boolean trackwheelRoll( int amount, int status, int time )
	{
		return false;
	}

	/**
	 * Only the two soft keys reach the mask and return true; every other code returns false.
	 */
	public boolean keyDown( int keycode, int time )
	{
		if ( keycode == Define.KEYCODE_SK_LEFT || keycode == Define.KEYCODE_SK_RIGHT )
		{
			keyPressed( keycode );
			return true;
		}
		return false;
	}

	public boolean keyUp( int keycode, int time )
	{
		if ( keycode == Define.KEYCODE_SK_LEFT || keycode == Define.KEYCODE_SK_RIGHT )
		{
			keyReleased( keycode );
			return true;
		}
		return false;
	}

	private static void processDrag( int _x, int _y )
	{
		if ( touchSupported )
		{
			// A move counts as a drag only once it leaves a box of TOUCH_SCREEN_PREC pixels around
			// the press point on some axis. With a press at (100,100), a move to (103,106) gives
			// dy 6 > 5 and starts a drag, while (104,104) is ignored.
			if ( _x - pressX > Define.TOUCH_SCREEN_PREC || _x - pressX < -Define.TOUCH_SCREEN_PREC || _y - pressY > Define.TOUCH_SCREEN_PREC || _y - pressY < -Define.TOUCH_SCREEN_PREC )
			{
				released = false;
				dragging = true;

				dragX = _x;
				dragY = _y;
			}
		}
	}

	public static void pointerDragged( int _x, int _y )
	{
		// When the canvas width differs from SCR_WIDTH, point (x, y) becomes (SCR_WIDTH - y, x): a
		// touch at (10, 20) becomes (156, 10). The press and release handlers use the same
		// mapping.
		if ( ThiefRunnerMidlet.ms_vMain.getWidth() != Define.SCR_WIDTH ) processDrag( Define.SCR_WIDTH - _y, _x );
		else processDrag( _x, _y );
	}

	private static void processPress( int _x, int _y )
	{
		if ( touchSupported )
		{
			// A press is taken only while no press is held, so a consumed event (eventReceived)
			// does not drop the next one.
			if ( !pressed )
			{
				// Clears the other flags and sets the old release and drag points to -1, so
				// getters report only this new gesture.
				clicked = false;
				dragging = false;
				released = false;
				releaseY = -1;
				releaseX = -1;
				dragY = -1;
				dragX = -1;

				pressed = true;

				pressX = _x;
				pressY = _y;

				pressTime = System.currentTimeMillis();
			}
		}
	}

	public static void pointerPressed( int _x, int _y )
	{
		if ( ThiefRunnerMidlet.ms_vMain.getWidth() != Define.SCR_WIDTH ) processPress( Define.SCR_WIDTH - _y, _x );
		else processPress( _x, _y );
	}

	private static void processRelease( int _x, int _y )
	{
		if ( touchSupported )
		{
			pressed = false;
			released = true;

			releaseX = _x;
			releaseY = _y;

			// A touch held for less than TOUCH_CLICK_TIME (250 ms), and not dragged, counts as a
			// click.
			clicked = !dragging && System.currentTimeMillis() - pressTime < Define.TOUCH_CLICK_TIME;
			// Cleared after the click test, so getDraggedPos reports nothing once the pointer is
			// up.
			dragging = false;
		}
	}

	public static void pointerReleased( int _x, int _y )
	{
		if ( ThiefRunnerMidlet.ms_vMain.getWidth() != Define.SCR_WIDTH ) processRelease( Define.SCR_WIDTH - _y, _x );
		else processRelease( _x, _y );
	}

	/**
	 * Clears all four flags but keeps the coordinates, so each getter writes -1 until a new press
	 * arrives.
	 */
	public static void eventReceived()
	{
		clicked = false;
		dragging = false;
		pressed = false;
		released = false;
	}

	/**
	 * _pos needs at least two slots: x goes into slot 0 and y into slot 1, as in the other
	 * getters. A click reports the release point.
	 */
	public static void getClickPos( int _pos[] )
	{
		if ( clicked )
		{
			_pos[ 0 ] = releaseX;
			_pos[ 1 ] = releaseY;
		}
		else
		{
			_pos[ 0 ] = -1;
			_pos[ 1 ] = -1;
		}
	}

	public static void getPressedPos( int _pos[] )
	{
		if ( pressed )
		{
			_pos[ 0 ] = pressX;
			_pos[ 1 ] = pressY;
		}
		else
		{
			_pos[ 0 ] = -1;
			_pos[ 1 ] = -1;
		}
	}

	public static void getReleasedPos( int _pos[] )
	{
		if ( released )
		{
			_pos[ 0 ] = releaseX;
			_pos[ 1 ] = releaseY;
		}
		else
		{
			_pos[ 0 ] = -1;
			_pos[ 1 ] = -1;
		}
	}

	public static void getDraggedPos( int _pos[] )
	{
		if ( dragging )
		{
			_pos[ 0 ] = dragX;
			_pos[ 1 ] = dragY;
		}
		else
		{
			_pos[ 0 ] = -1;
			_pos[ 1 ] = -1;
		}
	}


	public static int getDraggedDir( byte _angleUnits, int _dragMinDist )
	{
		// Returns -1 unless a drag is active and the drag point is more than _dragMinDist from the
		// press on some axis. Otherwise both points and _angleUnits go to FFloat.atan2. Example: a
		// press at (50,50), a drag to (50,62) and a minimum of 10 give dy 12, so an angle is
		// computed.
		if ( dragging && ( ( dragX - pressX ) > _dragMinDist || ( dragX - pressX ) < -_dragMinDist || ( dragY - pressY ) > _dragMinDist || ( dragY - pressY ) < -_dragMinDist ) ) return FFloat.atan2( pressX, pressY, dragX, dragY,
				_angleUnits );
		return -1;
	}

	public static void getPressedAndDragged( int _pressedPos[], int _draggedPos[] )
	{
		if ( pressed )
		{
			_pressedPos[ 0 ] = pressX;
			_pressedPos[ 1 ] = pressY;

			// While pressed but not dragging, the drag output equals the press point, so callers
			// see zero displacement rather than -1.
			_draggedPos[ 0 ] = ( dragging ? dragX : pressX );
			_draggedPos[ 1 ] = ( dragging ? dragY : pressY );
		}
		else
		{
			_draggedPos[ 0 ] = -1;
			_draggedPos[ 1 ] = -1;

			_pressedPos[ 0 ] = -1;
			_pressedPos[ 1 ] = -1;
		}
	}


	static private boolean	initialized		= false;
	static public boolean	touchSupported	= false;


	static private byte		stateNone	= 0;
	static private byte		stateOne	= 1;
	static private byte		stateTwo	= 2;
	static private byte		stateThree	= 3;
	static private byte		stateFour	= 4;

	private static long		clickTimeout	= 100L;

	/**
	 * Held-key mask, written by keyPressed and keyReleased and read by the isKey queries.
	 */
	static private int		keyState		= 0;
}
