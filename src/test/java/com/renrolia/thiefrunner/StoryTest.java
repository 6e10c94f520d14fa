package com.renrolia.thiefrunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StoryTest {

    /**
     * New game over saved progress, then the nine missions in story mode, each accomplished with
     * points and saved at its end, the police chasing in missions 3, 4, 5, 8 and 9, and the game
     * marked finished after mission 9.
     */
    @Test
    public void newGamePlaysAllNineMissionsToTheEnd() throws Exception {
        Phone.create();
        Phone.saveRecord("THRUR", Phone.progress(3, 11, 22));
        Phone.toMainMenu();

        Phone.choose(0); // Play: Continue, New game, Mission, Back
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
        assertEquals(4, TRCanvas.numOp);
        Phone.choose(1); // New game asks first, as progress exists
        assertTrue(Phone.awaitState(3000, TRCanvas.NEW_GAME_WARN_SCREEN));
        Phone.key(Phone.FIRE); // No
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
        assertEquals(3, Game.nextMission);
        Phone.choose(1);
        assertTrue(Phone.awaitState(3000, TRCanvas.NEW_GAME_WARN_SCREEN));
        Phone.choose(1); // Yes
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_LOADING));
        assertEquals(1, Game.nextMission);
        assertFalse(Game.freeMode);

        // The loading screen stays 4 s, then fades into mission 1 on map 1.
        long loading = System.currentTimeMillis();
        assertTrue(Phone.awaitState(9000, TRCanvas.PLAY));
        assertTrue(System.currentTimeMillis() - loading >= 3900);
        assertEquals(1, Game.mapNumber);

        for (int m = 1; m <= 9; m++) {
            if (m == 9) {
                // Its second drive starts with the car standing, as every drive does.
                Autopilot.play(() -> Game.missionPhase == 35, 60000);
                assertEquals(0, Game.carPlayerSpeed);
            }
            Autopilot.playToEnd();
            assertEquals("mission " + m, Game.ACCOMPLISHED, Game.missionEndState);
            assertTrue("mission " + m, Game.points > 0);
            assertEquals(m, Game.nextMission);
            assertEquals(Game.points, TRCanvas.progressInfo[m - 1]);
            if (m == 3 || m == 4 || m == 5 || m == 8 || m == 9) {
                assertTrue("police in mission " + m, Autopilot.policeMoved[m]);
            }

            if (m == 1) {
                // The screen takes no input for 4 s; then LSK saves and goes to the Play menu,
                // where Continue goes on with mission 2.
                Phone.key(Phone.RSK);
                assertEquals(TRCanvas.MISSION_END, TRCanvas.menuState);
                Thread.sleep(4000);
                Phone.key(Phone.LSK);
                assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
                assertEquals(2, Game.nextMission);
                assertSaved(2);
                Phone.key(Phone.FIRE); // Continue
                assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_LOADING));
            } else if (m < 9) {
                Autopilot.skipWait();
                Phone.key(Phone.RSK); // Next
                assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_LOADING));
                assertEquals(m + 1, Game.nextMission);
                assertSaved(m + 1);
            } else {
                Autopilot.skipWait();
                assertTrue(Phone.awaitState(3000, TRCanvas.MAIN_MENU));
                assertEquals(10, Game.nextMission);
                assertSaved(10);
            }
        }

        Phone.choose(0); // a finished game offers New game, Mission, Back
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
        assertEquals(3, TRCanvas.numOp);
    }

    /**
     * THRUR holds one record: the next mission and the points of every mission played so far.
     */
    private static void assertSaved(int nextMission) throws Exception {
        RecordStore store = RecordStore.openRecordStore("THRUR", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        byte[] saved = Phone.record("THRUR");
        assertEquals(nextMission, saved[0]);
        long[] scores = new long[nextMission - 1];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = Phone.score(saved, i);
        }
        assertArrayEquals(Arrays.copyOf(TRCanvas.progressInfo, nextMission - 1), scores);
    }
}
