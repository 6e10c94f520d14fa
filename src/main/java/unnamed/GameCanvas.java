package unnamed;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{    
    /**
     * Fixed 240 x 320 drawing surface. paint copies it to the canvas, rotated when the canvas is
     * not 240 wide.
     */
    private static Image backBuffer;
    /**
     * Number of 50 ms periods the last frame covered, as set by limitFrameRate. It is capped at 5,
     * and 0 becomes 1.
     */
    public static int frameSteps;
    private static long lastFrameTime;
    public static long nextFrameTime;
    private static int frameDelayMs = 50;
    /**
     * Shared buffer for x and y positions read from PointerInput; -1 in x means there is no
     * position.
     */
    public static int[] pointerCoords = new int[] { -1, -1 };
    private static boolean zone2Pressed;
    private static boolean zone1Pressed;
    private static boolean zone3Pressed;
    private static boolean zone4Pressed;
    
    private static boolean zone2Held;
    private static boolean zone1Held;
    private static boolean zone3Held;
    private static boolean zone4Held;
    /**
     * Current screen id; run and paint both dispatch on it.
     */
    public static byte screenState;
    /**
     * The state that states 10 and 11 return to.
     */
    private static byte subState;
    private static boolean upButtonHeld = false;
    private static boolean downButtonHeld = false;
    private static boolean navLeftHeld = false;
    private static boolean navRightHeld = false;
    private static boolean confirmHeld = false;
    private static boolean softKey1Held = false;
    private static boolean softKey2Held = false;
    private static boolean specialKeyHeld = true;
    private static boolean layoutReady = false;
    private static int iconY;
    private static int iconX;
    private static int iconX2;
    private static byte primaryIconIndex = 0;
    private static byte secondaryIconIndex = 0;
    /**
     * One-frame rising edges of soft key 1, soft key 2 and the special key, recomputed at the top
     * of every frame.
     */
    private static boolean softKey1Edge;
    private static boolean softKey2Edge;
    private static boolean specialKeyEdge;
    public static long frameTimes[];
    private static byte menuIndex;
    private static byte scrollPos;
    private static int backgroundX;
    private static boolean wipeStarted;
    private static String dotsText = "";
    private static int titleWidth = 0;
    private static int frameCounter;
    private static boolean canScrollUp;
    private static boolean canScrollDown;
    /**
     * Set once the row metrics have been measured in changeScreen.
     */
    private static boolean layoutDone = false;
    private static int listTopY;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int rowHeight;
    private static int rowOffset;
    private static int rowGap;
    private static int contentHeight;
    private static int listHeight;
    private static int maxListHeight;
    /**
     * List window: scrollIndex is the first item shown and cursorIndex the highlighted visible
     * row, so the selected item is their sum.
     */
    private static byte scrollIndex = 0;
    private static byte cursorIndex = 0;
    private static byte visibleRows = 0;
    private static byte totalItems = 0;

    /**
     * Checked at the top of each loop pass. Once it is set, the loop ends and cleanup runs.
     */
    private static boolean exitRequested = false;

    /**
     * Full-screen mode, with a fixed 240 x 320 back buffer whatever the real canvas size.
     */
    public GameCanvas()
    {
        setFullScreenMode(true);
        
        backBuffer = Image.createImage(240, 320);
    }

    /**
     * Game loop. Each frame it reads input edges, runs the current screen's input, picks the
     * soft-key icons, advances timed screens, paints, then waits for the next 50 ms slot. It runs
     * until exitRequested is set, then saves and ends the MIDlet.
     */
    public final void run() {
    	screenState = 0;
        // Both save slots are loaded before the first frame. On exit they are written back in the
        // reverse order.
        SaveStore.loadState(1);
		SaveStore.loadState(2);
        while (true) {
            if (exitRequested) {
                break;
            }
            try {
                specialKeyEdge = false;
                softKey2Edge = false;
                softKey1Edge = false;
                // Soft keys 1 and 2 count only while an icon is shown for them. softKey1Edge and
                // softKey2Edge are true only on the first frame of a press.
                if (primaryIconIndex != 0) {
                    if (PointerInput.isSoftKey1Alone()) {
                        if (!softKey1Held) {
                            softKey1Held = true;
                            softKey1Edge = true;
                        }
                    } else {
                        softKey1Held = false;
                    }
                }
                if (secondaryIconIndex != 0) {
                    if (PointerInput.isSoftKey2Alone()) {
                        if (!softKey2Held) {
                            softKey2Held = true;
                            softKey2Edge = true;
                        }
                    } else {
                        softKey2Held = false;
                    }
                }
                // specialKeyHeld starts true, so a special key already down when the loop starts
                // gives no edge until it has been released.
                if (PointerInput.isSpecialHeld()) {
                    if (!specialKeyHeld) {
                        specialKeyHeld = true;
                        specialKeyEdge = true;
                    }
                } else {
                    specialKeyHeld = false;
                }
                // First pass: screen input. Most list screens share one pattern. Up and down move
                // the cursor once per press. Fire, a touch release on the cursor row, soft key 2
                // or Grid.rightTapped confirm. Soft key 1, Grid.leftTapped or the special key go back.
                switch (screenState) {
                    case 2:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            switch(selectedIndex()) {
                                case 0:
                                {
                                    changeScreen((byte)6, 100);
                                }
                                break;
                                case 1:
                                {
                                    // Options row 1 cycles menuIndex, so it starts from the
                                    // current language.
                                    menuIndex = GameResources.languageIndex;
                                    changeScreen((byte)3, 100);
                                }
                                break;
                                case 2:
                                {
                                    changeScreen((byte)4, 100);
                                    // The page is reset after the switch, so the help text opens
                                    // on its first page.
                                    scrollPos = 0;
                                }
                                break;
                                case 3:
                                {
                                    changeScreen((byte)5, 100);
                                }
                                break;
                                case 4:
                                {
                                    changeScreen((byte)17, 100);
                                }
                                break;
                                default:
                                {
                                    // Nothing
                                }
                            }
                        }
                        // This back branch can run in the same frame as a confirm above it.
                        if (!(softKey1Edge || Grid.leftTapped || specialKeyEdge)) break;
                        changeScreen((byte)17, 100);
                        break;
                        }
                    case 3:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();

                        if (!PointerInput.isRightHeld()) {
                            navRightHeld = false;
                        } else if (!navRightHeld && selectedIndex() == 1) {
                            // Right and left cycle menuIndex only on row 1. Left wraps 0 to 2 by
                            // adding 3 after the decrement.
                            menuIndex = (byte) ((menuIndex + 1) % 3);
                            navRightHeld = true;
                        }
                        boolean leftReleased = !PointerInput.isLeftHeld();

                        if (leftReleased) {
                            navLeftHeld = false;
                        } else if (!navLeftHeld && selectedIndex() == 1) {
                            if (--menuIndex < 0) {
                                menuIndex += 3;
                            }
                            navLeftHeld = true;
                        }
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            switch(selectedIndex()) {
                                case 0:
                                {
                                    // subState records where the next screen returns to; 3 brings
                                    // states 11 and 10 back here.
                                    subState = 3;
                                    changeScreen((byte)11, 1);
                                }
                                break;
                                case 1:
                                {
                                    subState = 3;
                                    changeScreen((byte)10, 1);
                                    menuIndex = GameResources.languageIndex;
                                }
                                break;
                                case 2:
                                {
                                    changeScreen((byte)2, 100);
                                }
                                break;
                                default:
                                {
                                    // Nothing
                                }
                            }
                        }
                        if (!(softKey1Edge || Grid.leftTapped || specialKeyEdge)) break;
                        changeScreen((byte)2, 100);
                        break;
                        }
                    case 4:
                    {
                        updateTouchZones();
                        boolean downPressed = false;
                        boolean upPressed = false;
                        boolean firePressed = false;
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            downPressed = true;
                            downButtonHeld = true;
                        }
                        if (downPressed || zone1Pressed) {
                            // There are no bounds here; paint limits scrollPos through
                            // TextPager.setPage.
                            scrollPos++;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            upPressed = true;
                            upButtonHeld = true;
                        }
                        if (upPressed || zone2Pressed) {
                            scrollPos--;
                        }

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        PointerInput.getTapPos(pointerCoords);
                        Grid.updateSoftKeyTaps();
                        // Any fire press, any tap or any back source leaves this text screen.
                        if (firePressed || pointerCoords[0] != -1 || softKey1Edge || Grid.leftTapped || specialKeyEdge) {
                            changeScreen((byte)2, 1);
                        }
                    }
                    break;
                    case 5:
                    {
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        PointerInput.getTapPos(pointerCoords);
                        Grid.updateSoftKeyTaps();
                        if (firePressed || pointerCoords[0] != -1 || softKey1Edge || Grid.leftTapped || specialKeyEdge) {
                            changeScreen((byte)2, 1);
                        }
                    }
                    break;
                    case 6:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            // The rows depend on currentScene2: three above 9, four above 1,
                            // otherwise two.
                            if (Grid.currentScene2 > 9) {
                                switch(selectedIndex()) {
                                    case 0:
                                    {
                                        changeScreen((byte)13, 100);
                                    }
                                    break;
                                    case 1:
                                    {
                                        changeScreen((byte)12, 100);
                                        Grid.playerFrameLow = 1;
                                    }
                                    break;
                                    case 2:
                                    {
                                        changeScreen((byte)2, 100);
                                    }
                                    break;
                                    default:
                                    {
                                        // Nothing
                                    }
                                }
                            } else if (Grid.currentScene2 > 1) {
                                switch(selectedIndex()) {
                                    case 0:
                                    {
                                        changeScreen((byte)15, 100);
                                        // Starts a level. The loading screen times its 4000 ms
                                        // hold from deadlineMillis, and the wipe guard is reset.
                                        Grid.deadlineMillis = System.currentTimeMillis();
                                        wipeStarted = false;
                                        Grid.useLowFrames = false;
                                        SoundManager.stopMusic(true);
                                    }
                                    break;
                                    case 1:
                                    {
                                        changeScreen((byte)13, 100);
                                    }
                                    break;
                                    case 2:
                                    {
                                        changeScreen((byte)12, 100);
                                        Grid.playerFrameLow = 1;
                                    }
                                    break;
                                    case 3:
                                    {
                                        changeScreen((byte)2, 100);
                                    }
                                    break;
                                    default:
                                    {
                                        // Nothing
                                    }
                                }
                            } else {
                                switch(selectedIndex()) {
                                    case 0:
                                    {
                                        changeScreen((byte)15, 100);
                                        Grid.deadlineMillis = System.currentTimeMillis();
                                        wipeStarted = false;
                                        Grid.useLowFrames = false;
                                        SoundManager.stopMusic(true);
                                    }
                                    break;
                                    case 1:
                                    {
                                        changeScreen((byte)2, 100);
                                    }
                                    break;
                                    default:
                                    {
                                        // Nothing
                                    }
                                }
                            }
                        }
                        if (!(softKey1Edge || Grid.leftTapped || specialKeyEdge)) break;
                        changeScreen((byte)2, 100);
                        break;
                        }
                    case 7:
                    {
                        Grid.updateInputState();
                    }
                    break;
                    case 8:
                    {
                        Grid.updateMenuInput();
                    }
                    break;
                    case 9:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            switch(selectedIndex()) {
                                // Resuming play reloads images and the level texts. With
                                // useLowFrames the texts follow playerFrameLow instead of
                                // currentScene2.
                                case 0:
                                {
                                    changeScreen((byte)7, 1);
                                    SoundManager.requestPlay();
                                    GameResources.releaseImages();
                                    GameResources.loadImages();
                                    if (Grid.useLowFrames) {
                                        GameResources.loadTexts(Grid.playerFrameLow);
                                    } else {
                                        GameResources.loadTexts(Grid.currentScene2);
                                    }
                                    // Both timers restart from the current time when play resumes.
                                    Grid.frameTime = System.currentTimeMillis();
                                    Grid.deadlineMillis = Grid.frameTime;
                                }
                                break;
                                case 1:
                                {
                                    changeScreen((byte)14, 1);
                                }
                                break;
                                case 2:
                                {
                                    subState = 9;
                                    changeScreen((byte)11, 1);
                                }
                                break;
                                default:
                                {
                                    // Nothing
                                }
                            }
                        }
                        // The back keys resume play too, and this block must stay the same as row
                        // 0 above.
                        if (!(softKey1Edge || Grid.leftTapped || specialKeyEdge)) {
                            break;
                        }
                        changeScreen((byte)7, 1);
                        SoundManager.requestPlay();
                        GameResources.releaseImages();
                        GameResources.loadImages();
                        if (Grid.useLowFrames) {
                            GameResources.loadTexts(Grid.playerFrameLow);
                        } else {
                            GameResources.loadTexts(Grid.currentScene2);
                        }
                        Grid.frameTime = System.currentTimeMillis();
                        Grid.deadlineMillis = Grid.frameTime;
                        break;
                        }
                    case 10:
                    {
                        // Up and down move only in the options form (subState 3); the first-run
                        // form has a single row.
                        if (subState == 3) {
                            boolean downReleased = !PointerInput.isDownHeld();

                            if (downReleased) {
                                downButtonHeld = false;
                            } else if (!downButtonHeld) {
                                moveCursorDown();
                                downButtonHeld = true;
                            }
                            boolean upReleased = !PointerInput.isUpHeld();

                            if (upReleased) {
                                upButtonHeld = false;
                            } else if (!upButtonHeld) {
                                moveCursorUp();
                                upButtonHeld = true;
                            }
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        updateTouchZones();
                        boolean rightPressed = false;
                        boolean leftPressed = false;
                        boolean rightReleased = !PointerInput.isRightHeld();

                        if (rightReleased) {
                            navRightHeld = false;
                        } else if (!navRightHeld) {
                            rightPressed = true;
                            navRightHeld = true;
                        }
                        // Next and previous come from the right and left keys or a swipe zone, and
                        // act only on row 0.
                        boolean noNext = !((rightPressed ? 1 : 0) != 0 || zone4Pressed);
                        if (!noNext && selectedIndex() == 0) {
                            menuIndex = (byte) ((menuIndex + 1) % 3);
                            // Outside the options form the language applies at once and the texts
                            // reload, so the selector redraws in the chosen language.
                            if (subState != 3) {
                                GameResources.languageIndex = menuIndex;
                                GameResources.loadTexts(0);
                            }
                        }
                        boolean leftReleased = !PointerInput.isLeftHeld();

                        if (leftReleased) {
                            navLeftHeld = false;
                        } else if (!navLeftHeld) {
                            leftPressed = true;
                            navLeftHeld = true;
                        }
                        boolean noPrevious = !((leftPressed ? 1 : 0) != 0 || zone3Pressed);
                        if (!noPrevious && selectedIndex() == 0) {
                            if (--menuIndex < 0) {
                                menuIndex += 3;
                            }
                            if (subState != 3) {
                                GameResources.languageIndex = menuIndex;
                                GameResources.loadTexts(0);
                            }
                        }

                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            // From options, row 0 applies the language and stays on this screen.
                            // Row 1 returns and falls back to the default language if
                            // languageIndex is still -1.
                            if (subState == 3) {
                                switch(selectedIndex()) {
                                    case 0:
                                    {
                                        GameResources.languageIndex = menuIndex;
                                        GameResources.loadTexts(0);
                                    }
                                    break;
                                    case 1:
                                    {
                                        changeScreen(subState, 100);
                                        if (GameResources.languageIndex == -1) {
                                            GameResources.applyDefaultLanguage();
                                        }
                                    }
                                    break;
                                    default:
                                    {
                                        // Nothing
                                    }
                                }
                            } else {
                                // First-run chain: the splash sets subState to 11, so confirming
                                // here goes on to state 11. Setting subState to 2 makes that
                                // screen go on to state 2 afterwards.
                                changeScreen(subState, 100);
                                subState = 2;
                                GameResources.languageIndex = menuIndex;
                            }
                        }
                        // Back also returns to subState, which is already 2 if the confirm above
                        // ran this frame.
                        if (!(softKey1Edge || Grid.leftTapped || specialKeyEdge)) break;
                        changeScreen(subState, 100);
                        break;
                        }
                    case 11:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            switch(selectedIndex()) {
                                case 0:
                                {
                                    SoundManager.disableSound();
                                }
                                break;
                                case 1:
                                {
                                    SoundManager.enableSound();
                                    // When subState is 9, no track is started.
                                    if (subState != 9) {
                                        SoundManager.playTrack((byte)0);
                                    }
                                }
                                break;
                                default:
                                {
                                    // Nothing
                                }
                            }
                            // Either row returns to the screen recorded in subState.
                            changeScreen(subState, 1);
                        }
                    }
                    break;
                    case 12:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        updateTouchZones();
                        boolean rightPressed = false;
                        boolean leftPressed = false;
                        boolean rightReleased = !PointerInput.isRightHeld();

                        if (rightReleased) {
                            navRightHeld = false;
                        } else if (!navRightHeld) {
                            rightPressed = true;
                            navRightHeld = true;
                        }
                        boolean noNext = !((rightPressed ? 1 : 0) != 0 || zone4Pressed);
                        // playerFrameLow cycles over 1..currentScene2-1. With currentScene2 at 5,
                        // stepping up from 4 reaches 5 and wraps to 1.
                        if (!noNext && selectedIndex() == 0 && ++Grid.playerFrameLow == Grid.currentScene2) {
                            Grid.playerFrameLow = 1;
                        }
                        boolean leftReleased = !PointerInput.isLeftHeld();

                        if (leftReleased) {
                            navLeftHeld = false;
                        } else if (!navLeftHeld) {
                            leftPressed = true;
                            navLeftHeld = true;
                        }
                        boolean noPrevious = !((leftPressed ? 1 : 0) != 0 || zone3Pressed);
                        // Going below 1 wraps to currentScene2 - 1. With currentScene2 at 5,
                        // stepping down from 1 reaches 0 and becomes 4.
                        if (!noPrevious && selectedIndex() == 0 && --Grid.playerFrameLow <= 0) {
                            Grid.playerFrameLow += Grid.currentScene2 - 1;
                        }
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            switch(selectedIndex()) {
                                case 0:
                                {
                                    changeScreen((byte)15, 100);
                                    Grid.deadlineMillis = System.currentTimeMillis();
                                    wipeStarted = false;
                                    // useLowFrames marks a level started from this selector. State
                                    // 16 and the resume path in state 9 check it.
                                    Grid.useLowFrames = true;
                                    SoundManager.stopMusic(true);
                                }
                                break;
                                case 1:
                                {
                                    changeScreen((byte)6, 100);
                                }
                                break;
                                default:
                                {
                                    // Nothing
                                }
                            }
                        }
                        if (!(softKey1Edge || Grid.leftTapped || specialKeyEdge)) break;
                        changeScreen((byte)6, 100);
                        break;
                        }
                    case 13:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            switch (selectedIndex()) {
                                case 0:
                                {
                                    changeScreen((byte)6, 1);
                                }
                                break;
                                case 1:
                                {
                                    changeScreen((byte)15, 100);
                                    Grid.deadlineMillis = System.currentTimeMillis();
                                    wipeStarted = false;
                                    Grid.useLowFrames = false;
                                    // Row 1 sets currentScene2 back to 1 before loading.
                                    Grid.currentScene2 = 1;
                                    SoundManager.stopMusic(true);
                                }
                                break;
                                default:
                                {
                                    // Nothing
                                }
                            }
                        }
                    }
                    break;
                    case 14:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            switch (selectedIndex()) {
                                case 0:
                                {
                                    changeScreen((byte)9, 1);
                                }
                                break;
                                case 1:
                                {
                                    // Going to the main menu frees the level, reloads images and
                                    // plays track 0.
                                    changeScreen((byte)2, 1);
                                    Grid.releaseResources();
                                    GameResources.releaseImages();
                                    GameResources.loadImages();
                                    SoundManager.playTrack((byte)0);
                                    // Doubles the volume, the inverse of the >> 1 in hideNotify.
                                    // An odd value loses its low bit: 7 becomes 3 and then 6.
                                    SoundManager.setVolume(SoundManager.getVolume() << 1);
                                }
                                break;
                                default:
                                {
                                    // Nothing
                                }
                            }
                        }
                    }
                    break;
                    case 17:
                    {
                        boolean downReleased = !PointerInput.isDownHeld();

                        if (downReleased) {
                            downButtonHeld = false;
                        } else if (!downButtonHeld) {
                            moveCursorDown();
                            downButtonHeld = true;
                        }
                        boolean upReleased = !PointerInput.isUpHeld();

                        if (upReleased) {
                            upButtonHeld = false;
                        } else if (!upButtonHeld) {
                            moveCursorUp();
                            upButtonHeld = true;
                        }
                        handleScrollArrows();
                        Grid.updateSoftKeyTaps();
                        handleTouchSelect();
                        boolean firePressed = false;

                        if (!PointerInput.isFireHeld()) {
                            confirmHeld = false;
                        } else if (!confirmHeld) {
                            firePressed = true;
                            confirmHeld = true;
                        }
                        if (firePressed || touchConfirmed() || softKey2Edge || Grid.rightTapped) {
                            switch(selectedIndex()) {
                                case 0:
                                {
                                    changeScreen((byte)2, 1);
                                }
                                break;
                                case 1:
                                {
                                    // The loop tests exitRequested at the start of its next pass,
                                    // and the cleanup after the loop follows.
                                    exitRequested = true;
                                }
                                break;
                                default:
                                {
                                    // Nothing
                                }
                            }
                        }
                        // Only the special key goes back here; soft key 1 and Grid.leftTapped do
                        // not.
                        if (!specialKeyEdge) break;
                        changeScreen((byte)2, 1);
                        break;
                        }
                 }

                 // Second pass: choose soft-key icons for the state now current, after any switch
                 // above, so next frame's soft-key edges match what is drawn. An id of 0 hides the
                 // icon and disables its key.
                 switch (screenState) {
                     case 0:
                     case 8:
                     case 15:
                     {
                         secondaryIconIndex = 0;
                         primaryIconIndex = 0;
                     }
                     break;
                     case 2:
                         primaryIconIndex = 4;
                         secondaryIconIndex = 1;
                     break;
                     case 3:
                     case 6:
                     case 9:
                     case 12:
                         primaryIconIndex = 2;
                         secondaryIconIndex = 1;
                     break;
                     case 4:
                     case 5:
                         primaryIconIndex = 2;
                         secondaryIconIndex = 0;
                     break;
                     case 7:
                     {
                         if (Grid.paused) {
                             primaryIconIndex = 0;
                             secondaryIconIndex = 3;
                         } else {
                             primaryIconIndex = 5;
                             secondaryIconIndex = 6;
                         }
                     }
                     break;
                     case 10:
                     {
                         if (subState == 3) {
                             primaryIconIndex = 2;
                             secondaryIconIndex = 1;
                         } else {
                             primaryIconIndex = 0;
                             secondaryIconIndex = 1;
                         }
                     }
                     break;
                     case 11:
                     case 13:
                     case 14:
                     case 17:
                         primaryIconIndex = 0;
                         secondaryIconIndex = 1;
                     break;
                     case 16:
                     {
                         if (Grid.missionResult == 0 && !Grid.useLowFrames) {
                             primaryIconIndex = 4;
                             secondaryIconIndex = 3;
                         } else {
                             primaryIconIndex = 4;
                             secondaryIconIndex = 2;
                         }
                     }
                     break;
                     default:
                         // Nothing
                 }

                 // Third pass: screens that advance on their own.
                 switch (screenState) {
                     case 0:
                     {
                         // A languageIndex of -1 means no language has been chosen yet, so the
                         // first run goes through the selector before state 11. Both paths end at
                         // state 2. The 1000 ms gate switches on the second splash frame, after a
                         // one-second sleep.
                         if (GameResources.languageIndex == -1) {
                             subState = 11;
                             changeScreen((byte)10, 1000);
                         } else {
                             subState = 2;
                             changeScreen((byte)11, 1000);
                         }
                         
                         GameResources.loadTexts(0);
                         // Icon positions are worked out once, as soon as the pause and message
                         // images exist. Until then this retries on each splash frame.
                         if (layoutReady) break;
                         if (GameResources.softPauseImage != null && GameResources.softMessageImage != null) {
                            // diameter is twice the wider image, so each icon centre sits one
                            // image width in from its edge and one image height up. Widths 20 and
                            // 24 with heights 16 and 18 give x 24 and 216 and y 302.
                            int diameter = (GameResources.softPauseImage.getWidth() > GameResources.softMessageImage.getWidth() ? GameResources.softPauseImage.getWidth() << 1 : GameResources.softMessageImage.getWidth() << 1);
                            iconY = 320 - ((GameResources.softPauseImage.getHeight() > GameResources.softMessageImage.getHeight() ? GameResources.softPauseImage.getHeight() << 1 : GameResources.softMessageImage.getHeight() << 1) >> 1);
                            iconX = diameter >> 1;
                            iconX2 = 240 - (diameter >> 1);
                            layoutReady = true;
                         } else {
                             System.out.println("Los iconos no est\u00e1n cargados");
                         }
                     }
                     break;
                     case 7:
                         Grid.updateGame();
                     break;
                     case 8:
                         Grid.updateMenuState();
                     break;
                     case 9:
                         Grid.updatePauseState();
                     break;
                     case 15:
                     {
                         Grid.initRandomTable();
                        
                         // Cached width of the loading title, with room for three dots. It is
                         // computed only while titleWidth is 0.
                         if (titleWidth == 0) {
                            titleWidth = (GameResources.texts[25].length() + 3) * GameResources.menuFontSprite.getWidth();
                         }
                        
                        long currentTime = System.currentTimeMillis();
                         if (GameResources.skyline != null) {
                             // The skyline scrolls its full width every 10000 ms, so 2500 ms into
                             // a cycle a 240 px skyline is offset by 60. Paint draws it twice, one
                             // width apart, so the wrap leaves no gap.
                             backgroundX = GestureResolver.fromFixed((int)(GestureResolver.toFixed(GameResources.skyline.getWidth()) * ((currentTime - Grid.deadlineMillis) % 10000L) / 10000L));
                         } else {
                             backgroundX = 0;
                         }
                        
                        dotsText = "";
                        // Shows 0 to 3 dots, one more every 500 ms: three at 1700 ms, none at 2100
                        // ms.
                        int dotCount = (int)((currentTime - Grid.deadlineMillis) / 500L % 4L);
                         for (int idx = 0; idx < dotCount; idx++) {
                            dotsText = dotsText + ".";
                         }
                         TextPager.setText(GameResources.texts[25] + dotsText, GameResources.menuFontSprite, titleWidth, GameResources.menuFontSprite.getHeight());
                         // After a 4000 ms hold the wipe starts, and wipeStarted makes
                         // resetWipe run only once.
                         if (currentTime - Grid.deadlineMillis > 4000L) {
                             if (!wipeStarted) {
                                 Grid.resetWipe();
                                 wipeStarted = true;
                             }
                             Grid.advanceWipe();
                             // Play starts at the wipe's midpoint. screenState is set directly,
                             // not through changeScreen, so there is no sleep or list rebuild.
                             // Images are released before the map loads.
                             if (Grid.isWipeHalfway()) {
                                 screenState = 7;
                                 SoundManager.playTrack((byte)2);
                                 GameResources.releaseImages();
                                 Grid.loadMap(Grid.getStage());
                             }
                         }
                     }
                     break;
                     case 16:
                     {
                         Grid.updateSoftKeyTaps();
                        
                        // activated stays true unless this frame leaves the screen, and the wipe
                        // advances only while it is true.
                        boolean activated = true;
                        long currentTime = System.currentTimeMillis();
                         if (GameResources.skyline != null) {
                             backgroundX = GestureResolver.fromFixed((int)(GestureResolver.toFixed(GameResources.skyline.getWidth()) * ((currentTime - Grid.deadlineMillis) % 10000L) / 10000L));
                         } else {
                             backgroundX = 0;
                         }
                         // Input is ignored for the first 4000 ms of this screen.
                         if (currentTime - Grid.deadlineMillis > 4000L) {
                             // With missionResult at 0, reaching currentScene2 9 moves it to 10,
                             // saves and returns to state 2.
                             if (Grid.missionResult == 0 && Grid.currentScene2 == 9) {
                                 Grid.currentScene2++;
                                 Grid.deadlineMillis = currentTime;
                                 wipeStarted = false;
                                 activated = false;
                                 SaveStore.saveState(2);
                                 changeScreen((byte)2, 1);
                                 SoundManager.playTrack((byte)0);
                             } else if (Grid.useLowFrames) {
                                 if (Grid.rightTapped || softKey2Edge) {
                                     screenState = 15;
                                     Grid.deadlineMillis = currentTime;
                                     wipeStarted = false;
                                     if (Grid.missionResult == 0) {
                                        activated = false;
                                         SaveStore.saveState(2);
                                     }
                                 } else if (Grid.leftTapped || softKey1Edge) {
                                     changeScreen((byte)12, 1);
                                     SoundManager.playTrack((byte)0);
                                     Grid.deadlineMillis = currentTime;
                                     if (Grid.missionResult == 0) {
                                        activated = false;
                                         SaveStore.saveState(2);
                                     }
                                 }
                             } else if (Grid.rightTapped || softKey2Edge) {
                                 // Confirm goes to the loading screen with its hold restarted.
                                 // With missionResult at 0 it also saves and advances currentScene2.
                                 Grid.deadlineMillis = currentTime;
                                 screenState = 15;
                                 wipeStarted = false;
                                 if (Grid.missionResult == 0) {
                                    activated = false;
                                     SaveStore.saveState(2);
                                     Grid.currentScene2++;
                                 }
                             } else if (Grid.leftTapped || softKey1Edge) {
                                 // Back does the same save and advance when missionResult is 0, then
                                 // returns to state 6.
                                 Grid.deadlineMillis = currentTime;
                                 if (Grid.missionResult == 0) {
                                    activated = false;
                                     SaveStore.saveState(2);
                                     Grid.currentScene2++;
                                 }
                                 changeScreen((byte)6, 1);
                                 SoundManager.playTrack((byte)0);
                             }
                         }
                        
                        if (activated) {
                             Grid.advanceWipe();
                         }
                     }
                     break;
                     default:
                         // Nothing
                 }

                 // serviceRepaints makes the paint finish before the frame wait.
                 repaint();
                 serviceRepaints();
                 if (ThiefRunnerMidlet.playMusicMyself) {
                     SoundManager.tick();
                 }
                 PointerInput.onHide();
                 limitFrameRate();
                 System.gc();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Shutdown stops sound, frees resources, saves both slots and then ends the MIDlet.
        SoundManager.stop2();
        GameResources.releaseImages();
        GameResources.releaseTexts();
        Grid.releaseResources();
        Grid.clearRowOffsets();
        SaveStore.saveState(2);
        SaveStore.saveState(1);
        PointerInput.onShow();
        System.gc();
        ThiefRunnerMidlet.ms_vMIDlet.notifyDestroyed();
    }

    /**
     * Puts the list window back on the first item.
     */
    public static void resetCursor() {
        cursorIndex = 0;
        scrollIndex = 0;
    }

    /**
     * The item index is the scroll offset plus the cursor row. Every menu action switches on this
     * value, not on cursorIndex alone.
     */
    private static byte selectedIndex() {
        return (byte) (scrollIndex + cursorIndex);
    }

    /**
     * The list scrolls only when the cursor is already on the top visible row; otherwise only the
     * cursor moves. canScrollUp and canScrollDown depend on scrollIndex alone.
     */
    private static void moveCursorUp() {
        if (cursorIndex == 0 && scrollIndex > 0) {
            scrollIndex--;
        }
        canScrollUp = scrollIndex > 0;
        canScrollDown = scrollIndex + visibleRows < totalItems;
        if (cursorIndex > 0) {
            cursorIndex--;
        }
    }

    /**
     * Mirror of moveCursorUp. It scrolls only from the bottom visible row while items remain
     * below, and cursorIndex stays within 0..visibleRows-1.
     */
    private static void moveCursorDown() {
        if (cursorIndex == visibleRows - 1 && scrollIndex + visibleRows < totalItems) {
            scrollIndex++;
        }
        canScrollUp = scrollIndex > 0;
        canScrollDown = scrollIndex + visibleRows < totalItems;
        if (cursorIndex < visibleRows - 1) {
            cursorIndex++;
        }
    }

    /**
     * Taps on the up or down arrow scroll the list by one item. The hit box is centred on x 120
     * and reaches half an arrow height outside each arrow row and one gap inside it.
     */
    private static void handleScrollArrows() {
        PointerInput.getTapPos(pointerCoords);
        if (listTopY != -1
                && pointerCoords[0] > 120 - cursorWidth
                && pointerCoords[0] < 120 + cursorWidth) {
            if (canScrollUp
                    && pointerCoords[1] > listTopY - (cursorHeight >> 1)
                    && pointerCoords[1] < listTopY + cursorHeight + rowGap) {
                // Putting the cursor on the top row first makes moveCursorUp scroll instead of
                // only moving the cursor.
                cursorIndex = 0;
                moveCursorUp();
                // The pointer is cleared after a scroll tap so the same tap is not also taken as a
                // row touch.
                PointerInput.clearPointer();
            }
            if (canScrollDown
                    && pointerCoords[1] > listTopY + listHeight - cursorHeight - rowGap
                    && pointerCoords[1] < listTopY + listHeight + (cursorHeight >> 1)) {
                // Likewise, the bottom row makes moveCursorDown scroll.
                cursorIndex = (byte) (visibleRows - 1);
                moveCursorDown();
                PointerInput.clearPointer();
            }
        }
    }

    /**
     * Moves the cursor to the row under the pointer, using the drag position first and the press
     * position otherwise. The row is clamped to 0..visibleRows-1, so a touch just above or below
     * the list picks the first or last row.
     */
    private static void handleTouchSelect() {
        if (!Grid.leftTapped && !Grid.rightTapped) {
            PointerInput.getDragPos(pointerCoords);
            // Touches below y 280, the strip where the soft-key icons are drawn, never pick a row.
            // The column test uses the normal button's width centred on x 120.
            if (listTopY != -1
                    && pointerCoords[1] <= 280
                    && pointerCoords[0] > 120 - (GameResources.buttonNormal.getWidth() >> 1)
                    && pointerCoords[0] < 120 + (GameResources.buttonNormal.getWidth() >> 1)) {
                // When the list scrolls, rows start one arrow height plus a gap lower. This
                // matches the offset paint uses, and the two must change together.
                int startY = listTopY
                        + ((canScrollDown || canScrollUp) ? cursorHeight + rowGap : 0);
                // With startY 100, rowHeight 30 and rowGap 15, y 150 gives 50 / 45 = row 1.
                int index = (pointerCoords[1] - startY) / (rowHeight + rowGap);
                cursorIndex = index < 0
                        ? 0
                        : (byte) (index >= visibleRows ? visibleRows - 1 : index);
            } else {
                PointerInput.getPressPos(pointerCoords);
                if (listTopY != -1
                        && pointerCoords[1] <= 280
                        && pointerCoords[0] > 120 - (GameResources.buttonNormal.getWidth() >> 1)
                        && pointerCoords[0] < 120 + (GameResources.buttonNormal.getWidth() >> 1)) {
                    int startY = listTopY
                            + ((canScrollDown || canScrollUp) ? cursorHeight + rowGap : 0);
                    int index = (pointerCoords[1] - startY) / (rowHeight + rowGap);
                    cursorIndex = index < 0
                            ? 0
                            : (byte) (index >= visibleRows ? visibleRows - 1 : index);
                }
            }
        }
    }

    /**
     * Reports whether a pointer release landed on the highlighted row. It returns false while
     * Grid.leftTapped or Grid.rightTapped is set, before the list is placed, below y 280, or outside
     * the button column.
     */
    private static boolean touchConfirmed() {
        if (Grid.leftTapped || Grid.rightTapped) {
            return false;
        }
        PointerInput.getReleasePos(pointerCoords);
        if (listTopY == -1
                || pointerCoords[1] > 280
                || pointerCoords[0] <= 120 - (GameResources.buttonNormal.getWidth() >> 1)
                || pointerCoords[0] >= 120 + (GameResources.buttonNormal.getWidth() >> 1)
                || Grid.leftTapped
                || Grid.rightTapped) {
            return false;
        }
        int startY = listTopY
                + ((canScrollDown || canScrollUp) ? cursorHeight + rowGap : 0);
        // Java division truncates toward zero, so a release up to one row pitch above startY would
        // give row 0. Subtracting 1 for negative offsets turns that into -1, which never matches
        // the cursor. With startY 100 and a 45 px pitch, y 95 gives -1 and y 160 gives 1.
        int index = (pointerCoords[1] - startY) / (rowHeight + rowGap)
                - ((pointerCoords[1] - startY) < 0 ? 1 : 0);
        // Leaves the shared buffer at -1, -1, the no-position value, once the release has been
        // used.
        pointerCoords[1] = -1;
        pointerCoords[0] = -1;
        // Confirms only when the release falls on the row the cursor is on. handleTouchSelect runs
        // first in the same frame and has moved the cursor to the pressed or dragged row, so
        // releasing over a different row does not select.
        return index == cursorIndex;
    }

    /**
     * Turns a swipe angle into four one-shot flags. A zone fires when the angle enters it and
     * fires again only after the angle has left it. The help text reads zone 1 as down and zone 2
     * as up; the selectors read zone 4 as next and zone 3 as previous.
     */
    private static void updateTouchZones() {
        int angle = PointerInput.checkSwipe((byte) 1, 0);
        zone2Pressed = false;
        zone4Pressed = false;
        zone3Pressed = false;
        zone1Pressed = false;
        // The zones overlap. If the Grid constants are the fractions their names give, zone 1
        // spans 1/16 to 7/16 of a turn, zone 3 spans 5/16 to 11/16, zone 2 spans 9/16 to 15/16,
        // and zone 4 wraps from 13/16 to 3/16. An angle of exactly 0 matches none.
        if (angle > Grid.angleSixteenth
                && angle < Grid.angleSixteenth + Grid.angleThreeEighths) {
            if (!zone1Held) {
                zone1Pressed = true;
                zone1Held = true;
            }
        } else {
            zone1Held = false;
        }
        if (angle > Grid.angleFiveEighths - Grid.angleSixteenth
                && angle < Grid.angleSixteenth + Grid.angleSevenEighths) {
            if (!zone2Held) {
                zone2Pressed = true;
                zone2Held = true;
            }
        } else {
            zone2Held = false;
        }
        if (angle > Grid.angleThreeEighths - Grid.angleSixteenth
                && angle < Grid.angleFiveEighths + Grid.angleSixteenth) {
            if (!zone3Held) {
                zone3Pressed = true;
                zone3Held = true;
            }
        } else {
            zone3Held = false;
        }
        if (angle > 0 && angle < Grid.angleSixteenth + Grid.angleEighth
                || angle > Grid.angleSevenEighths - Grid.angleSixteenth) {
            if (!zone4Held) {
                zone4Pressed = true;
                zone4Held = true;
            }
        } else {
            zone4Held = false;
        }
    }

    /**
     * Both arrows blink with a 500 ms period. 126 is 203 - 154 / 2, the top of the largest list
     * area, so for a list centred on y 203 this y equals listTopY. The >> 1 halves the whole
     * difference maxListHeight - listHeight.
     */
    private static void drawScrollArrows(Graphics graphics) {
        if (canScrollUp && System.currentTimeMillis() % 500L < 250L) {
            GameResources.arrowVerticalSprite.setFrame(0);
            GameResources.arrowVerticalSprite.setPosition(
                    120 - (cursorWidth >> 1),
                    126 + (maxListHeight - listHeight >> 1));
            GameResources.arrowVerticalSprite.paint(graphics);
        }
        if (canScrollDown && System.currentTimeMillis() % 500L < 250L) {
            GameResources.arrowVerticalSprite.setFrame(1);
            GameResources.arrowVerticalSprite.setPosition(
                    120 - (cursorWidth >> 1),
                    126
                    + (maxListHeight - listHeight >> 1)
                    + listHeight
                    - cursorHeight);
            GameResources.arrowVerticalSprite.paint(graphics);
        }
    }

    /**
     * Everything is drawn into backBuffer first and copied to the screen by one drawRegion at the
     * end.
     */
    public final void paint(Graphics graphics) {

        Graphics g = backBuffer.getGraphics();
        switch (screenState) {
            case 0:
            {
                GameResources.loadImages();
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(GameResources.splashLogo, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            }
            break;
            case 2:
            {
            	// Pantalla del Menu Principal
                g.drawImage(GameResources.menuBackground, 0, 0, 20);
                
                // Lists are centred on y 203. listTopY is placed lazily here because listHeight is
                // only known after changeScreen.
                if (listTopY == -1) {
                    listTopY = 203 - (listHeight >> 1);
                }
                // This is the same offset the input code uses to skip the up-arrow row when the
                // list scrolls.
                int gap = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
                for (int row = 0; row < visibleRows; row++) {
                    // The cursor row blinks. The selected image shows for the upper half of each
                    // 239 ms cycle and the normal image otherwise.
                    if (row == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                        g.drawImage(GameResources.buttonSelected,
                                120 - (GameResources.buttonSelected.getWidth() >> 1),
                                listTopY
                                + gap
                                + (rowHeight + rowGap) * row,
                                0);
                    } else {
                        g.drawImage(GameResources.buttonNormal,
                                120 - (GameResources.buttonNormal.getWidth() >> 1),
                                listTopY
                                + gap
                                + (rowHeight + rowGap) * row,
                                0);
                    }
                    // Labels follow the item index, not the visible row, so scrolled rows show the
                    // right text.
                    switch (scrollIndex + row) {
                        case 0:
                        {
                        	// Juego Nuevo
                            TextPager.setText(GameResources.texts[0], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                        }
                        break;
                        case 1:
						{
							TextPager.setText(GameResources.texts[1], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
						}
                        break;
                        case 2:
						{
							// Como Jugar
							TextPager.setText(GameResources.texts[2], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
						}
                        break;
                        case 3:
						{
							TextPager.setText(GameResources.texts[3], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
						}
                        break;
                        case 4:
						{
							// Salir
							TextPager.setText(GameResources.texts[4], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
						}
                        default:
                        {
                            // Nothing
                        }
                        break;
                    }
                    TextPager.drawText(g,
                            GameResources.menuFontSprite,
                            120,
                            listTopY
                            + gap
                            + (rowGap + rowHeight) * row
                            + rowOffset,
                            (byte) 1);
                }
                drawScrollArrows(g);
            }
            break;
            case 3:
            {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background is drawn from the
                // top-left corner.
                g.drawImage(GameResources.menuBackground, 0, 0, 20);
                
                if (listTopY == -1) {
                    listTopY = 203 - (listHeight >> 1);
                }
                int gap = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
                for (int row = 0; row < visibleRows; row++) {
                    if (row == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                        g.drawImage(GameResources.buttonSelected,
                                120 - (GameResources.buttonSelected.getWidth() >> 1),
                                listTopY
                                + gap
                                + (rowHeight + rowGap) * row,
                                0);
                    } else {
                        g.drawImage(GameResources.buttonNormal,
                                120 - (GameResources.buttonNormal.getWidth() >> 1),
                                listTopY
                                + gap
                                + (rowHeight + rowGap) * row,
                                0);
                    }
                    switch (scrollIndex + row) {
                        case 0:
							{
								TextPager.setText(GameResources.texts[9], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
							}
                        break;
                        case 1:
							{
								TextPager.setText(GameResources.texts[10], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
							}
                        break;
                        case 2:
						{
							//Volver
							TextPager.setText(GameResources.texts[8], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
						}
                        break;
						default:
                        {
                            // Nothing
                        }
                        break;
                    }
                    TextPager.drawText(g,
                            GameResources.menuFontSprite,
                            120,
                            listTopY
                            + gap
                            + (rowGap + rowHeight) * row
                            + rowOffset,
                            (byte) 1);
                }
                drawScrollArrows(g);
                TextPager.setText(GameResources.texts[1], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                TextPager.drawText(g, GameResources.menuFontSprite, 120, 96, (byte) 1);
            }
            break;
            case 4:
            {
            	//Pantalla de como Jugar
                g.drawImage(GameResources.menuBackground, 0, 0, 20);
                drawPanel(g, 15, 96, 210, 204);
                TextPager.setText(GameResources.texts[2], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                TextPager.drawText(g, GameResources.menuFontSprite, 120, 96, (byte) 1);
                // Touch devices get the text at index 34; other devices get the one at 12.
                int textOffset = PointerInput.pointerSupported ? 34 : 12;
                TextPager.setText(GameResources.texts[textOffset], GameResources.dialogFontSprite, 195, 114);
                // scrollPos is passed through TextPager.setPage and stored back, so the page
                // limits of the text apply to the ++ and -- done in run.
                scrollPos = TextPager.setPage(scrollPos);
                TextPager.drawText(g,
                        GameResources.dialogFontSprite,
                        120,
                        223 - (TextPager.textHeight >> 1),
                        (byte) 1);
                // This is the same y as the text above. The triangles above and below blink to
                // show that earlier or later pages exist.
                int textY = 223 - (TextPager.textHeight >> 1);
                if (!TextPager.isAtFirstPage() && System.currentTimeMillis() % 500L < 250L) {
                    g.setColor(207, 224, 224);
                    g.fillTriangle(114, textY - 5, 126, textY - 5, 120, textY - 10);
                }
                if (!TextPager.isAtEnd() && System.currentTimeMillis() % 500L < 250L) {
                    g.setColor(207, 224, 224);
                    g.fillTriangle(114, textY + TextPager.textHeight + 5, 126, textY + TextPager.textHeight + 5, 120, textY + TextPager.textHeight + 10);
                }
            }
            break;
            case 5:
            {
                g.drawImage(GameResources.menuBackground, 0, 0, 20);
                drawPanel(g, 15, 96, 210, 204);
                TextPager.setText(GameResources.texts[3], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                TextPager.drawText(g, GameResources.menuFontSprite, 120, 96, (byte) 1);
                TextPager.setText(GameResources.texts[13], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight());
                TextPager.drawText(g, GameResources.dialogFontSprite, 120, 181 - (GameResources.dialogFontSprite.getHeight() >> 1), (byte) 1);
                TextPager.setText(GameResources.texts[14], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight());
                TextPager.drawText(g, GameResources.dialogFontSprite, 120, 209 - (GameResources.dialogFontSprite.getHeight() >> 1), (byte) 1);
                TextPager.setText(GameResources.texts[15], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight());
                TextPager.drawText(g, GameResources.dialogFontSprite, 120, 237 - (GameResources.dialogFontSprite.getHeight() >> 1), (byte) 1);
                TextPager.setText(GameResources.texts[16], GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight() * 3);
                TextPager.drawText(g, GameResources.dialogFontSprite, 120, 265 - (GameResources.dialogFontSprite.getHeight() >> 1), (byte) 1);
            }
            break;
			case 6:
			{
				//Submenu de Juego Nuevo
                g.drawImage(GameResources.menuBackground, 0, 0, 20);
                
                if (listTopY == -1) {
                    listTopY = 203 - (listHeight >> 1);
                }
                int gap = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
                for (int row = 0; row < visibleRows; row++) {
                    if (row == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                        g.drawImage(GameResources.buttonSelected,
                                120 - (GameResources.buttonSelected.getWidth() >> 1),
                                listTopY
                                + gap
                                + (rowHeight + rowGap) * row,
                                0);
                    } else {
                        g.drawImage(GameResources.buttonNormal,
                                120 - (GameResources.buttonNormal.getWidth() >> 1),
                                listTopY
                                + gap
                                + (rowHeight + rowGap) * row,
                                0);
                    }
                    int itemIndex = scrollIndex + row;
                    if (Grid.currentScene2 > 9) {
                        switch (itemIndex) {
                            case 0:
							{
								TextPager.setText(GameResources.texts[6], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
							}
                            break;
                            case 1:
							{
								TextPager.setText(GameResources.texts[7], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
							}
                            break;
                            case 2:
                            {
                                // Back
                                TextPager.setText(GameResources.texts[8], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                            }
                            break;
                            default:
                            {
                                // Nothing
                            }
                        }
                    } else if (Grid.currentScene2 > 1) {
                        switch (itemIndex) {
                            case 0:
                            {
                                TextPager.setText(GameResources.texts[5], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                            }
                            break;
                            case 1:
							{
								TextPager.setText(GameResources.texts[6], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
							}
                            break;
                            case 2:
							{
								TextPager.setText(GameResources.texts[7], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
							}
                            break;
                            case 3:
                            {
                                // Back
                                TextPager.setText(GameResources.texts[8], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                            }
                            break;
                            default:
                            {
                                // Nothing
                            }
                        }
                    } else {
                        switch (itemIndex) {
                            case 0:
							{
								TextPager.setText(GameResources.texts[6], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
							}
                            break;
                            case 1:
                            {
                                // Back
                                TextPager.setText(GameResources.texts[8], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                            }
                            break;
                            default:
                            {
                                // Nothing
                            }
                        }
                    }
                    TextPager.drawText(g,
                            GameResources.menuFontSprite,
                            120,
                            listTopY
                            + gap
                            + (rowGap + rowHeight) * row
                            + rowOffset,
                            (byte) 1);
                }
                drawScrollArrows(g);
            }
            break;
            case 7:
            case 8:
            {
            	//Pantalla de Juego
                Grid.render(g);
            }
            break;
            case 9:
            {
            	//Submenu de Pausa
                g.drawImage(GameResources.menuBackground, 0, 0, 20);
                
                if (listTopY == -1) {
                    listTopY = 203 - (listHeight >> 1);
                }
                int gap = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
                for (int row = 0; row < visibleRows; row++) {
                    if (row == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                        g.drawImage(GameResources.buttonSelected,
                                120 - (GameResources.buttonSelected.getWidth() >> 1),
                                listTopY
                                + gap
                                + (rowHeight + rowGap) * row,
                                0);
                    } else {
                        g.drawImage(GameResources.buttonNormal,
                                120 - (GameResources.buttonNormal.getWidth() >> 1),
                                listTopY
                                + gap
                                + (rowHeight + rowGap) * row,
                                0);
                    }
                    switch (scrollIndex + row) {
                        case 0:
                        {
                            TextPager.setText(GameResources.texts[5], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                        }
                        break;
                        case 1:
						{
							TextPager.setText(GameResources.texts[17], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
						}
                        break;
                        case 2:
						{
							TextPager.setText(GameResources.texts[9], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
						}
                        default:
                        {
                            // Nothing
                        }
                        break;
                    }
                    TextPager.drawText(g,
                            GameResources.menuFontSprite,
                            120,
                            listTopY
                            + gap
                            + (rowGap + rowHeight) * row
                            + rowOffset,
                            (byte) 1);
                }
                drawScrollArrows(g);
            }
            break;
            case 10:
            {
            	//Submenu de Seleccion de Idioma.
                drawLanguageMenu(g);
            }
            break;
			case 11:
			{
                drawSoundMenu(g);
			}
			break;
			case 12:
			{
				drawMissionMenu(g);
			}
            break;
            case 13:
            {
                drawNewGameWarning(g);
            }
            break;
            case 14:
            {
                drawLoseProgressWarning(g);
            }
            break;
            case 15:
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                if (GameResources.skyline != null) {
                    g.drawImage(GameResources.skyline,
                            backgroundX,
                            320 - GameResources.skyline.getHeight(),
                            0);
                    g.drawImage(GameResources.skyline,
                            backgroundX - GameResources.skyline.getWidth(),
                            320 - GameResources.skyline.getHeight(),
                            0);
                    
                }
                TextPager.drawText(g,
                        GameResources.menuFontSprite,
                        120 - (titleWidth >> 1),
                        160 - (GameResources.menuFontSprite.getHeight() >> 1),
                        (byte) 0);
                Grid.drawWipe(g);
                //Pantalla Esperar Carga de Nivel
            }
            break;
            case 16:
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                TextPager.setText(GameResources.texts[19], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                TextPager.drawText(g, GameResources.menuFontSprite, 120, 53, (byte) 1);
                // missionResult chooses the result heading and body. With 0 the body is drawn from x
                // 15 and the score is drawn at x 225.
                if (Grid.missionResult == 0) {
                    TextPager.setText(GameResources.texts[26], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                } else {
                    TextPager.setText(GameResources.texts[27], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
                }
                TextPager.drawText(g, GameResources.menuFontSprite, 120, 106, (byte) 1);
                switch (Grid.missionResult) {
                    case 0:
                    {
                        TextPager.setText(GameResources.texts[31], GameResources.dialogFontSprite, 210, GameResources.menuFontSprite.getHeight() << 3);
                    }
                    break;
                    case 1:
					{
						TextPager.setText(GameResources.texts[28], GameResources.dialogFontSprite, 210, GameResources.menuFontSprite.getHeight() << 3);
					}
                    break;
                    case 2:
                    {
                        TextPager.setText(GameResources.texts[29], GameResources.dialogFontSprite, 210, GameResources.menuFontSprite.getHeight() << 3);
                    }
                    break;
                    case 3:
                    {
                        TextPager.setText(GameResources.texts[30], GameResources.dialogFontSprite, 210, GameResources.menuFontSprite.getHeight() << 3);
                    }
                    break;
                    default:
                    {
                        // Nothing
                    }
                }
                if (Grid.missionResult == 0) {
                    TextPager.drawText(g, GameResources.dialogFontSprite, 15, 212, (byte) 0);
                    TextPager.setText(Grid.score + "",
                            GameResources.dialogFontSprite,
                            210,
                            GameResources.menuFontSprite.getHeight() << 2);
                    TextPager.drawText(g, GameResources.dialogFontSprite, 225, 212, (byte) 2);
                } else {
                    TextPager.drawText(g, GameResources.dialogFontSprite, 120, 212, (byte) 1);
                }
                if (GameResources.skyline != null) {
                    g.drawImage(GameResources.skyline,
                            backgroundX,
                            320 - GameResources.skyline.getHeight(),
                            0);
                    g.drawImage(GameResources.skyline,
                            backgroundX - GameResources.skyline.getWidth(),
                            320 - GameResources.skyline.getHeight(),
                            0);
                }
                Grid.drawWipe(g);
            }
            break;
            case 17:
            {
                drawExitConfirmation(g);
            }
            break;
            default:
            {
                // Nothing
            }
        }
        
        // Dibuja los iconos
		if ((!wipeStarted || Grid.isWipeDone()) && (screenState != 16 || screenState == 16 && System.currentTimeMillis() - Grid.deadlineMillis > 4000L))
		{
			// Icons are drawn only while no wipe is running (wipeStarted false or the wipe
			// finished). On state 16 they also wait until its 4000 ms hold is over, which is when
			// that screen starts taking input.
			if (primaryIconIndex != 0)
			{
				Image icon = getIconImage(primaryIconIndex);
				g.drawImage(icon, iconX - (icon.getWidth() >> 1), iconY - (icon.getHeight() >> 1), 0);
			}
			if (secondaryIconIndex != 0)
			{
				Image icon2 = getIconImage(secondaryIconIndex);
				int shakeX = 0;
				int shakeY = 0;
				// During unpaused play with Grid.checkpointReached set, the second icon jitters in
				// the second half of every 2 s. Random.nextInt() % n lies in -(n-1)..n-1, so a 24
				// px icon moves up to 5 px each way.
				if (screenState == 7 && !Grid.paused && Grid.checkpointReached && System.currentTimeMillis() % 2000L > 1000L)
				{
					shakeX = Grid.random.nextInt() % (icon2.getHeight() >> 2);
					shakeY = Grid.random.nextInt() % (icon2.getWidth() >> 2);
				}
				g.drawImage(icon2, iconX2 - (icon2.getWidth() >> 1) + shakeX, iconY - (icon2.getHeight() >> 1) + shakeY, 0);
			}
		}
        // The back buffer is always 240 x 320. On a canvas of any other width it is drawn with
        // transform 6, Sprite.TRANS_ROT270, which turns the frame a quarter turn. Anchor 0 is
        // top-left.
        if (getWidth() != 240) {
            graphics.drawRegion(backBuffer, 0, 0, 240, 320, 6, 0, 0, 0);
        } else {
            graphics.drawRegion(backBuffer, 0, 0, 240, 320, 0, 0, 0, 0);
        }
    }

	/**
	 * Loads the shared labels for rows 0 and 1 (texts 20 and 21), used by states 11, 13, 14 and
	 * 17. Any other row leaves the previous text in TextPager.
	 */
	private static void setAnswerText(int captionId) {
		switch (captionId)
        {
            case 0:
			{
                TextPager.setText(GameResources.texts[20], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
			}
            break;
			case 1:
			{
                TextPager.setText(GameResources.texts[21], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
			}
            break;
            default:
            {
                // Nothing
            }
        }
    }

	/**
	 * List for state 11. The rows use the shared captions, and the title is texts[23].
	 */
	private static void drawSoundMenu(Graphics g) {
        g.drawImage(GameResources.menuBackground, 0, 0, 20);
        if (listTopY == -1) {
            listTopY = 203 - (listHeight >> 1);
        }
        int scrollOffset = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
        for (int i = 0; i < visibleRows; i++) {
            if (i == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                g.drawImage(GameResources.buttonSelected,
                        120 - (GameResources.buttonSelected.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            } else {
                g.drawImage(GameResources.buttonNormal,
                        120 - (GameResources.buttonNormal.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            }
            setAnswerText(scrollIndex + i);
            TextPager.drawText(g,
                    GameResources.menuFontSprite,
                    120,
                    listTopY
                    + scrollOffset
                    + (rowGap + rowHeight) * i
                    + rowOffset,
                    (byte) 1);
        }
        drawScrollArrows(g);
		TextPager.setText(GameResources.texts[23], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
        TextPager.drawText(g, GameResources.menuFontSprite, 120, 96, (byte) 1);
    }

	/**
	 * List for state 17, with the title texts[33].
	 */
	private static void drawExitConfirmation(Graphics g) {
        g.drawImage(GameResources.menuBackground, 0, 0, 20);
        if (listTopY == -1) {
            // This list sits 10 px lower than the lists centred on y 203.
            listTopY = 213 - (listHeight >> 1);
        }
        int scrollOffset = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
        for (int i = 0; i < visibleRows; i++) {
            if (i == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                g.drawImage(GameResources.buttonSelected,
                        120 - (GameResources.buttonSelected.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            } else {
                g.drawImage(GameResources.buttonNormal,
                        120 - (GameResources.buttonNormal.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            }
            setAnswerText(scrollIndex + i);
            TextPager.drawText(g,
                    GameResources.menuFontSprite,
                    120,
                    listTopY
                    + scrollOffset
                    + (rowGap + rowHeight) * i
                    + rowOffset,
                    (byte) 1);
        }
        drawScrollArrows(g);
        TextPager.setText(GameResources.texts[33], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
        TextPager.drawText(g, GameResources.menuFontSprite, 120, 96, (byte) 1);
    }

	private static void drawNewGameWarning(Graphics g) {
        g.drawImage(GameResources.menuBackground, 0, 0, 20);
		// TextPager holds one text at a time. The body is set once here to measure the panel
		// height, then set again after the title has been drawn.
		TextPager.setText(GameResources.texts[18], GameResources.dialogFontSprite, 195, 320);
        drawPanel(g, 15, 96, 210, 30 + TextPager.textHeight + 5);
		TextPager.setText(GameResources.texts[32], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
		TextPager.drawText(g, GameResources.menuFontSprite, 120, 96, (byte) 1);
        TextPager.setText(GameResources.texts[18], GameResources.dialogFontSprite, 195, 320);
        TextPager.drawText(g, GameResources.dialogFontSprite, 120, 126, (byte) 1);
        
        if (listTopY == -1) {
            // Centres the list in the space left under the body text. With textHeight 60 this
            // gives 126 + 60 + 20 + 47 = 253, minus half the list height.
            listTopY = 126 + TextPager.textHeight + 20 + ((194 - TextPager.textHeight - 40) >> 1) - (listHeight >> 1);
        }
        int scrollOffset = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
        for (int i = 0; i < visibleRows; i++) {
            if (i == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                g.drawImage(GameResources.buttonSelected,
                        120 - (GameResources.buttonSelected.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            } else {
                g.drawImage(GameResources.buttonNormal,
                        120 - (GameResources.buttonNormal.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            }
            setAnswerText(scrollIndex + i);
            TextPager.drawText(g,
                    GameResources.menuFontSprite,
                    120,
                    listTopY
                    + scrollOffset
                    + (rowGap + rowHeight) * i
                    + rowOffset,
                    (byte) 1);
        }
        drawScrollArrows(g);
    }

	private static void drawLoseProgressWarning(Graphics g) {
		g.drawImage(GameResources.menuBackground, 0, 0, 20);
		TextPager.setText(GameResources.texts[22], GameResources.dialogFontSprite, 195, 320);
        drawPanel(g, 15, 96, 210, 30 + TextPager.textHeight + 5);
		TextPager.setText(GameResources.texts[32], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
		TextPager.drawText(g, GameResources.menuFontSprite, 120, 96, (byte) 1);
        
        TextPager.setText(GameResources.texts[22], GameResources.dialogFontSprite, 195, 320);
        TextPager.drawText(g, GameResources.dialogFontSprite, 120, 126, (byte) 1);
        
        if (listTopY == -1) {
            listTopY = 126 + TextPager.textHeight + 20 + ((194 - TextPager.textHeight - 40) >> 1) - (listHeight >> 1);
        }
        int scrollOffset = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
        for (int i = 0; i < visibleRows; i++) {
            if (i == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                g.drawImage(GameResources.buttonSelected,
                        120 - (GameResources.buttonSelected.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            } else {
                g.drawImage(GameResources.buttonNormal,
                        120 - (GameResources.buttonNormal.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            }
            setAnswerText(scrollIndex + i);
            TextPager.drawText(g,
                    GameResources.menuFontSprite,
                    120,
                    listTopY
                    + scrollOffset
                    + (rowGap + rowHeight) * i
                    + rowOffset,
                    (byte) 1);
        }
        drawScrollArrows(g);
    }

	/**
	 * Selector for state 10. Row 0 shows texts[35 + menuIndex], so menuIndex must stay within
	 * 0..2. The side arrows use frames 2 and 3 while row 0 is selected and frames 0 and 1
	 * otherwise.
	 */
	private static void drawLanguageMenu(Graphics g) {
        g.drawImage(GameResources.menuBackground, 0, 0, 20);
        if (listTopY == -1) {
            listTopY = 203 - (listHeight >> 1);
        }
        int scrollOffset = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
        for (int i = 0; i < visibleRows; i++) {
            if (i == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                g.drawImage(GameResources.buttonSelected,
                        120 - (GameResources.buttonSelected.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            } else {
                g.drawImage(GameResources.buttonNormal,
                        120 - (GameResources.buttonNormal.getWidth() >> 1),
                        listTopY
                        + scrollOffset
                        + (rowHeight + rowGap) * i,
                        0);
            }
            switch (scrollIndex + i) {
                case 0:
				{
					TextPager.setText(GameResources.texts[35 + menuIndex], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
				}
                break;
                case 1:
                {
					TextPager.setText(GameResources.texts[8], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
				}
                break;
                default:
                {
                    // Nothing
                }
            }
            TextPager.drawText(g,
                    GameResources.menuFontSprite,
                    120,
                    listTopY
                    + scrollOffset
                    + (rowGap + rowHeight) * i
                    + rowOffset,
                    (byte) 1);
        }
        drawScrollArrows(g);
        GameResources.arrowHorizontalSprite.setFrame((selectedIndex() == 0) ? 2 : 0);
        GameResources.arrowHorizontalSprite.setPosition(
                120 - (GameResources.buttonSelected.getWidth() >> 1)
                + (GameResources.buttonSelected.getWidth() >> 4),
                listTopY
                + scrollOffset
                + (rowHeight >> 1)
                - (GameResources.arrowHorizontalSprite.getHeight() >> 1));
        GameResources.arrowHorizontalSprite.paint(g);
        // The right arrow reuses the left arrow's y, so it must be positioned after the left one.
        GameResources.arrowHorizontalSprite.setFrame((selectedIndex() == 0) ? 3 : 1);
        GameResources.arrowHorizontalSprite.setPosition(
                120
                + (GameResources.buttonSelected.getWidth() >> 1)
                - (GameResources.buttonSelected.getWidth() >> 4)
                - GameResources.arrowHorizontalSprite.getWidth(),
                GameResources.arrowHorizontalSprite.getY());
        GameResources.arrowHorizontalSprite.paint(g);
        TextPager.setText(GameResources.texts[24], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
        TextPager.drawText(g, GameResources.menuFontSprite, 120, 96, (byte) 1);
    }

	/**
	 * List for state 12. Row 0 shows texts[19] followed by Grid.playerFrameLow.
	 */
	private static void drawMissionMenu(Graphics g) {
        g.drawImage(GameResources.menuBackground, 0, 0, 20);
        if (listTopY == -1) {
            listTopY = 203 - (listHeight >> 1);
        }
        int startY = (!canScrollUp && !canScrollDown) ? 0 : (cursorHeight + rowGap);
        for (int i = 0; i < visibleRows; i++) {
            if (i == cursorIndex && System.currentTimeMillis() % 239L > 119L) {
                g.drawImage(GameResources.buttonSelected,
                        120 - (GameResources.buttonSelected.getWidth() >> 1),
                        listTopY
                        + startY
                        + (rowHeight + rowGap) * i,
                        0);
            } else {
                g.drawImage(GameResources.buttonNormal,
                        120 - (GameResources.buttonNormal.getWidth() >> 1),
                        listTopY
                        + startY
                        + (rowHeight + rowGap) * i,
                        0);
            }
            switch (scrollIndex + i) {
                case 0:
				{
					TextPager.setText(GameResources.texts[19] + " " + Grid.playerFrameLow, GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
				}
                break;
                case 1:
				{
					//palabra back
					TextPager.setText(GameResources.texts[8], GameResources.menuFontSprite, 240, GameResources.menuFontSprite.getHeight());
				}
                break;
                default:
                {
                    // Nothing
                }
            }
            TextPager.drawText(g,
                    GameResources.menuFontSprite,
                    120,
                    listTopY
                    + startY
                    + (rowGap + rowHeight) * i
                    + rowOffset,
                    (byte) 1);
        }
        drawScrollArrows(g);
        // The side arrows appear only when currentScene2 is above 2, the case where run lets
        // playerFrameLow take more than one value.
        if (Grid.currentScene2 > 2) {
            GameResources.arrowHorizontalSprite.setFrame((selectedIndex() == 0) ? 2 : 0);
            GameResources.arrowHorizontalSprite.setPosition(
                    120
                    - (GameResources.buttonSelected.getWidth() >> 1)
                    + (GameResources.buttonSelected.getWidth() >> 4),
                    listTopY
                    + startY
                    + (rowHeight >> 1)
                    - (GameResources.arrowHorizontalSprite.getHeight() >> 1));
            GameResources.arrowHorizontalSprite.paint(g);
            GameResources.arrowHorizontalSprite.setFrame((selectedIndex() == 0) ? 3 : 1);
            GameResources.arrowHorizontalSprite.setPosition(
                    120
                    + (GameResources.buttonSelected.getWidth() >> 1)
                    - (GameResources.buttonSelected.getWidth() >> 4)
                    - GameResources.arrowHorizontalSprite.getWidth(),
                    GameResources.arrowHorizontalSprite.getY());
            GameResources.arrowHorizontalSprite.paint(g);
        }
    }

	/**
	 * Maps icon ids 1..6 to soft-key images. Any other id gives null, so callers draw only
	 * non-zero ids.
	 */
	private static Image getIconImage(byte iconId) {
        switch (iconId)
        {
            case 1:
            return GameResources.softOkImage;
            case 2:
            return GameResources.softBackImage;
            case 3:
            return GameResources.softNextImage;
            case 4:
            return GameResources.softExitImage;
            case 5:
            return GameResources.softPauseImage;
            case 6:
            return GameResources.softMessageImage;
        }
		
        return null;
    }

    /**
     * Switches to the given screen state and rebuilds the list layout for it. ms is both the sleep
     * before the switch and a frame gate: the switch only happens once frameCounter exceeds ms /
     * 1000. For 100 or 1 ms that is 0, so the first call switches. For 1000 ms, the first call
     * only counts and the second call switches. A call that does not switch still leaves
     * frameCounter raised until the next switch clears it.
     */
    public static void changeScreen(byte state, int ms) {
    	// Cambio de Pantalla
        if (++frameCounter > ms / 1000) {
            try {
                // The sleep runs on the calling thread, so the caller stalls for the full ms
                // before the new state takes effect.
                Thread.sleep(ms);
            } catch (Exception ex) {}
            screenState = state;
            GameResources.releaseImages();
            GameResources.loadImages();
            byte total;
            // The item counts here must match the rows each screen handles in run and the labels
            // drawn for it in paint. Without a pointer one is subtracted, which drops the last
            // row; on those screens it is the back or exit entry, and the soft-key back branch in
            // run still leaves the screen.
            switch (screenState) {
                case 2:
				{
					total = (byte) (5 - (PointerInput.pointerSupported ? 0 : 1));
				}
                break;
                case 3:
                {
                    total = (byte) (3 - (PointerInput.pointerSupported ? 0 : 1));
                }
                break;
                case 6:
                {
                    // These thresholds on currentScene2 must stay the same as the ones in run and
                    // in the state 6 paint.
                    total = Grid.currentScene2 > 9
                            ? (byte) (3 - (PointerInput.pointerSupported ? 0 : 1))
                            : ((Grid.currentScene2 > 1
                                    ? (byte) (4 - (PointerInput.pointerSupported ? 0 : 1))
                                    : (byte) (2 - (PointerInput.pointerSupported ? 0 : 1))));
                }
                break;
                case 9:
                {
                    total = 3;
                }
                break;
                case 10:
				{
					// The first-run form of the selector (subState other than 3) has only the
					// language row.
					total = subState == 3
                            ? (byte) (2 - (PointerInput.pointerSupported ? 0 : 1))
                            : (byte) 1;
				}
                break;
                case 11:
                {
                    total = 2;
                }
                break;
                case 12:
				{
                    total = (byte) (2 - (PointerInput.pointerSupported ? 0 : 1));
                }
                break;
                case 13:
                {
                    total = 2;
                }
                break;
                case 14:
                {
                    total = 2;
                }
                break;
                case 17:
                {
                    total = 2;
                }
                break;
                default:
                {
                    total = 0;
                }
                break;
            }
            // Row metrics come from the button and arrow images. They are measured once, on the
            // first switch, and kept for the rest of the run.
            if (!layoutDone) {
                rowHeight = GameResources.buttonNormal.getHeight();
				rowOffset = (rowHeight - GameResources.menuFontSprite.getHeight()) >> 1;
                // Rows are spaced further apart for touch. A 32 px button gives a 16 px gap with a
                // pointer and a 4 px gap without one.
                rowGap = GameResources.buttonNormal.getHeight() >> (PointerInput.pointerSupported ? 1 : 3);
                cursorHeight = GameResources.arrowVerticalSprite.getHeight();
                cursorWidth = GameResources.arrowVerticalSprite.getWidth();
                maxListHeight = 154;
                layoutDone = true;
            }
            // listTopY of -1 marks the list as not yet placed. The next paint computes it, and
            // every touch test ignores input until then.
            listTopY = -1;
            cursorIndex = 0;
            scrollIndex = 0;
            totalItems = total;
            // contentHeight is the whole list with gaps only between rows. Five rows of 30 px with
            // 15 px gaps give 150 + 60 = 210.
            contentHeight = total * rowHeight + (totalItems - 1) * rowGap;
            // maxListHeight is 154, so taller lists scroll. Room is kept for an arrow plus a gap
            // above and below the rows. With rowHeight 30, rowGap 15 and cursorHeight 10, (154 -
            // 30 - 50) / 45 + 1 gives 2 visible rows. The + binds tighter than <<, so cursorHeight
            // + rowGap << 1 is twice their sum.
            if (maxListHeight < contentHeight) {
                visibleRows = (byte) 
                        (((maxListHeight - rowHeight - (cursorHeight + rowGap << 1))
			/ (rowHeight + rowGap))	+ 1);
            } else {
				visibleRows = totalItems;
            }
            if (visibleRows == totalItems) {
                listHeight = contentHeight;
            } else {
                // A scrolling list also counts both arrow rows, plus one gap per row and one more.
                // For the numbers above, 2 * 30 + 20 + 15 * 3 = 125.
                listHeight = visibleRows * rowHeight + (cursorHeight << 1) + rowGap * (visibleRows + 1);
            }
            canScrollUp = false;
            // A new list always starts at the top, so only the down arrow can be active.
            canScrollDown = visibleRows != totalItems;
            resetCursor();
            PointerInput.clearPointer();
            // Grid.rightTapped and Grid.leftTapped act as confirm and back on most screens. Clearing
            // them here stops one event from also acting on the screen just entered.
            Grid.rightTapped = false;
            Grid.leftTapped = false;
            // Both icons stay hidden until the icon mapping in run sets them for the new state.
            secondaryIconIndex = 0;
            primaryIconIndex = 0;
            frameCounter = 0;
        }
    }

	/**
	 * Draws a framed panel across x 15..225, from y 96 down by height. It tiles the shade, then
	 * horizontal bars above and below, vertical bars left and right, then the four corner frames.
	 * Each loop is clipped to the panel's span so the last tile does not overhang.
	 */
	private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(15, 96, 210, height);
		for (int px = 15; px <= 225; px += GameResources.shade.getWidth()) {
            for (int py = 96; py <= height + 96; py += GameResources.shade.getHeight()) {
                graphics.drawImage(GameResources.shade, px, py, 0);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // The clip is reset to the full screen first, so getClipY and getClipHeight read 0 and 320
        // and only x is limited.
        graphics.setClip(15, graphics.getClipY(), 210, graphics.getClipHeight());
        for (int px = 15; px <= 225; px += GameResources.horBarImage.getWidth()) {
            graphics.drawImage(GameResources.horBarImage, px, 96 - GameResources.horBarImage.getHeight(), 0);
            graphics.drawImage(GameResources.horBarImage, px, height + 96, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        // In the same way, only y is limited here.
        graphics.setClip(graphics.getClipX(), 96, graphics.getClipWidth(), height);
        for (int py = 96; py <= height + 96; py += GameResources.verBarImage.getHeight()) {
            graphics.drawImage(GameResources.verBarImage, 15 - GameResources.verBarImage.getWidth(), py, 0);
            graphics.drawImage(GameResources.verBarImage, 225, py, 0);
        }
        graphics.setClip(0, 0, 240, 320);
		int cornerX = 15;
        // Corners are pushed out by 1.5 bar heights so they cover the bar ends; a 6 px bar gives 9
        // px.
        int cornerY = (GameResources.horBarImage.getHeight() * 3) >> 1;
        GameResources.cornerSprite.setFrame(3);
        GameResources.cornerSprite.setPosition(cornerX - cornerY, 96 - cornerY);
        GameResources.cornerSprite.paint(graphics);
        GameResources.cornerSprite.setFrame(2);
        GameResources.cornerSprite.setPosition(225 - GameResources.cornerSprite.getWidth() + cornerY, 96 - cornerY);
        GameResources.cornerSprite.paint(graphics);
        GameResources.cornerSprite.setFrame(1);
        GameResources.cornerSprite.setPosition(cornerX - cornerY, height + 96 - GameResources.cornerSprite.getWidth() + cornerY);
        GameResources.cornerSprite.paint(graphics);
        GameResources.cornerSprite.setFrame(0);
        GameResources.cornerSprite.setPosition(225 - GameResources.cornerSprite.getWidth() + cornerY, height + 96 - GameResources.cornerSprite.getWidth() + cornerY);
        GameResources.cornerSprite.paint(graphics);
    }

    // Synchronizes the frame rate
    private static void limitFrameRate() {
        lastFrameTime = System.currentTimeMillis();
        // frameSteps counts the whole 50 ms periods since nextFrameTime. A frame that ends 130 ms
        // late gives 2, and nextFrameTime then moves on by 100 ms, so the 30 ms left over is
        // carried into the next frame.
        frameSteps = (int) ((lastFrameTime - nextFrameTime) / frameDelayMs);
        // The cap of 5 limits how many steps one long stall can make up. Past the cap,
        // nextFrameTime is left behind the clock, so the following frames skip the wait below
        // until it catches up.
        if (frameSteps > 5) {
            frameSteps = 5;
        }
        // Zero means the frame finished inside the current period. The loop spins with
        // Thread.yield until the full 50 ms have passed, then counts the frame as one step. With
        // nextFrameTime at 1000 and the clock at 1030, this waits until 1050.
        if (frameSteps == 0) {
            frameSteps = 1;
            while ((System.currentTimeMillis() - nextFrameTime) < frameDelayMs) {
                Thread.yield();
            }
        }
        nextFrameTime += frameDelayMs * frameSteps;
    }

    /**
     * Key and pointer events are only recorded in PointerInput, and the game loop reads them on
     * its next frame.
     */
    protected final void keyPressed(int keyCode) {
        PointerInput.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        PointerInput.keyReleased(keyCode);
    }

    protected final void pointerDragged(int x, int y) {
        PointerInput.pointerDragged(x, y);
    }

    protected final void pointerPressed(int x, int y) {
        PointerInput.pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        PointerInput.pointerReleased(x, y);
    }

    /**
     * Key repeats are ignored. Held keys are tracked through keyPressed and keyReleased, so each
     * press moves a menu once.
     */
    protected final void keyRepeated(int keyCode) {
    }

    public final void showNotify() {
        SoundManager.requestPlay();
    }

    /**
     * When the canvas is hidden during unpaused play, the music stops, the volume is halved, and
     * the game drops to the pause screen with texts reloaded. In any other state only the music
     * stops.
     */
    public final void hideNotify() {
        SoundManager.stopMusic(false);
        if (screenState == 7 && !Grid.paused) {
            SoundManager.setVolume(SoundManager.getVolume() >> 1);
            Grid.softKey1Pressed = false;
            changeScreen((byte) 9, 1);
            GameResources.loadTexts(0);
        }
    }
}
