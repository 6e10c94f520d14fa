package unnamed;

public final class Grid {

    // Assigned in the class's static initialization elsewhere.
    public static final int angleFull;

    /**
     * With angleFull = 256 these give 8, 16, 32, 64, 96, 128, 160, 192 and 224. Shifts truncate,
     * so the fractions are exact only when angleFull is a multiple of 32.
     */
    private static int angleThirtySecond = Grid.angleFull >> 5;
    public static final int angleSixteenth = Grid.angleFull >> 4;
    public static final int angleEighth = Grid.angleFull >> 3;
    private static int quarterSize = Grid.angleFull >> 2;
    public static final int angleThreeEighths = angleEighth + quarterSize;
    private static int halfSize = Grid.angleFull >> 1;
    public static final int angleFiveEighths = angleEighth + halfSize;
    /**
     * This is doubled from angleThreeEighths rather than taken as a shift, so truncation doubles
     * too. With angleFull = 100 it gives 74, not 75.
     */
    private static int threeQuartersSize = angleThreeEighths << 1;
    public static final int angleSevenEighths = angleEighth + threeQuartersSize;
    private static boolean upHeld;
    private static boolean downPressed;
    private static boolean leftHeld;
    public static boolean softKey1Pressed;
    private static boolean selectPressed;
    private static boolean swipeUp;
    private static boolean swipeDown;
    private static boolean swipeLeft;
    public static boolean leftTapped;
    private static boolean fireWasReleased = true;
    private static boolean firstFrame = true;
    public static byte difficulty;
    private static byte[] mapData;
    private static int mapWidth;
    private static int mapHeight;
    public static int[][] crossings;
    public static long frameTime;
    private static int bankIndex = 0;
    public static long deadlineMillis;

    /**
     * Runs one frame step and records when it happened.
     */
    private static void restart() {
        advanceWipe();
        updateVisibility();
        // The timestamp is taken after both steps, so it marks the end of the step.
        frameTime = System.currentTimeMillis();
    }

    public static void resetTimer() {
        restart();
    }

    /**
     * Applies held input and pending state changes, then runs a frame step.
     */
    public static void update2() {
        if (isWipeDone()) {
            // upHeld and swipeUp take priority. downPressed or swipeDown is acted on only when
            // neither of them is set.
            if (upHeld || swipeUp) {
                Actions.onDown();
            } else if (downPressed || swipeDown) {
                Actions.onActive();
            }
            // This is checked independently of the input branch above, so both can fire in the
            // same frame.
            if (softKey1Pressed || leftTapped || selectPressed) {
                Game.state = 7;
                Effects.start(90);
                deadlineMillis = System.currentTimeMillis();
            }
        }
        // The frame step runs every call, even while the wipe is unfinished.
        restart();
    }
    
