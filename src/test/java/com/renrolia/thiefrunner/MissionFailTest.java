package com.renrolia.thiefrunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.FFloat;

import org.junit.Test;

public class MissionFailTest {

    /**
     * Saved progress at mission 4 is continued on the next start; the mission then fails for each
     * reason the code gives (but not for a walker on the sidewalk beside traffic), RSK retries it
     * and LSK leaves to the Play menu, with no progress made.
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

        // Run over: on the sidewalk beside a car's lane (its middle is a tile out; 14 px is a little
        // toward the road) the walker is passed unharmed; then they step onto a traffic car.
        Autopilot.play(() -> Game.chronoActive && Game.playerState == Game.PLAYER_WALKING, 20000);
        final int car = carBeforeLongBlock();
        final int dir = Game.trafficCarAngle[car] == 0 ? 1 : -1;
        final int tile = FFloat.addPrecision(ResourcesManager.TILEWIDTH);
        Game.XPlayerPos = Game.trafficCarPos[car][0] + dir * 3 * tile;
        Game.YPlayerPos = Game.trafficCarPos[car][1] + dir * FFloat.addPrecision(14);
        assertTrue("car passed by", Phone.await(5000,
                () -> !Game.chronoActive || dir * (Game.trafficCarPos[car][0] - Game.XPlayerPos) > tile));
        assertEquals(Game.PLAYER_WALKING, Game.playerState);
        assertTrue(Game.chronoActive);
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

    /**
     * A traffic car driving east or west with six tiles or more to its next crossing, and its
     * right-hand sidewalk inside the map; fails when there is none. The last one is taken, as the
     * walker's reach is measured with the frame of the traffic car drawn last.
     */
    private static int carBeforeLongBlock() {
        int tile = FFloat.addPrecision(ResourcesManager.TILEWIDTH);
        for (int i = Game.N_TRAFFIC_CARS - 1; i >= 0; i--) {
            int dir = Game.trafficCarAngle[i] == 0 ? 1 : Game.trafficCarAngle[i] == Game.CIRCLE_4_8 ? -1 : 0;
            int crossingX = (Game.CrossingsLinks[Game.trafficNextCrossing[i]][0] >> Game.basePosition) * tile;
            int sidewalkRow = Game.trafficCarPos[i][1] / tile + dir;
            if (dir != 0 && dir * (crossingX - Game.trafficCarPos[i][0]) >= 6 * tile
                    && sidewalkRow >= 0 && sidewalkRow < Game.N_TILES_HEIGHT) {
                return i;
            }
        }
        throw new AssertionError("no traffic car before a long block");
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
