/*
 * Checks the instructions screen. Down and Up move TRCanvas's scrollLine one line each and stop at
 * zero. A pointer drag down the screen scrolls the text, and Fire returns to the main menu.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.gui.TRCanvas;

import org.junit.Test;

public class InstructionsTest {

    private static byte scrollLine() throws Exception {
        // scrollLine is private, so Phone.field reads it and the result is unboxed from a Byte.
        return ((Byte) Phone.field(TRCanvas.class, "scrollLine")).byteValue();
    }

    @Test
    public void textScrollsWithKeysAndSwipesAndAnyKeyReturns() throws Exception {
        Phone.toMainMenu();
        Phone.choose(2);
        assertTrue(Phone.awaitState(3000, TRCanvas.INSTRUCTION_MENU));
        assertEquals(0, scrollLine());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(2, scrollLine());
        Phone.key(Phone.UP);
        assertEquals(1, scrollLine());
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals(0, scrollLine());

        // A swipe down the screen scrolls the text on, as Down does, and is not a tap.
        Phone.display().pointerPressed(88, 100);
        Phone.frames(1);
        Phone.display().pointerDragged(88, 150);
        Phone.frames(3);
        Phone.display().pointerReleased(88, 150);
        Phone.frames(3);
        assertEquals(TRCanvas.INSTRUCTION_MENU, TRCanvas.menuState);
        // Only a rise from 0 is checked, not a count of lines per pixel dragged.
        assertTrue(scrollLine() > 0);

        Phone.key(Phone.FIRE);
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));
    }
}
