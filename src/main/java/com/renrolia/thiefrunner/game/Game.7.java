package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.resources.Sound;
import com.renrolia.thiefrunner.tools.FFloat;

/**
 * Holds the whole game state in static fields and runs the scripted mission sequences, so only one
 * game can be active at a time.
 */
public class Game {

    /**
     * A quarter of CIRCLE_N_DEGREES: with 360 this would be 90, matching the 2/8 in the name.
     */
    public static final int CIRCLE_2_8 = (CIRCLE_N_DEGREES >> 2);
    public static final int CIRCLE_6_8;
    public static int XPlayerPos, YPlayerPos;
    public static byte framePlayer;
    public static int [] auxCarPlayerPos = new int[2];
    public static int carPlayerLife;
    public static int carPlayerSpeed = 5;
    private static int carPlayerWidth;
    private static int carPlayerQuarterHeight;
    public static int carPlayerAngle = 0;
    public static int carPlayerAccel = 0;
    public static int carPlayerLastCrossing;
    public static byte playerState = 0;
    public static boolean onConversation;
    public static int dialogCounter;
    public static int[][] civilPos;
    public static byte[] frameCivil;
    public static byte[] frameCivilStep;
    public static boolean missionPointActive;
    public static int posXmission, posYmission;
    public static int missionPhase;
    public static boolean unreadMessage;
    public static int points;
    public static byte currentMission = 1;
    public static byte nextMission;
    public static boolean freeMode;
    public static long lastTimeRead;
    public static int timer;
    public static boolean chronoActive;
    public static boolean endingScreen;
    private static boolean collisionEnabled = true,
            cameraFollowEnabled = true,
            panningEnabled = true;
    
    private static boolean
    downKeyWasDown = true, civiliansReady = true, backKeyWasDown = true;
    
