package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.resources.Sound;
import com.renrolia.thiefrunner.tools.FFloat;

/**
 * All shown game state is held in static fields, so a run has one game. updateMission reads and
 * writes these fields directly.
 */
public class Game {

    /**
     * Two eighths is a quarter of the full circle, and the shift divides by 4: a 360-unit circle
     * gives 90. If CIRCLE_N_DEGREES is not a compile-time constant, it must be initialized before
     * this line or this reads 0.
     */
    public static final int CIRCLE_2_8 = Game.CIRCLE_N_DEGREES >> 2;
    /**
     * Blank finals, like CIRCLE_6_8: each must be assigned exactly once during static
     * initialization. The scripts use them as car angles.
     */
    public static final int CIRCLE_4_8;
    public static final int CIRCLE_6_8;

    /**** Set once the current mission has ended ****/
    public static boolean finishGame = false;

    /**********************************************************************/
    /**** AUXILIARY VARIABLES USED ALWAYS DURING THE GAME *****************/
    /**********************************************************************/

    private static boolean cameraFollowEnabled = true;
    /**
     * Set to true, together with collisionEnabled, by every step in updateMission that moves the
     * story on.
     */
    private static boolean downKeyWasDown = true;
    private static boolean collisionEnabled = true;
    private static boolean civilInterrupted = true;
    private static boolean backKeyWasDown = true;
    private static boolean civiliansReady = true;
    private static boolean paused = false;

    /**********************************************************************/
    /**** VARIABLES USED DURING THE GAME **********************************/
    /**********************************************************************/

    //Player.
    public static int XPlayerPos = 0;
    public static int YPlayerPos = 0;
    public static byte framePlayer = 0;

    //Car.
    public static int[] auxCarPlayerPos = new int[2];
    public static int carPlayerLife = 0;
    public static int carPlayerSpeed = 5;
    public static int carPlayerAngle = 0;
    public static int carPlayerAccel = 0;
    public static int carPlayerLastCrossing = 0;
    /**
     * 1 in every step that sets up driving, 0 in every on-foot step.
     */
    public static byte playerState = 0;

    //Mission info.
    public static boolean onConversation = false;
    /**
     * Cursor into ResourcesManager.diagPhoto and textSource for the current mission; reset to 0 by
     * each mission's first step.
     */
    public static int dialogCounter = 0;
    public static boolean missionPointActive = false;
    /**
     * Set to -50 tiles on both axes whenever the mission point is out of play.
     */
    public static int posXmission = 0;
    public static int posYmission = 0;
    /**
     * 0 and up is a step of the mission script; -1 to -5 are the ending sequence described in
     * updateMission.
     */
    public static int missionPhase = 0;
    public static boolean unreadMessage = false;
    public static int points = 0;
    /**
     * 0 when the script reached its own last step; 1 to 3 when the ending started from phase -3,
     * -4 or -5.
     */
    public static byte missionEndState = 0;

    /**
     * Must be at least 1 in free mode, because progressInfo is indexed with currentMission - 1.
     */
    public static byte currentMission = 1;
    /**
     * Selects the script in story mode; 0 selects none.
     */
    public static byte nextMission = 0;
    public static boolean freeMode = false;
    /**
     * Reset whenever the chrono starts, a menu wait ends, or the mission closes.
     */
    public static long lastTimeRead = 0;
    /**
     * Set per objective; mission 2 adds to it for its later legs instead of resetting it.
     */
    public static int timer = 0;
    public static boolean chronoActive = false;

    private static int carPlayerWidth;
    private static int carPlayerQuarterHeight;
    private static int aimCounter;

    //Civilians
    public static int[][] civilPos;
    public static byte[] frameCivil;
    public static byte[] frameCivilStep;
    public static byte[] civilState;
    public static boolean civilEscape = false;

