package unnamed;

/**
 * Keeps level state in static fields and runs two scripted sequences as switch-driven state
 * machines, one step per call.
 */
public final class Grid {
    /**
     * One quarter of angleFull, taken by an arithmetic right shift of 2. For a non-negative value
     * this equals integer division by 4.
     */
    private static int angleQuarter = Grid.angleFull >> 2;
    private static int targetRightAngle;
    private static boolean endingShown;
    private static boolean downPressed;
    private static boolean selectPressed;
    private static boolean swipeUp;
    private static boolean dragDown;
    public static boolean leftTapped;
    private static boolean needsSetup = true;
    private static boolean downWasReleased = true;
    private static boolean fireWasReleased = true;
    public static byte difficulty;
    public static int playerX;
    public static int playerY;
    private static byte moveDirection;
    private static int[] carPos = new int[2];
    private static int carLife;
    private static int carSpeed = 5;
    private static int bankIndex = 0;
    private static int carAccel = 0;
    public static int currentNode2;
    private static byte playerMode = 0;
    public static boolean paused;
    private static int frameIndex;
    private static boolean hasTarget;
    private static int targetX;
    private static int targetY;
    /**
     * Current step of whichever sequence is running. The value -1 means that sequence has
     * finished.
     */
    private static int state;
    public static boolean checkpointReached;
    public static int score;
    /**
     * Starts at 1 because it is used as an index minus 1.
     */
    public static byte playerFrameLow = 1;
    public static byte currentScene2;
    public static boolean useLowFrames;
    /**
     * Holds a System.currentTimeMillis() stamp taken when a timed step starts.
     */
    public static long deadlineMillis;
    private static int clockMillis;
    /**
     * Makes the timer steps take their stamp only once per play step.
     */
    private static boolean timerStarted;
    private static int[][] chaserPositions;
    private static byte[] chaserFrames;
    private static byte[] guardOffset;

