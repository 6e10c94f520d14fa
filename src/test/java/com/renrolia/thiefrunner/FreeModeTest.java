package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;

import org.junit.Test;

public class FreeModeTest {

    /**
     * With the story at mission 9, Play > Mission cycles the cleared missions 1..8 and replays one
     * in free mode: it is accomplished without moving the story on or finishing the game, and the
     * better saved score is kept.
     */
    @Test
    public void replayingAClearedMissionLeavesTheStoryAlone() throws Exception {
        long best = 3000000000L; // its low 32 bits have the top bit set
        Phone.create();
        Phone.saveRecord("THRUR", Phone.progress(9, best, 2, 3, 4, 5, 6, 7, 8));
        Phone.toMainMenu();
        Phone.choose(0);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_MENU));
        Phone.choose(2); // Mission
        assertTrue(Phone.awaitState(3000, TRCanvas.MISSION_MENU));
        assertEquals(1, Game.currentMission);
        Phone.key(Phone.LEFT);
        assertEquals(8, Game.currentMission);
        Phone.key(Phone.RIGHT);
        assertEquals(1, Game.currentMission);
        Phone.key(Phone.RIGHT);
        assertEquals(2, Game.currentMission);
        Phone.key(Phone.LEFT);
        assertEquals(1, Game.currentMission);

        Phone.key(Phone.FIRE);
        assertTrue(Phone.awaitState(3000, TRCanvas.PLAY_LOADING));
        assertTrue(Game.freeMode);
        Autopilot.playToEnd();
        assertEquals(1, Game.mapNumber);
        assertEquals(Game.ACCOMPLISHED, Game.missionEndState);
        assertTrue(Game.points > 0 && Game.points < best);

        // Past the screen's 4 s the game is not finished, as it is for story mission 9.
        Autopilot.skipWait();
        Phone.loops(3);
        assertEquals(TRCanvas.MISSION_END, TRCanvas.menuState);
        Phone.key(Phone.LSK);
        assertTrue(Phone.awaitState(3000, TRCanvas.MISSION_MENU));
        assertEquals(9, Game.nextMission);
        assertEquals(best, TRCanvas.progressInfo[0]);
        byte[] saved = Phone.record("THRUR");
        assertEquals(9, saved[0]);
        assertEquals(best, Phone.score(saved, 0));
    }
}
