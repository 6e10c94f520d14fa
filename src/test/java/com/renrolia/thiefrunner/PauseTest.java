package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.Sound;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {

    /**
     * LSK and the MIDlet's pauseApp pause play, LSK and Continue resume it without charging the
     * paused time (nor a fade's), Sound returns to the pause menu, and Back to menu -> Yes quits
     * to the main menu.
     */
    @Test
    public void pauseResumeSoundAndQuitToMainMenu() throws Exception {
        Phone.toMainMenu();
        Phone.choose(0);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
        Phone.key(Phone.FIRE); // New game
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_LOADING));
        Autopilot.play(() -> Game.chronoActive, 20000); // mission 1's first walk

        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_PAUSE));
        int timer = Game.timer;
        Thread.sleep(1500);
        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY));
        assertTrue(timer - Game.timer < 1000);

        // Nor is the time of a fade (2 s) while the timer runs.
        timer = Game.timer;
        Game.startFadeScreen();
        assertTrue(Phone.await(4000, () -> Game.continueExecution()));
        Phone.loops(2);
        assertTrue(timer - Game.timer < 1000);

        // The system pauses the MIDlet (an incoming call) on its event thread; resuming the
        // MIDlet keeps the pause menu up until the player picks Continue.
        final MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        Display.getDisplay(Phone.midlet).callSerially(() -> access.pauseApp());
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_PAUSE));
        assertEquals(Sound.MAX_VOLUME / 2, Sound.getVolume()); // halved by the automatic pause
        access.startApp();
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_PAUSE));
        Phone.key(Phone.FIRE); // Continue
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY));
        assertEquals(Sound.MAX_VOLUME, Sound.getVolume()); // restored on Continue

        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_PAUSE));
        Phone.choose(2); // Sound
        assertTrue(Phone.awaitState(3000, TRCanvas.ACT_SOUND_MENU));
        Phone.key(Phone.FIRE); // No
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_PAUSE));

        Phone.choose(1); // Back to menu
        assertTrue(Phone.awaitState(3000, TRCanvas.LOSE_PROGRESS_WARN_SCREEN));
        Phone.key(Phone.FIRE); // No
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_PAUSE));
        Phone.choose(1);
        assertTrue(Phone.awaitState(3000, TRCanvas.LOSE_PROGRESS_WARN_SCREEN));
        Phone.choose(1); // Yes
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));
        assertNull(Game.tilemapMatrix); // the game was freed
        assertEquals(Sound.MAX_VOLUME, Sound.getVolume()); // doubled back on leaving
        assertEquals(1, Game.nextMission);
    }
}