    // Advances the first scripted sequence by one step; state -1 means finished.
    private static void runFirstSequence() {
        // Banner steps come in threes: draw the banner for frameIndex, hold, then move to the next
        // frame. This method never leaves the holding states, so only a change of state from
        // outside moves past them.
        switch (state) {
            case 0:
                if (Grid.isWipeHalfway()) {
                    targetX = targetY = -MathUtil.random(50 * Assets.scale);
                    chaserPositions[0][0] = MathUtil.random(3 * Assets.scale);
                    chaserPositions[0][1] = MathUtil.random(14 * Assets.scale);
                    chaserFrames[0] = 7;
                    guardOffset[0] = 0;
                    moveDirection = 19;
                    paused = true;
                    state++;
                    fireWasReleased = true;
                    downWasReleased = true;
                    frameIndex = 0;
                }
                break;
            case 1:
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
                // frameIndex runs 0 to 4 in steps 1 to 13 and 8 to 13 in steps 26 to 41, so
                // imageIds and captions need at least 14 entries. Steps 15, 20 and 21 move through
                // indices 5, 6 and 7 without drawing a banner.
                Grid.drawBanner(Assets.loadImage(Assets.imageIds[frameIndex]), Assets.captions[frameIndex]);
                state++;
                return;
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
                return;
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
                state++;
                frameIndex++;
                return;
            case 16:
            case 19:
            case 24:
            case 44:
                Grid.resetWipe();
                timerStarted = false;
                state++;
                return;
            case 17:
            case 22:
                if (Grid.isWipeHalfway()) {
                    paused = false;
                    checkpointReached = true;
                    Grid.drawCenterIcon();
                    hasTarget = true;
                    if (state == 17) {
                        // 250000 ms gives a 250-second play clock.
                        clockMillis = 250000;
                        chaserPositions[0][0] = chaserPositions[0][1] = -MathUtil.random(50 * Assets.scale);
                        targetX = MathUtil.random(59 * Assets.scale);
                        targetY = MathUtil.random(99 * Assets.scale);
                        playerX = MathUtil.random(5 * Assets.scale);
                        playerY = MathUtil.random(13 * Assets.scale);
                        bankIndex = angleQuarter;
                        currentNode2 = 6;
                        carAccel = 0;
                        carSpeed = 0;
                        carLife = 5000;
                        playerMode = 1;
                    } else if (state == 22) {
                        clockMillis = 250000;
                        targetX = MathUtil.random(5 * Assets.scale);
                        targetY = MathUtil.random(13 * Assets.scale);
                        playerX = MathUtil.random(59 * Assets.scale);
                        playerY = MathUtil.random(99 * Assets.scale);
                        bankIndex = angleQuarter;
                        carAccel = 0;
                        carSpeed = 0;
                        carLife = 5000;
                        playerMode = 1;
                        Grid.initStages();
                        SoundManager.playTrack((byte) 1);
                    }
                    // This runs after the branch, so in step 22 track 4 is requested right after
                    // track 1.
                    SoundManager.playTrack((byte) 4);
                    fireWasReleased = true;
                    downWasReleased = true;
                    state++;
                    return;
                }
                break;
            case 18:
            case 23:
                // This step never advances state here. timerStarted stops the stamp from being
                // taken again on later calls, and the reset steps clear it for the next play step.
                if (Grid.isWipeDone() && !timerStarted) {
                    timerStarted = true;
                    deadlineMillis = System.currentTimeMillis();
                    return;
                }
                break;
            case 20:
                if (Grid.isWipeHalfway()) {
                    hasTarget = false;
                    GameState.phase = 8;
                    SoundManager.playTrack((byte) 4);
                    frameIndex++;
                    state++;
                    Grid.drawCenterIcon();
                    fireWasReleased = true;
                    downWasReleased = true;
                    targetX = targetY = -MathUtil.random(50 * Assets.scale);
                    return;
                }
                break;
            case 21:
                // Step 20 set phase to 8. This step waits until it reads 7, which this method
                // never sets.
                if (GameState.phase == 7) {
                    Grid.resetWipe();
                    state++;
                    frameIndex++;
                    deadlineMillis = System.currentTimeMillis();
                    return;
                }
                break;
            case 25:
                if (Grid.isWipeHalfway()) {
                    guardOffset[0] = 0;
                    paused = true;
                    frameIndex++;
                    if (state == 25) {
                        targetX = targetY = -MathUtil.random(50 * Assets.scale);
                        carPos[0] = MathUtil.random(5 * Assets.scale);
                        carPos[1] = MathUtil.random(13 * Assets.scale);
                        carAccel = 0;
                        carSpeed = 0;
                        bankIndex = targetRightAngle;
                        chaserPositions[0][0] = MathUtil.random(3 * Assets.scale);
                        chaserPositions[0][1] = MathUtil.random(14 * Assets.scale);
                        chaserFrames[0] = 7;
                        playerX = MathUtil.random(3 * Assets.scale);
                        playerY = MathUtil.random(13 * Assets.scale);
                        moveDirection = 19;
                        playerMode = 0;
                        Grid.clearRoutes();
                        SoundManager.stopMusic(true);
                    }
                    state++;
                    fireWasReleased = true;
                    downWasReleased = true;
                    return;
                }
                break;
            case 45:
                if (useLowFrames) {
                    // The slot is playerFrameLow - 1, so playerFrameLow must be at least 1, which
                    // is its starting value.
                    if (score > GameState.bestScores[playerFrameLow - 1]) {
                        GameState.bestScores[playerFrameLow - 1] = score;
                    }
                } else if (currentScene2 <= 9) {
                    GameState.bestScores[currentScene2 - 1] = score;
                }
                state++;
                return;
            case 46:
                if (Grid.isWipeHalfway()) {
                    paused = false;
                    // No case matches -1, so later calls fall through the switch and do nothing.
                    state = -1;
                    return;
                }
                break;
        }
    }

