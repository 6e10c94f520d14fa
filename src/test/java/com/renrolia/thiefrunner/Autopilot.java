package com.renrolia.thiefrunner;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.FFloat;

import java.util.concurrent.Callable;

/**
 * Plays a mission the short way, through the game's own update loop: it pages dialogs with Fire,
 * closes the phone with LSK, puts the player (or the car) on an active goal and catches an
 * escaping civilian with Fire. Fades, the loading screen and the mission-end screen run on the
 * clock; to keep the suite fast the pilot moves their start stamps back so they end at once.
 */
final class Autopilot {
    /** Per mission: the police cars moved, with a valid next crossing, while the player drove. */
    static final boolean[] policeMoved = new boolean[10];

    private Autopilot() {
    }

    static int mission() {
        return Game.freeMode ? Game.currentMission : Game.nextMission;
    }

    /** Plays until the mission-end screen shows. */
    static void playToEnd() throws Exception {
        play(() -> TRCanvas.menuState == TRCanvas.MISSION_END, 60000);
    }

    /** Plays until the condition holds, or fails after ms. */
    static void play(Callable<Boolean> until, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!until.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("mission " + mission() + " stuck at phase "
                        + Game.missionPhase + ", screen " + TRCanvas.menuState);
            }
            step(until);
        }
        Phone.loops(1); // lets the pass that made the change finish it
    }

    /** Ends the wait of the loading or mission-end screen (4 s) and any running fade. */
    static void skipWait() throws Exception {
        long now = System.currentTimeMillis();
        if (now - Game.lastTimeRead <= 4000) {
            Game.lastTimeRead = now - 4001;
        }
        skipFade();
    }

    private static void skipFade() throws Exception {
        if (!Game.continueExecution()) {
            Phone.set(Game.class, "fadeStartTime", System.currentTimeMillis() - 2000);
        }
    }

    private static void step(Callable<Boolean> until) throws Exception {
        if (TRCanvas.menuState == TRCanvas.PLAY_LOADING) {
            skipWait();
            Phone.frames(1);
        } else if (TRCanvas.menuState == TRCanvas.PLAY_PHONE) {
            Phone.press(Phone.LSK);
        } else if (TRCanvas.menuState != TRCanvas.PLAY || !Game.continueExecution()) {
            skipFade();
            Phone.frames(1);
        } else if (Game.onConversation) {
            Phone.press(Phone.FIRE);
        } else if (!Game.missionPointActive || !Game.chronoActive || until.call()) {
            Phone.frames(1);
        } else if (Game.civilEscape) {
            Game.XPlayerPos = Game.civilPos[0][0];
            Game.YPlayerPos = Game.civilPos[0][1];
            Phone.press(Phone.FIRE);
        } else {
            if (Game.policeCarsActive > 0 && !policeMoved[mission()]) {
                watchPolice();
            }
            Game.XPlayerPos = Game.posXmission;
            Game.YPlayerPos = Game.posYmission;
            Phone.frames(1);
        }
    }

    /**
     * Lets the chase run a second and notes whether each police car moved, no faster than its top
     * speed of four tiles a second (with a tile to spare for the frames at either end).
     */
    private static void watchPolice() throws Exception {
        int n = Game.policeCarsActive;
        int[][] start = new int[n][];
        for (int i = 0; i < n; i++) {
            start[i] = Game.policeCarPos[i].clone();
        }
        long begin = System.currentTimeMillis();
        Phone.frames(20);
        double reach = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH) * (System.currentTimeMillis() - begin) / 1000.0
                + FFloat.addPrecision(ResourcesManager.TILEWIDTH);
        boolean moved = Game.algorithm != null && Game.policeCarsActive == n
                && Game.playerState == Game.PLAYER_DRIVING;
        for (int i = 0; moved && i < n; i++) {
            int[] pos = Game.policeCarPos[i];
            int next = Game.policeNextCrossing[i];
            moved = (start[i][0] != pos[0] || start[i][1] != pos[1])
                    && Math.hypot(pos[0] - start[i][0], pos[1] - start[i][1]) <= reach
                    && next >= 0 && next < Game.N_CROSSINGS;
        }
        policeMoved[mission()] = moved;
    }
}