    /**
     * Runs one step of the first mission script per call. Each case moves missionPhase on by at
     * most one, and a value of -1 leaves every case unmatched, so the script then does nothing.
     */
    private static void updateMissionScriptA() {

        switch (missionPhase) {

            case 0:
                if (isTriggerChange()) {
                    // Fifty tiles off the map in negative coordinates, which keeps the mission
                    // point out of reach while the conversation runs.
                    posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);
                    civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                    civilPos[0][1] = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                    frameCivil[0] = 7;
                    frameCivilStep[0] = 0;
                    framePlayer = 19;
                    onConversation = true;

                    missionPhase++;
                    collisionEnabled = true;
                    downKeyWasDown = true;
                    dialogCounter = 0;
                    return;
                }
                break;

            // Dialog entries take three phases each: show, wait, then close. showDialog uses the
            // face and text at the current dialogCounter.
            case 1:					//Shows the current dialog
            case 4:
            case 7:
            case 10:
            case 13:
            case 26:
            case 29:
            case 32:
            case 35:
            case 38:
            case 41:
                showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]), ResourcesManager.textSource[dialogCounter]);
                missionPhase++;
                break;

            // This method leaves these waiting phases unchanged, so missionPhase has to be moved
            // on from outside for the dialog to close.
            case 2:
            case 5:
            case 8:
            case 11:
            case 14:
            case 27:
            case 30:
            case 33:
            case 36:
            case 39:
            case 42:
                break;

            case 3:
            case 6:
            case 9:
            case 12:
            case 15:
            case 28:
            case 31:
            case 34:
            case 37:
            case 40:
            case 43:
                missionPhase++;
                // The face is freed before dialogCounter is incremented, so it is the same one
                // loaded when the dialog was shown.
                ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                dialogCounter++;
                break;

            // Starts a fade and stops the chrono, then moves on at once without waiting for input.
            case 16:
            case 19:
            case 24:
            case 44:
                startFadeScreen();
                chronoActive = false;
                missionPhase++;
                break;

            // Phases 17 and 22 are the two drives, with start and target swapped: tiles (5,13) and
            // (59,99). Only 22 adds police cars and sound 1.
            case 17:
            case 22:
                if (isTriggerChange()) {
                    onConversation = false;
                    unreadMessage = true;
                    updateDialogText();
                    missionPointActive = true;
                    if (missionPhase == 17) {
                        // 250 * 1000 = 250000, the same starting timer for both drives.
                        timer = 250 * 1000;

                        //Initialize the positions:
                        civilPos[0][0] = civilPos[0][1] = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);
                        posXmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 59);
                        posYmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 99);
                        XPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        YPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 13);
                        carPlayerAngle = CIRCLE_2_8;
                        carPlayerLastCrossing = 0x06;
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerLife = 5000;
                        playerState = 1;
                    } else if (missionPhase == 22) {
                        timer = 250 * 1000;

                        //Initialize the positions:
                        posXmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        posYmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 13);
                        XPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 59);
                        YPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 99);
                        carPlayerAngle = CIRCLE_2_8;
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
                    missionPhase++;
                    return;
                }
                break;

            case 18:
            case 23:
                // The chrono check keeps lastTimeRead from being reset every call once timing has
                // begun. The phase itself does not advance here.
                if (continueExecution() && !chronoActive) {
                    chronoActive = true;
                    lastTimeRead = System.currentTimeMillis();
                    return;
                }
                break;

            // Sets menuState to 8 and waits in phase 21 until it reads 7.
            case 20:
                if (isTriggerChange()) {
                    missionPointActive = false;
                    TRCanvas.menuState = 8;
                    Sound.playSound((byte) 4);
                    // dialogCounter also moves here and in phase 21 without a dialog being shown.
                    // Counting from 0 at phase 0, it is 5 after phase 15, 7 after phase 21, and 8
                    // when phase 26 shows the next line.
                    dialogCounter++;
                    missionPhase++;
                    updateDialogText();
                    collisionEnabled = true;
                    downKeyWasDown = true;
                    posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);
                    return;
                }
                break;

            case 21:	//Triggers the second part
                if (TRCanvas.menuState == 7) {
                    startFadeScreen();
                    missionPhase++;
                    dialogCounter++;
                    // Restarts the time reference when the room is left, so later time checks
                    // start from this moment.
                    lastTimeRead = System.currentTimeMillis();	//Marks the leave of the room
                    break;
                }
                break;

            case 25:
                if (isTriggerChange()) {
                    frameCivilStep[0] = 0;
                    onConversation = true;
                    dialogCounter++;
                    // Only phase 25 reaches this case, so this block always runs. It puts the
                    // player back on foot beside the civilian and removes the police cars.
                    if (missionPhase == 25) {
                        posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);

                        auxCarPlayerPos[0] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        auxCarPlayerPos[1] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 13);
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerAngle = CIRCLE_6_8;
                        civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                        civilPos[0][1] = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                        frameCivil[0] = 7;
                        XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                        YPlayerPos = FFloat.addPrecision(13 * ResourcesManager.TILEWIDTH);
                        framePlayer = (byte) 19;
                        playerState = 0;

                        // The police cars and the sound started in phase 22 are cleared here.
                        clearPoliceCars();
                        Sound.pauseSound(true);
                    }
                    missionPhase++;
                    collisionEnabled = true;
                    downKeyWasDown = true;
                    return;
                }
                break;

            // In free mode a score is stored only if it beats the saved one. Otherwise it is
            // written without comparison.
            case 45:
                if (freeMode) {
                    if (points > TRCanvas.progressInfo[currentMission - 1]) {	//Account the progress if the score is better than before.
                        TRCanvas.progressInfo[currentMission - 1] = points;
                    }

                } else if (nextMission <= 9) {
                    // nextMission must be between 1 and 9 here. For example, mission 3 writes
                    // index 2.
                    TRCanvas.progressInfo[nextMission - 1] = points;
                }
                missionPhase++;
                break;

            case 46:
                if (isTriggerChange()) {
                    onConversation = false;
                    // Ends the script. No case matches -1.
                    missionPhase = -1;
                }
                break;
        }

    }

    /**
     * Runs one step of the second mission script per call, with the same phase rules as the first:
     * at most one step per call and -1 for finished.
     */
    private static void updateMissionScriptB() {

        switch (missionPhase) {

            case 0:
                if (isTriggerChange()) {
                    missionPointActive = false;
                    TRCanvas.menuState = 8;
                    Sound.playSound((byte) 4);
                    dialogCounter = 0;
                    missionPhase++;
                    updateDialogText();
                    collisionEnabled = true;
                    downKeyWasDown = true;
                    posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);
                    return;
                }
                break;

            // Unlike the first script, this case returns instead of breaking. Both leave the
            // method at once.
            case 1: //Triggers the second part
                if (TRCanvas.menuState == 7) {
                    startFadeScreen();
                    missionPhase++;
                    dialogCounter++;
                    lastTimeRead = System.currentTimeMillis();	//Marks the leave of the room
                    return;
                }
                break;

            case 2:
            case 34:
                if (isTriggerChange()) {
                    onConversation = false;
                    unreadMessage = true;
                    updateDialogText();
                    missionPointActive = true;
                    if (missionPhase == 2) {
                        // 310 * 1000 = 310000, the same starting timer for both drives in this
                        // script.
                        timer = 310 * 1000;

                        //Initialize the positions:
                        posXmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        posYmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                        civilPos[0][1] = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                        frameCivil[0] = 1;
                        XPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 82);
                        YPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 77);
                        carPlayerAngle = 0;
                        carPlayerLastCrossing = 0x5D;
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerLife = 5000;
                        playerState = 1;
                    } else if (missionPhase == 34) {
                        timer = 310 * 1000;

                        //Initialize the positions:
                        posXmission = FFloat.addPrecision(75 * ResourcesManager.TILEWIDTH);
                        posYmission = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                        civilPos[0][0] = FFloat.addPrecision(79 * ResourcesManager.TILEWIDTH);
                        civilPos[0][1] = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                        frameCivil[0] = 13;
                        XPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 7);
                        YPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 7);
                        carPlayerAngle = 0;
                        // This drive starts with the car already moving at seven tiles' worth of
                        // speed instead of standing still.
                        carPlayerSpeed = FFloat.addPrecision(7 * ResourcesManager.TILEWIDTH);
                        carPlayerAccel = 0;
                        carPlayerLife = 5000;
                        playerState = 1;

                        initPoliceCars();
                        Sound.playSound((byte) 1);
                    }

                    Sound.playSound((byte) 4);
                    collisionEnabled = true;
                    downKeyWasDown = true;
                    missionPhase++;
                    return;
                }
                break;

            case 3:
            case 35:
                if (continueExecution() && !chronoActive) {
                    chronoActive = true;
                    lastTimeRead = System.currentTimeMillis();
                    return;
                }
                break;
            // Besides fading and stopping the chrono, this also hides the mission point, so it
            // cannot trigger during the fade.
            case 4:
            case 33:
            case 36:
            case 56:
            case 60:
                startFadeScreen();
                chronoActive = false;
                missionPointActive = false;
                missionPhase++;
                break;
            // dialogCounter is 1 after phase 1, so this increment makes phase 6 show entry 2.
            case 5:
            case 37:
                if (isTriggerChange()) {
                    frameCivilStep[0] = 0;
                    onConversation = true;
                    dialogCounter++;
                    if (missionPhase == 5) {
                        posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);

                        auxCarPlayerPos[0] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        auxCarPlayerPos[1] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 7);
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerAngle = 0;
                        XPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                        YPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                        framePlayer = 13;
                        playerState = 0;

                    } else if (missionPhase == 37) {
                        posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);

                        auxCarPlayerPos[0] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 75);
                        auxCarPlayerPos[1] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 100);
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerAngle = 0;
                        XPlayerPos = FFloat.addPrecision(78 * ResourcesManager.TILEWIDTH);
                        YPlayerPos = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                        framePlayer = 1;
                        playerState = 0;

                        clearPoliceCars();
                        Sound.pauseSound(true);
                    }
                    missionPhase++;
                    collisionEnabled = true;
                    downKeyWasDown = true;
                    return;
                }
                break;
            case 6:	//Conversation text.
            case 9:
            case 12:
            case 15:
            case 18:
            case 21:
            case 24:
            case 27:
            case 30:
            case 38:
            case 41:
            case 44:
            case 47:
            case 50:
            case 53:
                showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]), ResourcesManager.textSource[dialogCounter]);
                missionPhase++;
                break;
            case 7: //Waits for input from user.
            case 10:
            case 13:
            case 16:
            case 19:
            case 22:
            case 25:
            case 28:
            case 31:
            case 39:
            case 42:
            case 45:
            case 48:
            case 51:
            case 54:
                break;
            // The face is freed before the counter moves on, for the same reason as in the first
            // script.
            case 8: //Turns dialog off and increases dialog counter
            case 11:
            case 14:
            case 17:
            case 20:
            case 23:
            case 26:
            case 29:
            case 32:
            case 40:
            case 43:
            case 46:
            case 49:
            case 52:
            case 55:
                missionPhase++;
                ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                dialogCounter++;
                break;
            // Both modes keep only a better score here. The index is currentMission - 1 in free
            // mode and nextMission - 1 otherwise, so the value used must be at least 1.
            case 57:	//Mark level as completed.
                if (points > TRCanvas.progressInfo[(freeMode ? currentMission - 1 : nextMission - 1)]) {	//Account the progress if the score is better than before.
                    TRCanvas.progressInfo[(freeMode ? (currentMission - 1) : (nextMission - 1))] = points;
                }
                missionPhase++;
                break;
            case 58:
                if (isTriggerChange()) {
                    missionPhase++;
                    endingScreen = true;
                    lastTimeRead = System.currentTimeMillis();
                    return;
                }
                break;
            // The strict > means the ending screen stays up for more than 4000 ms after phase 58.
            case 59:	//Waits 4 seconds before continuing
                if (System.currentTimeMillis() - lastTimeRead > 4000) {
                    missionPhase++;
                    return;
                }
                break;
            case 61:
                if (isTriggerChange()) {
                    onConversation = false;
                    // Ends the script. No case matches -1.
                    missionPhase = -1;
                }
                break;
        }

    }
}
