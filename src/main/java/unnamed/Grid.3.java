package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Grid {
    public static Random random;
    public static final int angleFull = MathUtil.toFixed(360);
    private static int angleThirtySecond;
    public static final int angleSixteenth;
    public static final int angleEighth;
    private static int quarterSize;
    public static final int angleThreeEighths;
    private static int halfSize;
    public static final int angleFiveEighths;
    private static int angleThreeQuarters;
    public static final int angleSevenEighths;
    private static boolean downPressed;
    private static boolean swipeUp;
    private static boolean swipeDown;
    private static boolean swipeLeft;
    private static boolean swipeRight;
    public static boolean leftTapped;
    public static byte difficulty;
    private static byte[] mapData;
    private static int mapWidth;
    private static int mapHeight;
    /**
     * Per node: entry 0 is the packed position (high << nodeShift | low); entries 1.. are
     * neighbouring node indices.
     */
    public static int[][] crossings;
    public static int playerX;
    public static int playerY;
    private static int upSpeed;
    private static int downSpeed;
    private static int sideSpeed;
    private static int carSpeed;
    private static byte playerMode;
    private static Image background;
    private static int frameIndex;
    private static int wipeOffset;
    private static long wipeStartTime;
    private static int[] randomTable;
    private static long[] guardTimers;
    private static byte obstacleCount;
    private static boolean[] obstacleActive;
    private static int[][] basePositions;
    /**
     * Guard headings in angleFull units, kept in [0, angleFull).
     */
    private static int[] angles;
    /**
     * Guard speed per second in fixed point, set to four tiles and cut while turning.
     */
    private static int[] guardSpeeds;
    private static int[] guardRouteIndex;
    private static int[] anchorIndices;
    private static int blockerCount;
    public static int[][] blockers;
    private static int maxStep;
    public static int nodeShift;
    private static byte chaserCount;
    private static int[][] chaserPositions;
    private static long[] chaserStartTimes;
    private static long[] idleTimes;
    private static byte[] chaserFrames;
    /**
     * 0 rests, 1 to 8 are step directions, 9 holds chaser 0 in place.
     */
    private static byte[] chaserStates;
    private static boolean bonusRound;
    static {
        // Fractions come from right shifts of angleFull, so they round down. The sums and doubles
        // below carry the same rounding.
        Grid.angleThirtySecond = Grid.angleFull >> 5;
        angleSixteenth = Grid.angleFull >> 4;
        angleEighth = Grid.angleFull >> 3;
        Grid.quarterSize = Grid.angleFull >> 2;
        angleThreeEighths = Grid.angleEighth + Grid.quarterSize;
        Grid.halfSize = Grid.angleFull >> 1;
        angleFiveEighths = Grid.halfSize + Grid.angleEighth;
        Grid.angleThreeQuarters = Grid.angleThreeEighths << 1;
        angleSevenEighths = Grid.angleThreeQuarters + Grid.angleEighth;
        // downSpeed scales computeTurn's negative side, upSpeed its positive side.
        Grid.upSpeed = 250;
        Grid.downSpeed = 100;
        Grid.sideSpeed = 32;
        Grid.carSpeed = 5;
        Grid.playerMode = 0;
    }

    public static void drawWipe(final Graphics graphics) {
        if (!isWipeDone()) {
            graphics.setColor(0, 0, 0);
            for (int i = 0; i < Grid.randomTable.length; ++i) {
                // Each row is shifted by its own randomTable entry, giving a ragged edge.
                // randomTable needs one entry per row while the wipe runs.
                graphics.fillRect(Grid.wipeOffset + Grid.randomTable[i], i, 720, 1);
            }
        }
    }

    private static void drawCenterIcon() {
        SoundPlayer.drawText(GameResources.texts[Grid.frameIndex], GameResources.phoneFontSprite, 160, 160);
    }

    public static void clearRowOffsets() {
        Grid.randomTable = null;
    }

    public static void resetWipe() {
        Grid.wipeOffset = -960;
        Grid.wipeStartTime = System.currentTimeMillis();
    }

    // The wipe slides from -960 to 240 over two seconds.
    public static void advanceWipe() {
        if (Grid.wipeOffset < 240) {
            // Maps 0..2000 ms onto the 1200-unit travel from -960 to 240; at 1000 ms the offset is
            // -360. The product is taken in long before the cast. Updates stop at 240, so the last
            // value may overshoot it.
            Grid.wipeOffset = -960 + (int) ((System.currentTimeMillis() - Grid.wipeStartTime) * 1200L / 2000L);
        }
    }

    public static boolean isWipeHalfway() {
        // Passes -480 after 800 ms of the 2000 ms wipe.
        return Grid.wipeOffset > -480;
    }

    public static boolean isWipeDone() {
        return Grid.wipeOffset >= 240;
    }

    private static void drawBanner(final Image background, final String s) {
        if (background != null) {
            // With an image the text x is 240 - width - 24; without one it is 216 (240 - 24).
            SoundPlayer.drawText(s, GameResources.dialogFontSprite, 240 - background.getWidth() - 24, 70);
        } else {
            SoundPlayer.drawText(s, GameResources.dialogFontSprite, 216, 70);
        }
        // Stored only after drawing; the parameter shadows the field above.
        Grid.background = background;
    }

    // Maps a movement state to its sprite frame.
    private static byte stateToFrame(final byte b) {
        // States 0, 5 and any unlisted value all give frame 4.
        byte b2 = 0;
        switch (b) {
            case 1: {
                b2 = 7;
                break;
            }
            case 2: {
                b2 = 19;
                break;
            }
            case 3: {
                b2 = 1;
                break;
            }
            case 4: {
                b2 = 13;
                break;
            }
            case 6: {
                b2 = 22;
                break;
            }
            case 7: {
                b2 = 16;
                break;
            }
            case 8: {
                b2 = 10;
                break;
            }
            case 9: {
                b2 = 24;
                break;
            }
            default: {
                b2 = 4;
                break;
            }
        }
        return b2;
    }

    private static void updateChasers() {
        if (GameCanvas.screenState == 7) {
            if (Grid.bonusRound) {
                if (Grid.chaserStates[0] != 9) {
                    final int a2 = MathUtil.toFixed(4 * GameResources.tileHeight);
                    // Chaser 0 reacts only while the player is within four tiles on both axes;
                    // otherwise it rests in state 0.
                    if (Grid.playerX - Grid.chaserPositions[0][0] > -a2 && Grid.playerX - Grid.chaserPositions[0][0] < a2 && Grid.playerY - Grid.chaserPositions[0][1] > -a2 && Grid.playerY - Grid.chaserPositions[0][1] < a2) {
                        // Adding a sixteenth shifts the angle by half a sector, so each of the
                        // eight 45-degree sectors below is centred on its step direction. The
                        // modulo wraps the top sector back to zero.
                        final int n = (MathUtil.angleTo(Grid.playerX, Grid.playerY, Grid.chaserPositions[0][0], Grid.chaserPositions[0][1], (byte) 1) + Grid.angleSixteenth) % Grid.angleFull;
                        int n2 = 0;
                        int n3 = 0;
                        if (n > Grid.angleSevenEighths) {
                            n2 = 1;
                            n3 = -1;
                            Grid.chaserStates[0] = 5;
                        } else if (n > Grid.angleThreeQuarters) {
                            n2 = 0;
                            n3 = -1;
                            Grid.chaserStates[0] = 1;
                        } else if (n > Grid.angleFiveEighths) {
                            n2 = -1;
                            n3 = -1;
                            Grid.chaserStates[0] = 8;
                        } else if (n > Grid.halfSize) {
                            n2 = -1;
                            n3 = 0;
                            Grid.chaserStates[0] = 4;
                        } else if (n > Grid.angleThreeEighths) {
                            n2 = -1;
                            n3 = 1;
                            Grid.chaserStates[0] = 7;
                        } else if (n > Grid.quarterSize) {
                            n2 = 0;
                            n3 = 1;
                            Grid.chaserStates[0] = 2;
                        } else if (n > Grid.angleEighth) {
                            n2 = 1;
                            n3 = 1;
                            Grid.chaserStates[0] = 6;
                        } else {
                            n2 = 1;
                            n3 = 0;
                            Grid.chaserStates[0] = 3;
                        }
                        Grid.chaserFrames[0] = stateToFrame(Grid.chaserStates[0]);
                        if (n2 != 0 || n3 != 0) {
                            int a3;
                            // Three tiles per second, capped at maxStep. The timer is restamped
                            // every tick below, so this measures one tick.
                            if ((a3 = (int) (System.currentTimeMillis() - Grid.chaserStartTimes[0]) * MathUtil.toFixed(3 * GameResources.tileHeight) / 1000) > Grid.maxStep) {
                                a3 = Grid.maxStep;
                            }
                            int n4 = MathUtil.projectX(MathUtil.angleTo(0, 0, n2, n3, (byte) 1), a3);
                            int n5 = MathUtil.projectY(MathUtil.angleTo(0, 0, n2, n3, (byte) 1), a3);
                            // New cell versus current cell. The collision tests run only when the
                            // step crosses into another cell.
                            final int cellId = (MathUtil.fromFixed(Grid.chaserPositions[0][1] + n5) + (GameResources.citizenSprite.getWidth() >> 1)) / GameResources.tileHeight * Grid.mapWidth + (MathUtil.fromFixed(Grid.chaserPositions[0][0] + n4) + (GameResources.citizenSprite.getHeight() >> 1)) / GameResources.tileHeight;
                            final int n6 = (MathUtil.fromFixed(Grid.chaserPositions[0][1]) + (GameResources.citizenSprite.getWidth() >> 1)) / GameResources.tileHeight * Grid.mapWidth + (MathUtil.fromFixed(Grid.chaserPositions[0][0]) + (GameResources.citizenSprite.getHeight() >> 1)) / GameResources.tileHeight;
                            if (cellId != n6) {
                                // A diagonal step checks the two cells reached by moving along one
                                // axis only. cellId - n2 is the new row at the old column; cellId
                                // - n3 * mapWidth is the old row at the new column. A true isClear
                                // on one drops the matching axis. When both agree and the target
                                // is true, both stop. A true isClear stops movement here as in the
                                // loop below.
                                if (n5 != 0 && n4 != 0) {
                                    final boolean clear = isClear(cellId - n2);
                                    final boolean clear2 = isClear(cellId - n3 * Grid.mapWidth);
                                    if (clear) {
                                        n5 = 0;
                                    }
                                    if (clear2) {
                                        n4 = 0;
                                    }
                                    if (clear2 == clear && isClear(cellId)) {
                                        n5 = 0;
                                        n4 = 0;
                                    }
                                } else if (isClear(cellId)) {
                                    if (n5 != 0) {
                                        n5 = 0;
                                    } else if (n4 != 0) {
                                        n4 = 0;
                                    }
                                }
                            }
                            final int[] array = Grid.chaserPositions[0];
                            final int n7 = 0;
                            array[n7] += n4;
                            final int[] array2 = Grid.chaserPositions[0];
                            final int n8 = 1;
                            array2[n8] += n5;
                        }
                        // Clamped to the map in fixed point, using tileHeight for both axes.
                        if (Grid.chaserPositions[0][0] < 0) {
                            Grid.chaserPositions[0][0] = 0;
                        } else if (Grid.chaserPositions[0][0] > MathUtil.toFixed(Grid.mapWidth * GameResources.tileHeight)) {
                            Grid.chaserPositions[0][0] = MathUtil.toFixed(Grid.mapWidth * GameResources.tileHeight);
                        }
                        if (Grid.chaserPositions[0][1] < 0) {
                            Grid.chaserPositions[0][1] = 0;
                        } else if (Grid.chaserPositions[0][1] > MathUtil.toFixed(Grid.mapHeight * GameResources.tileHeight)) {
                            Grid.chaserPositions[0][1] = MathUtil.toFixed(Grid.mapHeight * GameResources.tileHeight);
                        }
                    } else {
                        Grid.chaserStates[0] = 0;
                    }
                    Grid.chaserStartTimes[0] = System.currentTimeMillis();
                } else {
                    // State 9 holds chaser 0 still; only its frame is refreshed and its timer is
                    // not restamped.
                    Grid.chaserFrames[0] = stateToFrame(Grid.chaserStates[0]);
                }
            }
            for (int i = 1; i < Grid.chaserCount; ++i) {
                final long currentTimeMillis = System.currentTimeMillis();
                // During the wipe the other chasers neither move nor gather idle time. Their
                // timers are still restamped below, so the wipe's duration is never made up.
                if (isWipeDone()) {
                    boolean b = false;
                    if (Grid.chaserStates[i] != 0) {
                        int heading;
                        // State 3 heads 0, 2 a quarter, 4 a half, any other state three quarters.
                        if (Grid.chaserStates[i] == 3) {
                            heading = 0;
                        } else if (Grid.chaserStates[i] == 2) {
                            heading = Grid.angleFull >> 2;
                        } else if (Grid.chaserStates[i] == 4) {
                            heading = Grid.angleFull >> 1;
                        } else {
                            heading = Grid.angleFull - (Grid.angleFull >> 2);
                        }
                        final int elapsed = (int) (currentTimeMillis - Grid.chaserStartTimes[i]);
                        int n4 = MathUtil.toFixed(1 * GameResources.tileHeight) * elapsed / 1000;
                        // One tile per second. The cell test uses a point a quarter sprite width
                        // beyond where the step would end.
                        int n5 = MathUtil.toFixed(GameResources.citizenSprite.getWidth()) >> 2;
                        n5 += n4;
                        int n6 = n4;
                        if (n6 > Grid.maxStep) {
                            n6 = Grid.maxStep;
                        }
                        n4 = MathUtil.projectX(heading, n5);
                        n5 = MathUtil.projectY(heading, n5);
                        final int n7 = MathUtil.projectX(heading, n6);
                        final int n8 = MathUtil.projectY(heading, n6);
                        final int n9 = (MathUtil.fromFixed(n4 + Grid.chaserPositions[i][0]) + GameResources.tileHalfHeight) / GameResources.tileHeight;
                        final int n10 = (MathUtil.fromFixed(n5 + Grid.chaserPositions[i][1]) + GameResources.tileHalfHeight) / GameResources.tileHeight;
                        // Blocked unless the look-ahead point is inside the map and on a free cell
                        boolean b2 = true;
                        if (n4 + Grid.chaserPositions[i][0] >= 0 && n9 < Grid.mapWidth && n5 + Grid.chaserPositions[i][1] >= 0 && n10 < Grid.mapHeight && !isClear(n10 * Grid.mapWidth + n9)) {
                            b2 = false;
                        }
                        if (!b2) {
                            final int[] array3 = Grid.chaserPositions[i];
                            final int n11 = 0;
                            array3[n11] += n7;
                            final int[] array4 = Grid.chaserPositions[i];
                            final int n12 = 1;
                            array4[n12] += n8;
                        }
                        b = b2;
                    }
                    final long[] idleTimes = Grid.idleTimes;
                    final int n13 = i;
                    idleTimes[n13] += currentTimeMillis - Grid.chaserStartTimes[i];
                    // A resting chaser picks a random state 1..4 after 1.5 s. A moving one stops
                    // after 3 s, or at once if its step was blocked. nextInt() % 4 ranges -3..3,
                    // so negatives are shifted up by 4.
                    if (Grid.chaserStates[i] == 0 && Grid.idleTimes[i] > 1500L) {
                        byte value;
                        if ((value = (byte)(Grid.random.nextInt() % 4)) < 0) {
                            value += 4;
                        }
                        Grid.chaserFrames[i] = stateToFrame(Grid.chaserStates[i] = (byte)(value + 1));
                        Grid.idleTimes[i] = 0L;
                    } else if (Grid.chaserStates[i] != 0 && (Grid.idleTimes[i] > 3000L || b)) {
                        Grid.chaserStates[i] = 0;
                        Grid.idleTimes[i] = 0L;
                    }
                }
                Grid.chaserStartTimes[i] = currentTimeMillis;
            }
        }
    }

    /**
     * a2 is eight tiles. |carSpeed| below a2/30 (about 0.27 tile) gives 0. From a2/2 (four tiles)
     * upward a separate, unclamped curve is used. Between those, both signs use the same curve on
     * |carSpeed| over 1.6·a2 (12.8 tiles), clamped at 0.
     */
    private static int computeSteer() {
        final int a2 = MathUtil.toFixed(8 * GameResources.tileHeight);
        int value = 0;
        if (Grid.carSpeed < -a2 / 30) {
            if ((value = MathUtil.rampCurve(-Grid.carSpeed, (a2 << 4) / 10, -8, MathUtil.toFixed(Grid.sideSpeed) >> 1, MathUtil.toFixed(Grid.sideSpeed) >> 1)) < 0) {
                value = 0;
            }
        } else {
            if (Grid.carSpeed < a2 / 30) {
                return 0;
            }
            if (Grid.carSpeed >= a2 / 2) {
                return MathUtil.rampCurve(Grid.carSpeed, a2, -2, 475 * MathUtil.toFixed(Grid.sideSpeed) / 1000, 525 * MathUtil.toFixed(Grid.sideSpeed) / 1000);
            }
            if ((value = MathUtil.rampCurve(Grid.carSpeed, (a2 << 4) / 10, -8, MathUtil.toFixed(Grid.sideSpeed) >> 1, MathUtil.toFixed(Grid.sideSpeed) >> 1)) < 0) {
                value = 0;
            }
        }
        return value;
    }

    /**
     * Input is doubled when b and carSpeed share a sign, else negated. The curve splits at 0 and
     * 2016. The result takes b's sign: negative inputs scale by downSpeed / -12, others by
     * upSpeed / 6.
     */
    private static int computeTurn(final long n, final byte b) {
        int a2;
        int curve;
        if ((a2 = b * Grid.carSpeed > 0 ? ((int)(n << 1)) : ((int)(-n))) < 0) {
            curve = MathUtil.polyCurve(a2, 1, -1550, -20, -13000);
        } else if (a2 < 2016) {
            curve = MathUtil.polyCurve(a2, 3, -7000, -2, -222);
        } else {
            curve = MathUtil.polyCurve(a2, 2, -2950, -5, 6500);
        }
        int n2;
        if (a2 < 0) {
            n2 = b * (curve * Grid.downSpeed) / -12;
        } else {
            n2 = b * (curve * Grid.upSpeed) / 6;
        }
        return n2;
    }

    private static void updateVisibility() {
        for (int i = 0; i < Grid.obstacleCount; ++i) {
            if (GameCanvas.screenState == 7) {
                final int a2 = MathUtil.toFixed(240);
                final int a3 = MathUtil.toFixed(320);
                // Active within 240 px horizontally and 320 px vertically of the player, in fixed
                // point. Outside state 7 the previous flags are kept.
                Grid.obstacleActive[i] = (Grid.playerX - Grid.basePositions[i][0] > -a2 && Grid.playerX - Grid.basePositions[i][0] < a2 && Grid.playerY - Grid.basePositions[i][1] > -a3 && Grid.playerY - Grid.basePositions[i][1] < a3);
            }
            if (Grid.obstacleActive[i]) {
                // A guard that turns active is stamped in the same pass, so it does not start with
                // the time it spent inactive.
                Grid.guardTimers[i] = System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns the node that mover n has come within one and a half tiles of on both axes, or -1.
     * With b true, n is a blocker: the neighbours of currentNode are tried in order, then
     * fallbackIndices when both ends are the same node. With b false, n is a guard and only its
     * target node anchorIndices is tried.
     */
    private static int findMatchingCell(final int n, final boolean b) {
        int found = -1;
        final int reach = GameResources.tileHeight + GameResources.tileHalfHeight;
        if (b) {
            final int x = MathUtil.fromFixed(Grid.blockers[n][0]);
            final int y = MathUtil.fromFixed(Grid.blockers[n][1]);
            for (int i = 1; i < Grid.crossings[Grid.currentNode[n]].length && found == -1; ++i) {
                final int value = Grid.crossings[Grid.crossings[Grid.currentNode[n]][i]][0];
                final int dx = x - (value >> Grid.nodeShift) * GameResources.tileHeight;
                final int dy = y - (value & (1 << Grid.nodeShift) - 1) * GameResources.tileHeight;
                if (dx >= -reach && dx <= reach && dy >= -reach && dy <= reach) {
                    found = Grid.crossings[Grid.currentNode[n]][i];
                }
            }
            if (found == -1 && Grid.fallbackIndices[n] == Grid.currentNode[n]) {
                final int value2 = Grid.crossings[Grid.fallbackIndices[n]][0];
                final int dx2 = x - (value2 >> Grid.nodeShift) * GameResources.tileHeight;
                final int dy2 = y - (value2 & (1 << Grid.nodeShift) - 1) * GameResources.tileHeight;
                if (dx2 >= -reach && dx2 <= reach && dy2 >= -reach && dy2 <= reach) {
                    found = Grid.fallbackIndices[n];
                }
            }
        } else {
            final int value3 = Grid.crossings[Grid.anchorIndices[n]][0];
            final int dx3 = MathUtil.fromFixed(Grid.basePositions[n][0]) - (value3 >> Grid.nodeShift) * GameResources.tileHeight;
            final int dy3 = MathUtil.fromFixed(Grid.basePositions[n][1]) - (value3 & (1 << Grid.nodeShift) - 1) * GameResources.tileHeight;
            if (dx3 >= -reach && dx3 <= reach && dy3 >= -reach && dy3 <= reach) {
                found = Grid.anchorIndices[n];
            }
        }
        return found;
    }

    // Moves each visible guard along its route: picks the next node, turns toward it and advances.
    private static void updateEnemies() {
        if (GameCanvas.screenState == 7) {
            for (int i = 0; i < Grid.obstacleCount; ++i) {
                if (Grid.obstacleActive[i]) {
                    final int n = i;
                    boolean b = true;
                    final int a2 = MathUtil.toFixed((int)(System.currentTimeMillis() - Grid.guardTimers[n]));
                    // Look-ahead point: half a traffic sprite width ahead plus the distance this
                    // tick would cover at its guardSpeeds entry. Used only by the collision checks
                    // below.
                    final int n2 = Grid.basePositions[n][0] + MathUtil.projectX(Grid.angles[n], (MathUtil.toFixed(GameResources.trafficHorSprite.getWidth()) >> 1) + MathUtil.multiply(Grid.guardSpeeds[n], a2) / 1000);
                    final int n3 = Grid.basePositions[n][1] + MathUtil.projectY(Grid.angles[n], (MathUtil.toFixed(GameResources.trafficHorSprite.getWidth()) >> 1) + MathUtil.multiply(Grid.guardSpeeds[n], a2) / 1000);
                    // In playerMode 1 a guard also stops when the look-ahead point overlaps the
                    // player's box.
                    if (Grid.playerMode == 1) {
                        final int a3 = MathUtil.toFixed((GameResources.carSprite.getWidth() >> 1) + (GameResources.trafficSprite.getWidth() >> 1) - (GameResources.trafficSprite.getWidth() >> 2));
                        final int a4 = MathUtil.toFixed((GameResources.carSprite.getHeight() >> 1) + (GameResources.trafficSprite.getHeight() >> 1) - (GameResources.trafficSprite.getWidth() >> 2));
                        if (n2 - Grid.playerX > -a3 && n2 - Grid.playerX < a3 && n3 - Grid.playerY > -a4 && n3 - Grid.playerY < a4) {
                            b = false;
                        }
                    }
                    if (b) {
                        for (int j = 0; j < Grid.obstacleCount; ++j) {
                            if (b) {
                                int a5;
                                // Another guard blocks when the look-ahead point is within three
                                // quarters of the larger traffic sprite side on both axes. j != i
                                // skips the guard itself.
                                if (GameResources.trafficSprite.getWidth() > GameResources.trafficSprite.getHeight()) {
                                    a5 = MathUtil.toFixed(GameResources.trafficSprite.getWidth() - (GameResources.trafficSprite.getWidth() >> 2));
                                } else {
                                    a5 = MathUtil.toFixed(GameResources.trafficSprite.getHeight() - (GameResources.trafficSprite.getHeight() >> 2));
                                }
                                if (j != i && n2 - Grid.basePositions[j][0] > -a5 && n2 - Grid.basePositions[j][0] < a5) {
                                    final int n4 = n3 - Grid.basePositions[j][1];
                                    if (n3 - Grid.basePositions[j][1] > -a5 && n4 < a5) {
                                        b = false;
                                    }
                                }
                            }
                        }
                    }
                    if (b) {
                        for (int k = 0; k < Grid.blockerCount; ++k) {
                            if (b) {
                                final int a6 = MathUtil.toFixed((GameResources.policeSprite.getWidth() >> 1) + (GameResources.trafficSprite.getWidth() >> 1));
                                final int a7 = MathUtil.toFixed((GameResources.policeSprite.getHeight() >> 1) + (GameResources.trafficSprite.getHeight() >> 1));
                                if (n2 - Grid.blockers[k][0] > -a6 && n2 - Grid.blockers[k][0] < a6) {
                                    final int n5 = n3 - Grid.blockers[k][1];
                                    if (n3 - Grid.blockers[k][1] > -a7 && n5 < a7) {
                                        b = false;
                                    }
                                }
                            }
                        }
                    }
                    if (b) {
                        // A result other than -1 triggers choosing the next node.
                        if (findMatchingCell(i, false) != -1) {
                            final int n6 = i;
                            // Candidates: the node just left first, then the other neighbours
                            final int[] array = new int[Grid.crossings[Grid.anchorIndices[n6]].length - 1];
                            array[0] = Grid.guardRouteIndex[n6];
                            // From here on guardRouteIndex is the node just reached and
                            // anchorIndices is the next target. The heading and turn code below
                            // reads both.
                            Grid.guardRouteIndex[n6] = Grid.anchorIndices[n6];
                            int n7 = 1;
                            for (int n8 = 1; n8 < Grid.crossings[Grid.anchorIndices[n6]].length; ++n8) {
                                if (Grid.crossings[Grid.anchorIndices[n6]][n8] != array[0]) {
                                    array[n7] = Grid.crossings[Grid.anchorIndices[n6]][n8];
                                    ++n7;
                                }
                            }
                            int value;
                            // nextInt() % 100 ranges -99..99; shifting negatives gives 0..99.
                            if ((value = Grid.random.nextInt() % 100) < 0) {
                                value += 100;
                            }
                            int n9;
                            // Values 0..9 (10%) send the guard back the way it came, as does a
                            // node with no other neighbour. Otherwise 100 is split evenly. With
                            // two other neighbours value2 is 50, so 10..49 picks array[1] and
                            // 50..99 picks array[2]. The last neighbour also takes what the split
                            // leaves over, so with three value2 is 33 and 66..99 picks array[3].
                            if (value >= 10 && (n9 = array.length - 1) != 0) {
                                final int value2 = 100 / n9;
                                for (int bucket = 1; bucket <= n9; ++bucket) {
                                    if (value < bucket * value2 || bucket == n9) {
                                        Grid.anchorIndices[n6] = array[bucket];
                                        break;
                                    }
                                }
                            } else {
                                Grid.anchorIndices[n6] = array[0];
                            }
                        }
                        final int n10 = i;
                        final int a8 = MathUtil.toFixed(4 * GameResources.tileHeight);
                        int n11 = 0;
                        int targetLine;
                        // crossings[node][0] packs two coordinates as high << nodeShift | low.
                        // The sign of the difference gives the direction, and the high parts are
                        // compared to tell whether the high part changed; a difference of at most
                        // 1 << nodeShift can still be one high step. Headings 0 and halfSize
                        // follow a change in the high part; quarterSize and angleThreeQuarters
                        // follow the low part. targetLine is the lane coordinate one tile off the
                        // node, on the axis across the heading.
                        final boolean highChanged = (Grid.crossings[Grid.anchorIndices[n10]][0] >> Grid.nodeShift) != (Grid.crossings[Grid.guardRouteIndex[n10]][0] >> Grid.nodeShift);
                        if ((n11 = Grid.crossings[Grid.anchorIndices[n10]][0] - Grid.crossings[Grid.guardRouteIndex[n10]][0]) > 0) {
                            if (highChanged) {
                                n11 = 0;
                                targetLine = MathUtil.toFixed(((Grid.crossings[Grid.anchorIndices[n10]][0] & (1 << Grid.nodeShift) - 1) + 1) * GameResources.tileHeight);
                            } else {
                                n11 = Grid.quarterSize;
                                targetLine = MathUtil.toFixed(((Grid.crossings[Grid.anchorIndices[n10]][0] >> Grid.nodeShift) - 1) * GameResources.tileHeight);
                            }
                        } else if (highChanged) {
                            n11 = Grid.halfSize;
                            targetLine = MathUtil.toFixed(((Grid.crossings[Grid.anchorIndices[n10]][0] & (1 << Grid.nodeShift) - 1) - 1) * GameResources.tileHeight);
                        } else {
                            n11 = Grid.angleThreeQuarters;
                            targetLine = MathUtil.toFixed(((Grid.crossings[Grid.anchorIndices[n10]][0] >> Grid.nodeShift) + 1) * GameResources.tileHeight);
                        }
                        final int n12 = n10;
                        int n13 = 0;
                        int n14;
                        // n13 is +1 when increasing the angle is the shorter way to n11, otherwise
                        // -1. n14 is the raw difference computed in the branch taken.
                        if (n11 > Grid.angles[n12]) {
                            if ((n14 = n11 - Grid.angles[n12]) < Grid.angleFull - n14) {
                                n13 = 1;
                            } else {
                                n13 = -1;
                            }
                        } else if ((n14 = Grid.angles[n12] - n11) > Grid.angleFull - n14) {
                            n13 = 1;
                        } else {
                            n13 = -1;
                        }
                        if (Grid.angles[n12] != n11) {
                            // Cuts cruising speed only on the first tick of a turn: to 3/16 when
                            // the angle increases, to 5/16 when it decreases. At four tiles per
                            // second that gives 0.75 and 1.25 tiles per second. The reduced value
                            // no longer equals a8, so it is not cut again until restored.
                            if (Grid.guardSpeeds[n12] == a8) {
                                if (n13 == 1) {
                                    final int[] array2 = Grid.guardSpeeds;
                                    final int n15 = n12;
                                    array2[n15] = (array2[n15] >> 1) - (Grid.guardSpeeds[n15] >> 2) - (Grid.guardSpeeds[n15] >> 4);
                                } else {
                                    final int[] array3 = Grid.guardSpeeds;
                                    final int n16 = n12;
                                    array3[n16] = (array3[n16] >> 1) - (Grid.guardSpeeds[n16] >> 2) + (Grid.guardSpeeds[n16] >> 4);
                                }
                            }
                        } else if (Grid.guardSpeeds[n12] != a8) {
                            Grid.guardSpeeds[n12] = a8;
                        }
                        final int a9 = MathUtil.toFixed((int)(System.currentTimeMillis() - Grid.guardTimers[n12]));
                        // Turn rate is 16 degrees per second of elapsed time, never more than n14
                        // in one tick.
                        final int turnStep = MathUtil.multiply(MathUtil.toFixed(16), a9) / 1000;
                        final int n17 = (n14 < turnStep) ? n14 : turnStep;
                        if (n13 == 1) {
                            final int[] array4 = Grid.angles;
                            final int n18 = n12;
                            array4[n18] += n17;
                            final int[] array5 = Grid.angles;
                            final int n19 = n12;
                            array5[n19] %= Grid.angleFull;
                        } else if (n13 == -1) {
                            // Node just reached, as fixed-point position: n20 from the high part,
                            // n21 from the low part, both in tiles.
                            final int value3 = Grid.crossings[Grid.guardRouteIndex[n12]][0];
                            final int n20 = MathUtil.toFixed((value3 >> Grid.nodeShift) * GameResources.tileHeight);
                            final int n21 = MathUtil.toFixed((value3 & (1 << Grid.nodeShift) - 1) * GameResources.tileHeight);
                            // Decreasing turns go ahead only when the guard's position passes the
                            // test for its target heading against the node's coordinates.
                            // Otherwise the heading is held and tried again next tick.
                            if (n11 == 0) {
                                if (Grid.angles[n12] > Grid.quarterSize && Grid.basePositions[n12][0] < n20) {
                                    final int[] array6 = Grid.angles;
                                    final int n22 = n12;
                                    array6[n22] -= n17;
                                } else if (Grid.basePositions[n12][1] > n21) {
                                    final int[] array7 = Grid.angles;
                                    final int n23 = n12;
                                    array7[n23] -= n17;
                                }
                            } else if (n11 == Grid.quarterSize) {
                                if (Grid.angles[n12] > Grid.halfSize && Grid.basePositions[n12][1] < n21) {
                                    final int[] array8 = Grid.angles;
                                    final int n24 = n12;
                                    array8[n24] -= n17;
                                } else if (Grid.basePositions[n12][0] < n20) {
                                    final int[] array9 = Grid.angles;
                                    final int n25 = n12;
                                    array9[n25] -= n17;
                                }
                            } else if (n11 == Grid.halfSize) {
                                if (Grid.angles[n12] <= Grid.angleThreeQuarters && Grid.angles[n12] >= Grid.quarterSize || Grid.basePositions[n12][0] <= n20) {
                                    if (Grid.basePositions[n12][1] < n21) {
                                        final int[] array11 = Grid.angles;
                                        final int n27 = n12;
                                        array11[n27] -= n17;
                                    }
                                } else {
                                    final int[] array10 = Grid.angles;
                                    final int n26 = n12;
                                    array10[n26] -= n17;
                                }
                            } else if (n11 == Grid.angleThreeQuarters) {
                                if (Grid.angles[n12] > 0 && Grid.basePositions[n12][1] > n21) {
                                    final int[] array12 = Grid.angles;
                                    final int n28 = n12;
                                    array12[n28] -= n17;
                                } else if (Grid.basePositions[n12][0] > n20) {
                                    final int[] array13 = Grid.angles;
                                    final int n29 = n12;
                                    array13[n29] -= n17;
                                }
                            }
                            // n17 is below a full turn and the angle was non-negative, so one
                            // addition brings it back into [0, angleFull).
                            if (Grid.angles[n12] < 0) {
                                final int[] array14 = Grid.angles;
                                final int n30 = n12;
                                array14[n30] += Grid.angleFull;
                            }
                        }
                        if (Grid.angles[n12] == n11) {
                            // Steer slightly back onto the lane when drifting off it
                            final int n31 = MathUtil.toFixed(GameResources.tileHeight) >> 3;
                            if (n11 == 0) {
                                if (Grid.basePositions[n12][1] - targetLine > n31 || Grid.basePositions[n12][1] - targetLine < -n31) {
                                    if (Grid.basePositions[n12][1] - targetLine > 0) {
                                        final int[] array15 = Grid.angles;
                                        final int n32 = n12;
                                        array15[n32] += Grid.angleFull - Grid.angleThirtySecond;
                                    } else {
                                        final int[] array16 = Grid.angles;
                                        final int n33 = n12;
                                        array16[n33] += Grid.angleThirtySecond;
                                    }
                                }
                            } else if (n11 == Grid.quarterSize) {
                                if (Grid.basePositions[n12][0] - targetLine > n31 || Grid.basePositions[n12][0] - targetLine < -n31) {
                                    if (Grid.basePositions[n12][0] - targetLine <= 0) {
                                        final int[] array17 = Grid.angles;
                                        final int n34 = n12;
                                        array17[n34] += Grid.angleFull - Grid.angleThirtySecond;
                                    } else {
                                        final int[] array18 = Grid.angles;
                                        final int n35 = n12;
                                        array18[n35] += Grid.angleThirtySecond;
                                    }
                                }
                            } else if (n11 == Grid.halfSize) {
                                if (Grid.basePositions[n12][1] - targetLine > n31 || Grid.basePositions[n12][1] - targetLine < -n31) {
                                    if (Grid.basePositions[n12][1] - targetLine <= 0) {
                                        final int[] array19 = Grid.angles;
                                        final int n36 = n12;
                                        array19[n36] += Grid.angleFull - Grid.angleThirtySecond;
                                    } else {
                                        final int[] array20 = Grid.angles;
                                        final int n37 = n12;
                                        array20[n37] += Grid.angleThirtySecond;
                                    }
                                }
                            } else if (n11 == Grid.angleThreeQuarters && (Grid.basePositions[n12][0] - targetLine > n31 || Grid.basePositions[n12][0] - targetLine < -n31)) {
                                if (Grid.basePositions[n12][0] - targetLine > 0) {
                                    final int[] array21 = Grid.angles;
                                    final int n38 = n12;
                                    array21[n38] += Grid.angleFull - Grid.angleThirtySecond;
                                } else {
                                    final int[] array22 = Grid.angles;
                                    final int n39 = n12;
                                    array22[n39] += Grid.angleThirtySecond;
                                }
                            }
                            final int[] array23 = Grid.angles;
                            final int n40 = n12;
                            array23[n40] %= Grid.angleFull;
                        }
                        // Distance is speed times elapsed seconds, capped so a long gap between
                        // updates moves a guard at most maxStep.
                        int a10 = MathUtil.multiply(Grid.guardSpeeds[n12], a9) / 1000;
                        if (a10 > Grid.maxStep) {
                            a10 = Grid.maxStep;
                        }
                        final int[] array24 = Grid.basePositions[n12];
                        final int n41 = 0;
                        array24[n41] += MathUtil.projectX(Grid.angles[n12], a10);
                        final int[] array25 = Grid.basePositions[n12];
                        final int n42 = 1;
                        array25[n42] += MathUtil.projectY(Grid.angles[n12], a10);
                    }
                }
            }
        }
        // Must run after movement: it stamps guardTimers, which the next call reads as elapsed
        // time. A guard that was blocked this tick still gets a fresh stamp, so its lost time is
        // not made up later.
        updateVisibility();
    }
}
