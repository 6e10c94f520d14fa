/*
 * Checks that a saved language and saved progress are read when the MIDlet starts. The record
 * stores are written after Phone.create, which makes the MIDlet current so RecordStore can be
 * used, and before Phone.start.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;

import org.junit.Test;

public class SavedSettingsTest {

    @Test
    public void savedLanguageAndProgressAreUsedOnTheNextStart() throws Exception {
        Phone.create();
        Phone.saveRecord("THRUS", new byte[] {0, 2});
        byte[] progress = new byte[73];
        progress[0] = 3;
        // Mission 2's score is the big-endian long in bytes 9 to 16, so 42 in byte 16 alone gives
        // the value 42.
        progress[1 + 8 + 7] = 42; // mission 2 scored 42
        Phone.saveRecord("THRUR", progress);

        Phone.start();
        assertTrue(Phone.awaitState(8000, TRCanvas.ACT_SOUND_MENU)); // no language screen
        assertEquals(2, ResourcesManager.language);
        assertEquals(3, Game.nextMission);
        assertEquals(42L, TRCanvas.progressInfo[1]);
    }
}