    // Advances the second scripted sequence by one step; state -1 means finished.
    private static void runSecondSequence() {
        switch (state) {
            case 0:
                if (Grid.isWipeHalfway()) {
                    hasTarget = false;
                    GameState.phase = 8;
                    SoundManager.playTrack((byte) 4);
                    frameIndex = 0;
                    state++;
                    Grid.drawCenterIcon();
                    fireWasReleased = true;
                    downWasReleased = true;
                    targetX = targetY = -MathUtil.random(50 * Assets.scale);
                    return;
                }
                break;
            case 1:
                // Step 0 set phase to 8. This waits for it to become 7, which is never set here.
                if (GameState.phase == 7) {
                    Grid.resetWipe();
                    state++;
                    frameIndex++;
                    deadlineMillis = System.currentTimeMillis();
                    return;
                }
                break;
            case 2:
            case 34:
                if (Grid.isWipeHalfway()) {
                    paused = false;
                    checkpointReached = true;
                    Grid.drawCenterIcon();
                    hasTarget = true;
                    if (state == 2) {
                        // 310000 ms gives a 310-second play clock.
                        clockMillis = 310000;
                        targetX = MathUtil.random(5 * Assets.scale);
                        targetY = MathUtil.random(5 * Assets.scale);
                        chaserPositions[0][0] = MathUtil.random(3 * Assets.scale);
                        chaserPositions[0][1] = MathUtil.random(5 * Assets.scale);
                        chaserFrames[0] = 1;
                        playerX = MathUtil.random(82 * Assets.scale);
                        playerY = MathUtil.random(77 * Assets.scale);
                        bankIndex = 0;
                        currentNode2 = 93;
                        carAccel = 0;
                        carSpeed = 0;
                        carLife = 5000;
                        playerMode = 1;
                    } else if (state == 34) {
                        clockMillis = 310000;
                        targetX = MathUtil.random(75 * Assets.scale);
                        targetY = MathUtil.random(100 * Assets.scale);
                        chaserPositions[0][0] = MathUtil.random(79 * Assets.scale);
                        chaserPositions[0][1] = MathUtil.random(100 * Assets.scale);
                        chaserFrames[0] = 13;
                        playerX = MathUtil.random(7 * Assets.scale);
                        playerY = MathUtil.random(7 * Assets.scale);
                        bankIndex = 0;
                        carSpeed = MathUtil.random(7 * Assets.scale);
                        carAccel = 0;
                        carLife = 5000;
                        playerMode = 1;
                        Grid.initStages();
                        SoundManager.playTrack((byte) 1);
                    }
                    SoundManager.playTrack((byte) 4);
                    fireWasReleased = true;
                    downWasReleased = true;
                    state++;
                    return;
                }
                break;
            case 3:
            case 35:
                // Same guard as in the first sequence. The stamp is taken once, and state stays
                // put until it is changed elsewhere.
                if (Grid.isWipeDone() && !timerStarted) {
                    timerStarted = true;
                    deadlineMillis = System.currentTimeMillis();
                    return;
                }
                break;
            case 4:
            case 33:
            case 36:
            case 56:
            case 60:
                Grid.resetWipe();
                timerStarted = false;
                // Unlike the matching steps of the first sequence, these reset steps also clear
                // hasTarget.
                hasTarget = false;
                state++;
                return;
            case 6:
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
                // frameIndex runs 2 to 10 in steps 6 to 30 and 12 to 17 in steps 38 to 53, so
                // imageIds and captions need at least 18 entries. Indices 0, 1 and 11 are used up
                // without a banner.
                Grid.drawBanner(Assets.loadImage(Assets.imageIds[frameIndex]), Assets.captions[frameIndex]);
                state++;
                return;
            case 7:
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
                return;
            case 8:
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
                state++;
                frameIndex++;
                return;
            case 5:
            case 37:
                if (Grid.isWipeHalfway()) {
                    guardOffset[0] = 0;
                    paused = true;
                    frameIndex++;
                    if (state == 5) {
                        targetX = targetY = -MathUtil.random(50 * Assets.scale);
                        carPos[0] = MathUtil.random(5 * Assets.scale);
                        carPos[1] = MathUtil.random(7 * Assets.scale);
                        carAccel = 0;
                        carSpeed = 0;
                        bankIndex = 0;
                        playerX = MathUtil.random(5 * Assets.scale);
                        playerY = MathUtil.random(5 * Assets.scale);
                        moveDirection = 13;
                        playerMode = 0;
                    } else if (state == 37) {
                        targetX = targetY = -MathUtil.random(50 * Assets.scale);
                        carPos[0] = MathUtil.random(75 * Assets.scale);
                        carPos[1] = MathUtil.random(100 * Assets.scale);
                        carAccel = 0;
                        carSpeed = 0;
                        bankIndex = 0;
                        playerX = MathUtil.random(78 * Assets.scale);
                        playerY = MathUtil.random(100 * Assets.scale);
                        moveDirection = 1;
                        playerMode = 0;
                        Grid.clearRoutes();
                        SoundManager.stopMusic(true);
                    }
                    state++;
                    fireWasReleased = true;
                    downWasReleased = true;
                    return;
                }
                break;
            case 57:
                // useLowFrames picks slot playerFrameLow - 1 or currentScene2 - 1. Score is stored
                // only when it is strictly higher than the value already in that slot.
                if (score > GameState.bestScores[useLowFrames ? playerFrameLow - 1 : currentScene2 - 1]) {
                    GameState.bestScores[useLowFrames ? playerFrameLow - 1 : currentScene2 - 1] = score;
                }
                state++;
                return;
            case 58:
                if (Grid.isWipeHalfway()) {
                    state++;
                    endingShown = true;
                    // This stamp is the start point for the 4-second wait in the next step.
                    deadlineMillis = System.currentTimeMillis();
                    return;
                }
                break;
            case 59:
                // deadlineMillis was stamped in step 58, so this moves on only once more than 4000
                // ms (4 seconds) have passed.
                if (System.currentTimeMillis() - deadlineMillis > 4000L) {
                    state++;
                    return;
                }
                break;
            case 61:
                if (Grid.isWipeHalfway()) {
                    paused = false;
                    // No case matches -1, so later calls change nothing.
                    state = -1;
                    return;
                }
                break;
        }
    }
}
