/*
 * Checks that confirming a language on the Options language screen reloads the texts at once and
 * keeps that screen up. The test reaches the main menu, saves the first text, then opens Options
 * and Language. Moving right only selects the next language. FIRE then applies it, so
 * ResourcesManager.language goes from 0 to 1 and the first text changes. LSK and BACK then lead
 * back to the main menu.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;

import org.junit.Test;

public class OptionsLanguageTest {

    @Test
    public void applyStaysOnTheScreenAndReloadsTheTexts() throws Exception {
        Phone.toMainMenu();
        String spanishPlay = ResourcesManager.textSource[0];
        Phone.choose(1); // Options
        assertTrue(Phone.awaitState(3000, TRCanvas.OPTION_MENU));
        Phone.choose(1); // Language
        assertTrue(Phone.awaitState(3000, TRCanvas.SELECT_LAN_MENU));

        Phone.key(Phone.RIGHT);
        assertEquals(0, ResourcesManager.language); // picked, not applied yet
        Phone.key(Phone.FIRE);
        assertEquals(1, ResourcesManager.language);
        assertNotEquals(spanishPlay, ResourcesManager.textSource[0]);
        // Four frames let the canvas loop finish the pass that handled FIRE, so a screen switch
        // caused by the key would already show in menuState.
        Phone.frames(4);
        assertEquals(TRCanvas.SELECT_LAN_MENU, TRCanvas.menuState);

        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.OPTION_MENU));
        Phone.key(Phone.BACK);
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));
    }
}
