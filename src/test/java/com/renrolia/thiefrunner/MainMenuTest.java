package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.gui.TRCanvas;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void keysAndTouchOpenEachEntry() throws Exception {
        Phone.toMainMenu();
        Phone.choose(0);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));

        Phone.choose(3); // About
        assertTrue(Phone.awaitState(3000, TRCanvas.ABOUT_MENU));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));

        // Touch: pressing a row selects it, and releasing on it opens it (row 1: Options), with
        // one tap each time, after every screen change.
        int rowY = TRCanvas.topY + TRCanvas.buttonHeight + TRCanvas.interSpace + TRCanvas.buttonHeight / 2;
        for (int i = 0; i < 2; i++) {
            Phone.tap(88, rowY);
            assertTrue(Phone.awaitState(3000, TRCanvas.OPTION_MENU));
            Phone.key(Phone.BACK);
            assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));
        }

        // Exit is the fifth entry on a touch screen.
        Phone.choose(4);
        assertTrue(Phone.awaitState(3000, TRCanvas.EXIT_CONFIRMATION));
        Phone.key(Phone.FIRE); // No
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));
        assertEquals(0, TRCanvas.visOpSel);
    }
}