    /**
     * Advances the mission script by at most one step per call. missionPhase 0 and up is a step of
     * the chosen mission; negative values are the shared ending sequence. Steps guarded by
     * isTriggerChange(), continueExecution() or TRCanvas.menuState are retried on later calls
     * until their condition holds. The "nothing to do" steps and the chrono steps never advance
     * missionPhase here, so the phase must be moved on from elsewhere or the script stays put.
     */
    private static void updateMission() {
        // Negative phases run the ending. -5, -4 and -3 record end states 3, 2 and 1, start a fade
        // and jump to -2. -2 waits for isTriggerChange() and steps to -1, and -1 closes the
        // mission. This method never assigns -3 to -5 itself. Any other negative value matches no
        // case here or below, so the call does nothing.
        switch (missionPhase) {
            case -5: {
                missionEndState = 3;
                missionPhase = -2;
                startFadeScreen();
                return;
            }

            case -4: {
                missionEndState = 2;
                missionPhase = -2;
                startFadeScreen();
                return;
            }

            case -3: {
                missionEndState = 1;
                missionPhase = -2;
                startFadeScreen();
                return;
            }

            case -2: {
                if (isTriggerChange()) {
                    ++missionPhase;
                }
                return;
            }

            // The last step of every mission script jumps straight here and leaves missionEndState
            // untouched. Sound 2 is therefore chosen only if missionEndState is still 0 when that
            // path is taken.
            case -1: {
                // Text source 0 replaces the mission's text before the menu changes. The dialog
                // steps index textSource, so no dialog step may run after this point.
                ResourcesManager.deleteTextSource();
                TRCanvas.menuState = 16;
                ResourcesManager.loadTextSource(0);
                lastTimeRead = System.currentTimeMillis();
                if (missionEndState == 0)
                    Sound.playSound((byte) 2);
                else
                    Sound.playSound((byte) 3);
                // missionPhase stays at -1, so a further call runs this whole block again, sound
                // included. finishGame is set last.
                finishGame = true;
                return;
            }
        }

        // In free mode the replayed mission is currentMission; in story mode it is nextMission. A
        // value outside 1 to 9 matches no case, so steps 0 and up do nothing. nextMission starts
        // at 0 and selects nothing until it is set.
        switch (freeMode ? currentMission : nextMission) {
            case 1: //MISSION1
            {
                switch (missionPhase) {
                    case 0: {
                        // First step of a mission: places the civilian, opens the conversation and
                        // resets dialogCounter to 0.
                        if (isTriggerChange()) {
                            civilPos[0][0] = FFloat.addPrecision(30 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    // Each conversation line takes three steps: show, wait, clean up.
                    // dialogCounter indexes both diagPhoto and textSource, so it must stay below
                    // both lengths. Phases 1 to 15 show lines 0 to 4 and leave dialogCounter at 5;
                    // phases 26 to 37 show lines 8 to 11 and leave it at 12.
                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 13:
                    case 26:
                    case 29:
                    case 32:
                    case 35: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 11:
                    case 14:
                    case 27:
                    case 30:
                    case 33:
                    // These steps are never advanced here. The next step, which frees the face,
                    // runs only after missionPhase is moved on from outside.
                    case 36: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 12:
                    case 15:
                    case 28:
                    case 31:
                    case 34:
                    case 37: {
                        ++missionPhase;
                        // The face is freed with the same dialogCounter that loaded it in the show
                        // step. Raising the counter first would free the next line's face and
                        // leave this one loaded.
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        // dialogCounter is one cursor shared by conversation lines and by the
                        // steps that raise it around updateDialogText. An added or missing
                        // increment shifts every later line and face of the mission.
                        dialogCounter++;
                        return;
                    }

                    case 16:
                    case 19:
                    case 24:
                    // Starts a fade and stops the chrono. The step that follows polls
                    // isTriggerChange() before it changes the scene. Mission 1's fades leave
                    // missionPointActive alone; phases 20 and 25 clear it themselves.
                    case 38: {
                        startFadeScreen();
                        chronoActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 17:
                    case 22: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;

                            Sound.playSound((byte) 4);

                            updateDialogText();
                            missionPointActive = true;
                            if (missionPhase == 17) {
                                timer = 50000;
                                // Moves the civilian to -50 tiles on both axes. The scripts use
                                // this spot for any entity or mission point that is out of play.
                                civilPos[0][0] = civilPos[0][1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 22) {
                                timer = 40000;
                                civilPos[0][0] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(16 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(45 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(16 * ResourcesManager.TILEWIDTH);
                            }
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 18:
                    case 23: {
                        // Starts the chrono only once continueExecution() allows it, and only on
                        // the first such call. The phase is not advanced here, so later calls fall
                        // through to break.
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            // Restarting lastTimeRead together with chronoActive keeps the time
                            // spent before play resumed out of the first reading.
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 20: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            // Phase 21 waits until TRCanvas.menuState reads 7, which this method
                            // never sets.
                            TRCanvas.menuState = 8;

                            Sound.playSound((byte) 4);

                            ++missionPhase;
                            // dialogCounter goes from 5 to 6 before updateDialogText runs, so the
                            // message uses the advanced value.
                            dialogCounter++;
                            updateDialogText();
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            return;
                        }
                    }
                    break;

                    case 21: {
                        if (TRCanvas.menuState == 7) {
                            startFadeScreen();
                            missionPhase++;
                            // Leaving the menu skips one more entry. dialogCounter becomes 7 for
                            // the text set up at phase 22.
                            dialogCounter++;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 25: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            missionPhase++;
                            // dialogCounter becomes 8, the first line of the closing conversation.
                            dialogCounter++;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            onConversation = true;
                            return;
                        }
                    }
                    break;

                    // Free mode keeps the best score per mission; story mode always overwrites it.
                    // The index is mission - 1, so story mission 1 writes progressInfo[0]. A
                    // mission number of 0 would index -1 and throw.
                    case 39: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    // Only isTriggerChange() leaves the script, and it goes straight to -1, past
                    // the fade and end state of -2.
                    case 40: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 2: //MISSION2
            {
                // Lines 0 to 3 run at phases 1 to 12. dialogCounter then stays at 4 for the three
                // chase legs at 14, 17 and 20. Phase 23 raises it to 5, and phases 24 to 35 show
                // lines 5 to 8.
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            civilPos[0][0] = FFloat.addPrecision(30 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 24:
                    case 27:
                    case 30:
                    case 33: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 11:
                    case 25:
                    case 28:
                    case 31:
                    case 34: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 12:
                    case 26:
                    case 29:
                    case 32:
                    case 35: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    // Fades at 13, 16, 19 and 22 open and close the three chase legs, each set up
                    // by the step after the fade.
                    case 13:
                    case 16:
                    case 19:
                    case 22:
                    // From mission 2 on, fades also drop the mission point.
                    case 36: {
                        startFadeScreen();
                        chronoActive = false;
                        missionPointActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 14:
                    case 17:
                    case 20: {
                        if (isTriggerChange()) {
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            onConversation = false;
                            unreadMessage = true;

                            Sound.playSound((byte) 4);

                            updateDialogText();

                            if (missionPhase == 14) {
                                timer = 40000;
                                civilPos[0][0] = FFloat.addPrecision(7 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(41 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 17) {
                                // Adds to what is left instead of replacing it, so unused time
                                // carries over. With 10000 left after the first leg, this leg
                                // starts with 60000.
                                timer += 50000;
                                civilPos[0][0] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(42 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 20) {
                                timer += 50000;
                                civilPos[0][0] = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(7 * ResourcesManager.TILEWIDTH);
                            }

                            // Each leg resets the civilian to state 0 and turns civilEscape on.
                            // Phase 23 turns it off again.
                            civilState[0] = 0;
                            civilEscape = true;
                            missionPointActive = true;
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;

                            collisionEnabled = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 15:
                    case 18:
                    case 21: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 23: {
                        if (isTriggerChange()) {
                            civilEscape = false;
                            civilPos[0][0] = FFloat.addPrecision(30 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                            XPlayerPos = FFloat.addPrecision(28 * ResourcesManager.TILEWIDTH);
                            YPlayerPos = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            civilState[0] = 0;

                            missionPointActive = false;
                            missionPhase++;
                            dialogCounter++;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            onConversation = true;
                            return;
                        }
                    }
                    break;

                    // Same score rule as mission 1; in story mode this writes progressInfo[1].
                    case 37: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 38: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 3: //MISSION3
            {
                // Lines 0 to 3 run at phases 1 to 12 and leave dialogCounter at 4. Phase 17 raises
                // it to 5 for lines 5 and 6, and phase 28 raises it to 8 for lines 8 and 9.
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            civilPos[0][0] = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 18:
                    case 21:
                    case 29:
                    case 32: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 11:
                    case 19:
                    case 22:
                    case 30:
                    case 33: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 12:
                    case 20:
                    case 23:
                    case 31:
                    case 34: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 13:
                    case 16:
                    case 24:
                    case 27:
                    case 35: {
                        startFadeScreen();
                        chronoActive = false;
                        missionPointActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 14:
                    case 25: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;
                            updateDialogText();
                            missionPointActive = true;
                            if (missionPhase == 14) {
                                timer = 410000;
                                civilPos[0][0] = FFloat.addPrecision(78 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(77 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_6_8;
                                carPlayerLastCrossing = 2;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                // Every driving setup stops the car, restores life to 5000 and
                                // sets playerState 1. The on-foot steps set playerState back to 0
                                // and park the car at auxCarPlayerPos.
                                playerState = 1;
                            } else if (missionPhase == 25) {
                                timer = 190000;
                                // One chained assignment parks the civilian and the spare car
                                // position at -50 tiles on both axes.
                                civilPos[0][0] = civilPos[0][1] = auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(78 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = 1;

                                Sound.playSound((byte) 1);

                                // The police cars started here are cleared again at phase 28.
                                initPoliceCars();
                            }

                            Sound.playSound((byte) 4);

                            collisionEnabled = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 15:
                    case 26: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 17:
                    case 28: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            dialogCounter++;
                            if (missionPhase == 17) {
                                frameCivil[0] = 19;
                                auxCarPlayerPos[0] = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(78 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(9 * ResourcesManager.TILEWIDTH);
                                framePlayer = 7;
                                carPlayerAngle = CIRCLE_6_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                playerState = 0;
                            } else if (missionPhase == 28) {
                                frameCivil[0] = 19;
                                auxCarPlayerPos[0] = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(79 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(99 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(79 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(101 * ResourcesManager.TILEWIDTH);
                                framePlayer = 7;
                                carPlayerAngle = CIRCLE_4_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                playerState = 0;

                                // Ends the chase begun at phase 25: clears the police cars and
                                // pauses sound before the closing conversation.
                                clearPoliceCars();
                                Sound.pauseSound(true);
                            }
                            missionPhase++;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    // Same score rule as mission 1; in story mode this writes progressInfo[2].
                    case 36: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 37: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 4: //MISSION4
            {
                switch (missionPhase) {
                    // Mission 4 opens with a message instead of a conversation. dialogCounter is 0
                    // at phase 0 and 2 at phase 5. Each menu wait after it adds one more, so the
                    // texts set up at phases 2 and 7 use 1 and 3.
                    case 0:
                    case 5: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            TRCanvas.menuState = 8;

                            Sound.playSound((byte) 4);

                            // The counter is set before updateDialogText runs, so the message
                            // always reads the new value.
                            if (missionPhase == 0)
                                dialogCounter = 0;
                            else
                                ++dialogCounter;

                            ++missionPhase;
                            updateDialogText();
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 6: {
                        if (TRCanvas.menuState == 7) {
                            startFadeScreen();
                            missionPhase++;
                            dialogCounter++;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 2:
                    case 7:
                    case 30: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;
                            updateDialogText();
                            missionPointActive = true;
                            if (missionPhase == 2) {
                                timer = 40000;
                                posXmission = FFloat.addPrecision(67 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(32 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 7) {
                                timer = 50000;
                                posXmission = FFloat.addPrecision(54 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(53 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 22;
                            } else if (missionPhase == 30) {
                                timer = 190000;
                                auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(28 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 7;
                                posXmission = FFloat.addPrecision(9 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(25 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(62 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(1 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerLastCrossing = 28;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = 1;

                                // The police cars started here are cleared again at phase 33.
                                initPoliceCars();

                                Sound.playSound((byte) 1);
                            }

                            Sound.playSound((byte) 4);

                            collisionEnabled = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 3:
                    case 8:
                    case 31: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 4:
                    case 9:
                    case 29:
                    case 32:
                    case 43: {
                        startFadeScreen();
                        chronoActive = false;
                        missionPointActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 10:
                    case 33: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            // At phase 10 dialogCounter goes from 3 to 4 for the six lines at
                            // phases 11 to 28, ending at 10. At phase 33 it goes to 11 for the
                            // three lines at 34 to 42.
                            dialogCounter++;

                            if (missionPhase == 10) {
                                XPlayerPos = FFloat.addPrecision(54 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                                framePlayer = 10;
                            } else if (missionPhase == 33) {
                                auxCarPlayerPos[0] = FFloat.addPrecision(9 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(27 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(27 * ResourcesManager.TILEWIDTH);
                                framePlayer = 19;
                                playerState = 0;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                // Ends the chase begun at phase 30.
                                clearPoliceCars();
                                Sound.pauseSound(true);
                            }
                            missionPhase++;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    case 11:
                    case 14:
                    case 17:
                    case 20:
                    case 23:
                    case 26:
                    case 34:
                    case 37:
                    case 40: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 12:
                    case 15:
                    case 18:
                    case 21:
                    case 24:
                    case 27:
                    case 35:
                    case 38:
                    case 41: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 13:
                    case 16:
                    case 19:
                    case 22:
                    case 25:
                    case 28:
                    case 36:
                    case 39:
                    case 42: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    // Same score rule as mission 1; in story mode this writes progressInfo[3].
                    case 44: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 45: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 5: //MISSION5
            {
                // Lines 0 to 2 leave dialogCounter at 3 for the text at phase 11. Phases 14 and 15
                // take it to 5, phases 20 and 21 to 7, and phase 25 to 8 for the last two lines.
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            civilPos[0][0] = FFloat.addPrecision(6 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(29 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            framePlayer = 1;
                            onConversation = true;
                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 26:
                    case 29: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 27:
                    case 30: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 28:
                    case 31: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 10:
                    case 13:
                    case 18:
                    case 24:
                    case 32: {
                        startFadeScreen();
                        chronoActive = false;
                        missionPointActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 11:
                    case 19: {
                        if (isTriggerChange()) {
                            // Structures and graphics are released before init() loads the level
                            // again. init() also resets missionPhase, so it is restored right
                            // after and then advanced to 12 or 20 at the end of this step. Any
                            // other state init() sets stays as init() left it unless this step
                            // assigns it.
                            freeStructures();
                            ResourcesManager.deleteGraphics();
                            if (missionPhase == 11) {
                                init((byte) 5);
                                // init() resets the phase, so restore it
                                missionPhase = 11;
                                XPlayerPos = FFloat.addPrecision(54 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(38 * ResourcesManager.TILEWIDTH);
                                framePlayer = 7;

                                posXmission = FFloat.addPrecision(29 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                                timer = 100000;

                                Sound.playSound((byte) 4);
                            } else if (missionPhase == 19) {
                                // Same reload as phase 11, with init((byte) 4); the phase is
                                // restored the same way.
                                init((byte) 4);
                                missionPhase = 19;
                                XPlayerPos = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                framePlayer = 19;
                                auxCarPlayerPos[0] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                            }
                            unreadMessage = true;
                            updateDialogText();
                            missionPointActive = true;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 12:
                    case 17:
                    case 23: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 14:
                    case 20: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            TRCanvas.menuState = 8;

                            Sound.playSound((byte) 4);

                            ++dialogCounter;
                            ++missionPhase;
                            updateDialogText();
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            return;
                        }
                    }
                    break;

                    case 15:
                    case 21: {
                        if (TRCanvas.menuState == 7) {
                            startFadeScreen();
                            missionPhase++;
                            dialogCounter++;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 16:
                    case 22: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;

                            updateDialogText();
                            missionPointActive = true;
                            if (missionPhase == 16) {
                                timer = 100000;
                                posXmission = FFloat.addPrecision(53 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(38 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 22) {
                                timer = 130000;
                                posXmission = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(12 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(62 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                carPlayerLastCrossing = 96;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = 1;

                                initPoliceCars();
                                Sound.playSound((byte) 1);
                            }

                            Sound.playSound((byte) 4);

                            collisionEnabled = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    case 25: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++dialogCounter;

                            if (missionPhase == 25) {
                                // The car is left at the mission point set at phase 22.
                                auxCarPlayerPos[0] = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(12 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 7;
                                XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(13 * ResourcesManager.TILEWIDTH);
                                framePlayer = 19;
                                playerState = 0;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                clearPoliceCars();
                                Sound.pauseSound(true);
                            }

                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    // Same score rule as mission 1; in story mode this writes progressInfo[4].
                    case 33: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 34: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 6: //MISSION6
            {
                // Seven lines (0 to 6) at phases 1 to 21, then seven more (8 to 14) at 27 to 47.
                // Phases 26 and 55 each add one to dialogCounter without showing a line.
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);

                            civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 7;
                            frameCivilStep[0] = 0;
                            framePlayer = 19;

                            onConversation = true;
                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 13:
                    case 16:
                    case 19:
                    case 27:
                    case 30:
                    case 33:
                    case 36:
                    case 39:
                    case 42:
                    case 45: {
                        // Frame 24 is shown only for the line at phase 39. The next show step puts
                        // the civilian back to frame 1, and any other frame is left as it is.
                        if (missionPhase == 39)
                            frameCivil[0] = 24;
                        else if (frameCivil[0] == 24)
                            frameCivil[0] = 1;
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 11:
                    case 14:
                    case 17:
                    case 20:
                    case 28:
                    case 31:
                    case 34:
                    case 37:
                    case 40:
                    case 43:
                    case 46: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 12:
                    case 15:
                    case 18:
                    case 21:
                    case 29:
                    case 32:
                    case 35:
                    case 38:
                    case 41:
                    case 44:
                    case 47: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 22:
                    case 25:
                    case 48:
                    case 51:
                    case 54:
                    case 57: {
                        // Fades in missions 6 and 7 leave missionPointActive alone. The setup step
                        // after them sets it true, and phase 55 clears it.
                        startFadeScreen();
                        chronoActive = false;

                        ++missionPhase;
                        return;
                    }

                    case 23:
                    case 49:
                    case 52: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;
                            Sound.playSound((byte) 4);
                            updateDialogText();
                            missionPointActive = true;

                            if (missionPhase == 23) {
                                timer = 70000;
                                civilPos[0][0] = civilPos[0][1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(18 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 49) {
                                timer = 250000;
                                civilPos[0][0] = FFloat.addPrecision(28 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(117 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(19 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(113 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(13 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerLastCrossing = 6;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = 1;
                            } else if (missionPhase == 52) {
                                // Short last leg on foot: 30000 on the timer, the car left at the
                                // mission point of phase 49, and the civilian set to escape.
                                timer = 30000;
                                auxCarPlayerPos[0] = FFloat.addPrecision(19 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(113 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(22 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(114 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = 0;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                playerState = 0;
                                civilEscape = true;
                            }

                            collisionEnabled = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 24:
                    case 50:
                    case 53: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 26: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++dialogCounter;
                            if (missionPhase == 26) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(49 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(18 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 1;
                                XPlayerPos = FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(18 * ResourcesManager.TILEWIDTH);
                                framePlayer = 13;
                            }

                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    case 55: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            TRCanvas.menuState = 8;
                            Sound.playSound((byte) 4);
                            ++missionPhase;
                            dialogCounter++;
                            updateDialogText();
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            return;
                        }
                    }
                    break;

                    case 56: {
                        if (TRCanvas.menuState == 7) {
                            startFadeScreen();
                            missionPhase++;
                            dialogCounter++;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    // Same score rule as mission 1; in story mode this writes progressInfo[5].
                    case 58: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 59: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 7: //MISSION7
            {
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            auxCarPlayerPos[0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                            auxCarPlayerPos[1] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                            carPlayerAngle = CIRCLE_6_8;
                            civilPos[0][0] = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 15:
                    case 18:
                    case 21:
                    case 29:
                    case 32:
                    case 35:
                    case 38:
                    case 46:
                    case 49:
                    case 52:
                    case 60:
                    case 63:
                    case 66: {
                        // Frame 24 is shown only for the lines at phases 18 and 49.
                        if (missionPhase == 18 || missionPhase == 49)
                            frameCivil[0] = 24;
                        else if (frameCivil[0] == 24)
                            frameCivil[0] = 1;
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 16:
                    case 19:
                    case 22:
                    case 30:
                    case 33:
                    case 36:
                    case 39:
                    case 47:
                    case 50:
                    case 53:
                    case 61:
                    case 64:
                    case 67: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 17:
                    case 20:
                    case 23:
                    case 31:
                    case 34:
                    case 37:
                    case 40:
                    case 48:
                    case 51:
                    case 54:
                    case 62:
                    case 65:
                    case 68: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 10:
                    case 13:
                    case 24:
                    case 27:
                    case 41:
                    case 44:
                    case 55:
                    case 58:
                    case 69: {
                        startFadeScreen();
                        chronoActive = false;

                        ++missionPhase;
                        return;
                    }

                    case 11:
                    case 25:
                    case 42:
                    case 56: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;
                            Sound.playSound((byte) 4);
                            updateDialogText();
                            missionPointActive = true;

                            // Four driving legs, each given a fresh 310000 rather than an addition
                            // to what is left. Each leg starts the player at the previous leg's
                            // mission point, and the last leg ends where the car stood at phase 0.
                            if (missionPhase == 11) {
                                timer = 310000;
                                civilPos[0][0] = civilPos[0][1] = auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                carPlayerLastCrossing = 2;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = 1;
                                posXmission = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(10 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 25) {
                                timer = 310000;
                                auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 1;
                                XPlayerPos = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(10 * ResourcesManager.TILEWIDTH);
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = 1;
                                posXmission = FFloat.addPrecision(67 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 42) {
                                timer = 310000;
                                auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(80 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 1;
                                XPlayerPos = FFloat.addPrecision(67 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = 1;
                                posXmission = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 56) {
                                timer = 310000;
                                auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 13;
                                XPlayerPos = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = 1;
                                posXmission = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                            }

                            collisionEnabled = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 12:
                    case 26:
                    case 43:
                    case 57: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 14:
                    case 28:
                    case 45:
                    case 59: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++dialogCounter;

                            // On-foot stop after each leg: the car is parked at the point just
                            // reached, which is where the next leg starts.
                            if (missionPhase == 14) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[0] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(10 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = 0;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                civilPos[0][0] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 1;
                                XPlayerPos = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                framePlayer = 13;
                                playerState = 0;
                            } else if (missionPhase == 28) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[0] = FFloat.addPrecision(67 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                XPlayerPos = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                framePlayer = 13;
                                playerState = 0;
                            } else if (missionPhase == 45) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[0] = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                XPlayerPos = FFloat.addPrecision(81 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                                framePlayer = 13;
                                playerState = 0;
                            } else if (missionPhase == 59) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                XPlayerPos = FFloat.addPrecision(2 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                                framePlayer = 1;
                                playerState = 0;
                            }

                            ++missionPhase;
                            collisionEnabled = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    // Same score rule as mission 1; in story mode this writes progressInfo[6].
                    case 70: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 71: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 8:
            {
                // Missions 8 and 9 are run by their own methods. The negative phases above still
                // apply to them.
                updateMissionScriptA();
            }
            return;

            case 9:
            {
                updateMissionScriptB();
            }
            return;
        }
    }

}
