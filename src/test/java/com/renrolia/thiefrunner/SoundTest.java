/*
 * Exercises sound through the running MIDlet. Answering Yes on the first sound screen starts menu
 * music in Sound.music. An effect takes that player's place until it ends, and the music then
 * returns. Answering No from Options stops it. A second test calls Sound.setVolume directly to
 * check that values are clamped to 0 to MAX_VOLUME.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.Sound;

import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    private static boolean musicPlaying() throws Exception {
        // The first MIDI player of a fresh user.home builds the synthesizer's sound bank (slow).
        return Phone.await(30000, () -> playing(Sound.music, null));
    }

    /** Whether p is a started player other than before. */
    private static boolean playing(Player p, Player before) {
        // Comparing with before means a wait succeeds only once Sound.music has been replaced, not
        // while the player already seen is still started.
        return p != null && p != before && p.getState() == Player.STARTED;
    }

    @Test
    public void yesStartsTheMenuMusicAndOptionsSoundNoStopsIt() throws Exception {
        Phone.start();
        assertTrue(Phone.awaitState(8000, TRCanvas.SELECT_LAN_MENU));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.awaitState(3000, TRCanvas.ACT_SOUND_MENU));
        Phone.choose(1); // Yes
        assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));
        assertTrue(musicPlaying());

        // An effect interrupts the music, which comes back once the effect has ended.
        final Player menu = Sound.music;
        Sound.playSound(Sound.SMS_FX);
        assertTrue(Phone.await(5000, () -> playing(Sound.music, menu)));
        final Player effect = Sound.music;
        // Stopping the effect's player ends it early, so the test need not wait for the effect to
        // play out before the music comes back.
        effect.stop();
        assertTrue(Phone.await(5000, () -> playing(Sound.music, effect)));

        Phone.choose(1); // Options
        assertTrue(Phone.awaitState(3000, TRCanvas.OPTION_MENU));
        Phone.choose(0); // Sound
        assertTrue(Phone.awaitState(3000, TRCanvas.ACT_SOUND_MENU));
        Phone.choose(0); // No
        assertTrue(Phone.awaitState(3000, TRCanvas.OPTION_MENU));
        // A released player or a stopped one both count as silent here.
        assertTrue(Phone.await(3000, new Callable<Boolean>() {
            public Boolean call() {
                return Sound.music == null || Sound.music.getState() != Player.STARTED;
            }
        }));
    }

    @Test
    public void volumeIsClampedToItsRange() {
        Sound.setVolume(Sound.MAX_VOLUME * 2);
        assertEquals(Sound.MAX_VOLUME, Sound.getVolume());
        Sound.setVolume(-5);
        assertEquals(0, Sound.getVolume());
        // 30 lies inside the range and is kept exactly as given.
        Sound.setVolume(30);
        assertEquals(30, Sound.getVolume());
    }
}