    /**
     * Checks whether a map cell holds a blocking value for the current difficulty.
     * Indices outside the map count as blocking.
     * @param relativeWallId the index of the map cell to check.
     * @return true if the cell blocks, false otherwise.
     */
    private static boolean isBlocking(int relativeWallId) {
        // The bounds test comes before any mapData read, so an index outside width*height never
        // reaches the array.
        if (relativeWallId < 0 || relativeWallId >= mapWidth * mapHeight) {
            return true;
        }
        // Arrow cases do not fall through. A case whose condition fails leaves the switch and
        // reaches return true.
        switch (difficulty) {
            case 1, 3 -> {
                // Bytes compare signed, so a stored value read as negative passes every range test
                // here and does not block.
                if ((mapData[relativeWallId] < 9 || mapData[relativeWallId] > 20)
                        && (mapData[relativeWallId] < 23 || mapData[relativeWallId] > 55 || mapData[relativeWallId] == 42)
                        && (mapData[relativeWallId] < 86 || mapData[relativeWallId] > 102 || mapData[relativeWallId] == 88)) {
                    return false;
                }
            }
            case 2, 4 -> {
                // This differs from difficulties 1 and 3 only in that 56 also blocks.
                if ((mapData[relativeWallId] < 9 || mapData[relativeWallId] > 20)
                        && (mapData[relativeWallId] < 23 || mapData[relativeWallId] > 56 || mapData[relativeWallId] == 42)
                        && (mapData[relativeWallId] < 86 || mapData[relativeWallId] > 102 || mapData[relativeWallId] == 88)) {
                    return false;
                }
            }
            // The default case covers difficulty 0, 5 and any other value.
            default -> {
                if (mapData[relativeWallId] != 1 && mapData[relativeWallId] != 2
                        && (mapData[relativeWallId] < 8 || mapData[relativeWallId] > 13)
                        && (mapData[relativeWallId] < 15 || mapData[relativeWallId] > 31)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Checks a map cell is clear of the special values 21, 22, 72, 73 and 88.
     * Indices outside the map and difficulty 5 always count as clear.
     * @param relativeWallId the index of the map cell to check.
     * @return false if the cell holds one of those values, true otherwise.
     */
    private static boolean isClear(int relativeWallId) {
        // Short-circuiting keeps the map read behind the bounds and difficulty tests.
        return relativeWallId < 0 || relativeWallId >= mapWidth * mapHeight || difficulty == 5
                || mapData[relativeWallId] != 21 && mapData[relativeWallId] != 22 && mapData[relativeWallId] != 72 && mapData[relativeWallId] != 73 && mapData[relativeWallId] != 88;
    }

    /**
     * Checks if a cell is walkable/unobstructed for the current difficulty.
     * Indices outside the map count as walkable.
     * @param relativeWallId the position to check.
     * @return true if the cell is walkable, false otherwise.
     */
    private static boolean isWalkable(int relativeWallId) {
        if (relativeWallId < 0 || relativeWallId >= mapWidth * mapHeight) {
            return true;
        }
        switch (difficulty) {
            case 1, 3 -> {
                if (mapData[relativeWallId] == 42 || (mapData[relativeWallId] >= 74 && mapData[relativeWallId] <= 85)) {
                    return false;
                }
            }
            // A byte tops out at 127, so this last range is 114 to 127.
            default -> {
                if (mapData[relativeWallId] == 42 || (mapData[relativeWallId] >= 57 && mapData[relativeWallId] <= 59)
                        || (mapData[relativeWallId] >= 74 && mapData[relativeWallId] <= 85) || (mapData[relativeWallId] >= 114)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Selects the sprite and frame for the current bank index.
     */
    private static void updateAnimation() {
        // Values above angleFull minus one thirty-second wrap to the same frame as values near
        // zero.
        if (bankIndex <= angleFull - angleThirtySecond) {
            // Tests run from high to low and each checks only a lower bound, so their order sets
            // the bands. Each eighth owns the span one thirty-second either side of it. Bounds are
            // strict: with angleFull = 256, a bankIndex of 232 is not above 232 and falls to
            // diagonal frame 3.
            if (bankIndex > angleSevenEighths + angleThirtySecond) {
                Sprites.currentSprite = Sprites.straightSprite;
                Sprites.currentSprite.setFrame(5);
            } else if (bankIndex > angleSevenEighths - angleThirtySecond) {
                Sprites.currentSprite = Sprites.diagonalSprite;
                Sprites.currentSprite.setFrame(3);
            } else if (bankIndex > threeQuartersSize + angleThirtySecond) {
                Sprites.currentSprite = Sprites.sideSprite;
                Sprites.currentSprite.setFrame(5);
            } else if (bankIndex > threeQuartersSize - angleThirtySecond) {
                Sprites.currentSprite = Sprites.sideSprite;
                Sprites.currentSprite.setFrame(4);
            } else if (bankIndex > angleFiveEighths + angleThirtySecond) {
                Sprites.currentSprite = Sprites.sideSprite;
                Sprites.currentSprite.setFrame(3);
            } else if (bankIndex > angleFiveEighths - angleThirtySecond) {
                Sprites.currentSprite = Sprites.diagonalSprite;
                Sprites.currentSprite.setFrame(2);
            } else if (bankIndex > halfSize + angleThirtySecond) {
                Sprites.currentSprite = Sprites.straightSprite;
                Sprites.currentSprite.setFrame(4);
            } else if (bankIndex > halfSize - angleThirtySecond) {
                Sprites.currentSprite = Sprites.straightSprite;
                Sprites.currentSprite.setFrame(3);
            } else if (bankIndex > angleThreeEighths + angleThirtySecond) {
                Sprites.currentSprite = Sprites.straightSprite;
                Sprites.currentSprite.setFrame(2);
            } else if (bankIndex > angleThreeEighths - angleThirtySecond) {
                Sprites.currentSprite = Sprites.diagonalSprite;
                Sprites.currentSprite.setFrame(1);
            } else if (bankIndex > quarterSize + angleThirtySecond) {
                Sprites.currentSprite = Sprites.sideSprite;
                Sprites.currentSprite.setFrame(2);
            } else if (bankIndex > quarterSize - angleThirtySecond) {
                Sprites.currentSprite = Sprites.sideSprite;
                Sprites.currentSprite.setFrame(1);
            } else if (bankIndex > angleEighth + angleThirtySecond) {
                Sprites.currentSprite = Sprites.sideSprite;
                Sprites.currentSprite.setFrame(0);
            } else if (bankIndex > angleEighth - angleThirtySecond) {
                Sprites.currentSprite = Sprites.diagonalSprite;
                Sprites.currentSprite.setFrame(0);
            } else if (bankIndex > angleThirtySecond) {
                Sprites.currentSprite = Sprites.straightSprite;
                Sprites.currentSprite.setFrame(1);
            } else {
                Sprites.currentSprite = Sprites.straightSprite;
                Sprites.currentSprite.setFrame(0);
            }
        } else {
            Sprites.currentSprite = Sprites.straightSprite;
            Sprites.currentSprite.setFrame(0);
        }
    }


}
