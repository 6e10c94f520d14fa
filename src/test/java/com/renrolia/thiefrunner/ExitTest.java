/*
 * Walks the exit path from the main menu. LSK opens the confirmation and No returns to the menu.
 * Back opens it again, and Yes ends the MIDlet thread. The records read afterwards then hold the
 * settings and the progress.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import org.junit.Test;

public class ExitTest {

    @Test
    public void confirmedExitSavesSettingsAndProgressAndEnds() throws Exception {
        Phone.toMainMenu();
        // The settings record is absent before the exit, so the one read at the end is written
        // during this run.
        assertNull(Phone.record("THRUS"));

        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.EXIT_CONFIRMATION));
        Phone.key(Phone.FIRE); // No
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));

        Phone.key(Phone.BACK);
        assertTrue(Phone.awaitState(3000, TRCanvas.EXIT_CONFIRMATION));
        Phone.key(Phone.DOWN);
        Phone.display().keyPressed(Phone.FIRE); // Yes
        // Yes stops the MIDlet thread; join waits up to 5 s for it before the check that it ended.
        ThiefRunnerMidlet.ms_vThread.join(5000);
        assertFalse(ThiefRunnerMidlet.ms_vThread.isAlive());

        byte[] settings = Phone.record("THRUS");
        assertEquals(2, settings.length);
        assertEquals(0, settings[1]); // Spanish, confirmed at first start
        byte[] progress = Phone.record("THRUR");
        // The progress record is 73 bytes, and its first byte is the story's mission, 1 on a fresh
        // start.
        assertEquals(73, progress.length);
        assertEquals(1, progress[0]);
    }
}
