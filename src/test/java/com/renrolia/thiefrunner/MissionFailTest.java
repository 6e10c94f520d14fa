package com.renrolia.thiefrunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;

import org.junit.Test;

public class MissionFailTest {

    /**
     * Saved progress at mission 4 is continued on the next start; the mission then fails for each
     * reason the code gives, RSK retries it and LSK leaves to the Play menu, with no progress made.
     */
    @Test
    public void timeUpRunOverAndCrashFailTheMissionAndRskRetriesIt() throws Exception {
        byte[] saved = Phone.progress(4, 11, 22, 33);
        Phone.create();
        Phone.saveRecord("THRUR", saved);
        Phone.toMainMenu();
        Phone.choose(0);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
        Phone.key(Phone.FIRE); // Continue
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_LOADING));
        assertFalse(Game.freeMode);

        // Time up: the first walk's timer nearly run out.
        Autopilot.play(() -> Game.chronoActive && Game.playerState == Game.PLAYER_WALKING, 20000);
        assertEquals(3, Game.mapNumber); // mission 4's map
        Phone.await(3000, () -> {
            Game.timer = 1;
            return !Game.chronoActive;
        });
        assertEquals(Game.TIME_UP, endReason());

        // Run over: the walker steps onto a traffic car.
        Autopilot.play(() -> Game.chronoActive && Game.playerState == Game.PLAYER_WALKING, 20000);
        Phone.await(3000, () -> {
            Game.XPlayerPos = Game.trafficCarPos[0][0];
            Game.YPlayerPos = Game.trafficCarPos[0][1];
            return !Game.chronoActive;
        });
        assertEquals(Game.PLAYER_WALKING_DEAD, Game.playerState);
        assertEquals(Game.OVER_RUN, endReason());

        // Crash: the car, with life nearly gone, is driven at full gas into what lies ahead.
        Autopilot.play(() -> Game.chronoActive && Game.playerState == Game.PLAYER_DRIVING, 30000);
        Game.carPlayerLife = 1;
        Phone.display().keyPressed(Phone.UP);
        Phone.await(10000, () -> !Game.chronoActive);
        Phone.display().keyReleased(Phone.UP);
        assertEquals(Game.PLAYER_DRIVING_DEAD, Game.playerState);
        assertTrue(Phone.awaitState(5000, TRCanvas.MISSION_END));
        assertEquals(Game.CRASH, Game.missionEndState);

        Autopilot.skipWait();
        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
        assertEquals(4, Game.nextMission);
        assertArrayEquals(saved, Phone.record("THRUR"));
    }

    /** Waits for the mission-end screen, then retries with RSK; returns the end state shown. */
    private static byte endReason() throws Exception {
        assertTrue(Phone.awaitState(5000, TRCanvas.MISSION_END));
        byte reason = Game.missionEndState;
        Autopilot.skipWait();
        Phone.key(Phone.RSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_LOADING));
        assertEquals(4, Game.nextMission);
        return reason;
    }
}
