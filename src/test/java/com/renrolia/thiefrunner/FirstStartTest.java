/*
 * Walks the first start. The language screen opens with no language set, and Left and Right cycle
 * three languages, swapping the loaded texts. Back and LSK leave the screen as it is, then Fire
 * passes the sound question to the main menu with the choice kept.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;

import org.junit.Test;

public class FirstStartTest {

    @Test
    public void languageScreenThenSoundQuestionThenMainMenu() throws Exception {
        Phone.start();
        assertTrue(Phone.awaitState(8000, TRCanvas.SELECT_LAN_MENU));
        assertEquals(-1, ResourcesManager.language);
        // Kept to show that a language change reloads textSource.
        String spanishTitle = ResourcesManager.textSource[24];

        // From no language (-1) Right selects 1; further Rights step 1, 2, 0, and Left steps from
        // 0 back to 2, so the choice wraps both ways.
        Phone.key(Phone.RIGHT);
        assertEquals(1, ResourcesManager.language);
        assertNotEquals(spanishTitle, ResourcesManager.textSource[24]);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        assertEquals(0, ResourcesManager.language);
        Phone.key(Phone.LEFT);
        assertEquals(2, ResourcesManager.language);

        // No back icon at first start: back and the left soft key leave the screen as it is.
        Phone.key(Phone.BACK);
        Phone.key(Phone.LSK);
        assertEquals(TRCanvas.SELECT_LAN_MENU, TRCanvas.menuState);

        Phone.key(Phone.FIRE);
        assertTrue(Phone.awaitState(3000, TRCanvas.ACT_SOUND_MENU));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));
        // Language 2, chosen before the first Fire, is still set after the sound question.
        assertEquals(2, ResourcesManager.language);
    }
}
