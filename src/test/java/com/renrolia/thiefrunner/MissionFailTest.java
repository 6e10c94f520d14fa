package com.renrolia.thiefrunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.FFloat;

import java.util.Arrays;
import java.util.Random;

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
        trafficTakesTheWayItDraws();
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
        int[] drive = {Game.XPlayerPos, Game.YPlayerPos, Game.carPlayerAngle, Game.carPlayerLastCrossing};
        policeTakeThePlayersCrossingDownTheirColumn();
        headOnHitDoesNotTurnTheCar();
        Game.XPlayerPos = drive[0]; // back to the start of the drive
        Game.YPlayerPos = drive[1];
        Game.carPlayerAngle = drive[2];
        Game.carPlayerLastCrossing = drive[3];
        Game.carPlayerSpeed = 0;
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
     * With every draw at 20 (of 0..99: not the 10 that turn back), a traffic car at a crossing
     * takes the first of the other ways on, also where there are two.
     */
    private static void trafficTakesTheWayItDraws() throws Exception {
        Random random = Game.genRandom;
        Game.genRandom = new Random() {
            public int nextInt() {
                return 20;
            }
        };
        final int[] from = Game.trafficLastCrossing.clone();
        final int[] cameFrom = new int[from.length];
        Arrays.fill(cameFrom, -1);
        final boolean[] forked = {false};
        assertTrue("a car at a fork", Phone.await(10000, () -> {
            for (int t = 0; t < from.length; t++) {
                if (cameFrom[t] >= 0) { // reached last time: its choice is made by now
                    int first = -1, ways = 0;
                    for (int j = 1; j < Game.CrossingsLinks[from[t]].length; j++) {
                        if (Game.CrossingsLinks[from[t]][j] != cameFrom[t]) {
                            first = first < 0 ? Game.CrossingsLinks[from[t]][j] : first;
                            ways++;
                        }
                    }
                    assertEquals(ways == 0 ? cameFrom[t] : first, Game.trafficNextCrossing[t]);
                    forked[0] |= ways > 1;
                    cameFrom[t] = -1;
                } else if (Game.trafficLastCrossing[t] != from[t]) {
                    cameFrom[t] = from[t];
                    from[t] = Game.trafficLastCrossing[t];
                }
            }
            return forked[0];
        }));
        Game.genRandom = random;
    }

    /** Pauses; the pathfinder is run for a police car at crossing a, the player's crossing b. */
    private static void policeTakeThePlayersCrossingDownTheirColumn() throws Exception {
        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_PAUSE));
        int a = -1, b = -1;
        for (int c = 0; c < Game.N_CROSSINGS && b < 0; c++) {
            for (int j = 1; j < Game.CrossingsLinks[c].length && b < 0; j++) {
                if (Game.CrossingsLinks[Game.CrossingsLinks[c][j]][0] >> Game.basePosition
                        == Game.CrossingsLinks[c][0] >> Game.basePosition) {
                    a = c;
                    b = Game.CrossingsLinks[c][j];
                }
            }
        }
        int tile = FFloat.addPrecision(ResourcesManager.TILEWIDTH);
        Game.policeCarPos[0][0] = (Game.CrossingsLinks[a][0] >> Game.basePosition) * tile;
        Game.policeCarPos[0][1] = (Game.CrossingsLinks[a][0] & ((1 << Game.basePosition) - 1)) * tile;
        Game.policeLastCrossing[0] = Game.policeNextCrossing[0] = a;
        Game.carPlayerLastCrossing = b;
        Game.algorithm.pursuePlayer(0, true);
        assertEquals(b, Game.policeNextCrossing[0]);
    }

    /**
     * Set up while paused: the car, at three tiles a second, right behind a traffic car on a
     * long block and heading the same way. Once resumed it runs into it and is slowed, not turned.
     */
    private static void headOnHitDoesNotTurnTheCar() throws Exception {
        int i = carBeforeLongBlock();
        final int speed = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
        int heading = Game.trafficCarAngle[i];
        Game.carPlayerAngle = heading;
        Game.XPlayerPos = Game.trafficCarPos[i][0] - FFloat.cos(heading, FFloat.addPrecision(8));
        Game.YPlayerPos = Game.trafficCarPos[i][1];
        Game.carPlayerSpeed = speed;
        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY));
        assertTrue("hit", Phone.await(3000, () -> Game.carPlayerSpeed < speed));
        assertEquals(heading, Game.carPlayerAngle);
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
