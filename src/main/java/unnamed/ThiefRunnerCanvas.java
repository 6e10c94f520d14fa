/*
 * Runs the whole screen flow of a fixed 128x128 game on one thread. run() loops once per frame: it
 * turns polled key and pointer state into one-frame edges, runs the input branch for the current
 * state, picks the soft key icons, runs per-state updates, paints synchronously and then paces the
 * frame to 50 ms. gameState selects both the branch in run() and the drawing branch in paint().
 * changeState() is the usual way to swap states; it reloads images and rebuilds the scrolling-list
 * geometry that the list helpers share. Lists are tracked as scrollBase plus selectedRow, moved by
 * keys through scrollUp/scrollDown and by touch through handleListTouch, selectFromPointer and
 * consumeSelectionTap. Every field is static, so the platform callbacks and the loop share one set
 * of state.
 */
package unnamed;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThiefRunnerCanvas extends Canvas implements Runnable {
    /**
     * Off-screen 128x128 image that paint() draws every screen into before copying it to the
     * display in a single drawRegion call.
     */
    private static Image backBuffer;

    /**
     * Number of 50 ms intervals the last frame covered, from 1 to 5, set by throttleFrame; it is
     * public, so other classes can read it.
     */
    public static int frameLag;

    private static long frameStartTime;

    /**
     * Time the next frame is due. throttleFrame advances it by whole intervals, so pacing keeps to
     * a fixed grid instead of drifting with the length of each frame.
     */
    public static long nextFrameTime;

    /**
     * Target frame length in milliseconds; 50 ms allows at most 20 loop passes per second.
     */
    private static int frameIntervalMs = 50;

    /**
     * Scratch x/y pair that the Input getters fill. The code treats x == -1 as no pointer event,
     * and consumeSelectionTap writes -1 back after it uses a release.
     */
    public static int[] pointerPos = new int[] { -1, -1 };

    /**
     * tapDown, tapUp, tapMiddle and tapEdge are one-frame pulses from updateTapZones, true only on
     * the frame the tracked pointer value first enters the matching band.
     */
    private static boolean tapDown;

    private static boolean tapUp;

    private static boolean tapMiddle;

    private static boolean tapEdge;

    /**
     * Latches for updateTapZones: each stays true while the value remains inside its band, so a
     * pulse fires once per entry rather than every frame.
     */
    private static boolean zoneLowerHeld;

    private static boolean zoneUpHeld;

    private static boolean zoneMiddleHeld;

    private static boolean zoneEdgeHeld;

    /**
     * Current screen. run() and paint() both branch on it, and it changes through changeState
     * except where run() assigns it directly at start-up, when loading finishes and from the
     * result screen.
     */
    public static byte gameState;

    /**
     * State that states 10 and 11 return to. It also decides whether state 10 edits the value in
     * place (3) or applies each change live, and whether state 11 plays music on enable (not when
     * it is 9).
     */
    private static byte subState;

    /**
     * Latches that make each polled key act once per press; confirmHeld follows the fire key.
     */
    private static boolean upHeld = false;

    private static boolean downHeld = false;

    private static boolean leftHeld = false;

    private static boolean rightHeld = false;

    private static boolean confirmHeld = false;

    private static boolean leftSoftHeld = false;

    private static boolean rightSoftHeld = false;

    /**
     * Starts true so that a back key already down when the loop begins is not read as a fresh
     * press; the key must be released first.
     */
    private static boolean backHeld = true;

    /**
     * Set once the soft key icon positions have been measured in state 0; it stays false, and
     * state 0 retries, while either icon image is missing.
     */
    private static boolean layoutDone = false;

    /**
     * Soft key icon centres in buffer pixels: iconY is shared, iconX is for the left (top id) icon
     * and iconX2 for the right (bottom id) icon.
     */
    private static int iconY;

    private static int iconX;

    private static int iconX2;

    /**
     * Icon ids 1-6 are mapped by getStateIcon, and 0 hides the icon. topIconId is drawn on the
     * left and gates the left soft key; bottomIconId is drawn on the right and gates the right
     * soft key.
     */
    private static byte topIconId = 0;

    private static byte bottomIconId = 0;

    /**
     * Edges for the current frame, cleared at the top of every loop pass.
     */
    private static boolean leftSoftEdge;

    private static boolean rightSoftEdge;

    private static boolean backEdge;

    public static long[] savedTimes;

    /**
     * Value cycled through 0-2 with left/right in states 3 and 10, drawn in state 10 as texts[35 +
     * menuSelection], and copied into Resources.language.
     */
    private static byte menuSelection;

    /**
     * Scroll offset for the text in state 4; it is reset to 0 on entry and clamped by
     * TextRenderer.clampScroll during paint.
     */
    private static byte scrollPos;

    /**
     * Horizontal offset of the ground strip on the loading and result screens. Two copies are
     * drawn one image width apart, so the strip wraps around.
     */
    private static int bannerX;

    /**
     * Becomes true once the loading screen has called Game.startLoading after its 4 s wait. While
     * it is true, paint hides the soft key icons unless Game.softkeysVisible() allows them.
     */
    private static boolean loadStarted;

    /**
     * Zero to three dots appended to the loading text; rebuilt every frame.
     */
    private static String loadingDots = "";

    /**
     * Width reserved for the loading text plus three dots, computed on first use; 0 means not yet
     * measured.
     */
    private static int textWidth = 0;

    /**
     * Calls to changeState since the last switch. A switch waits until this exceeds delay / 1000,
     * so a 1000 ms delay needs two calls.
     */
    private static int stateTicks;

    /**
     * Whether items exist above or below the visible window. These flags shift row 0 down by one
     * arrow plus a gap, enable the arrow tap areas and make drawScrollArrows blink the arrows.
     */
    private static boolean canScrollUp;

    private static boolean canScrollDown;

    /**
     * Set once rowHeight and the other row metrics have been read from the button, font and arrow
     * images.
     */
    private static boolean layoutReady = false;

    /**
     * Top y of the list block, or -1 so that the next paint of a list screen recomputes it from
     * listHeight.
     */
    private static int listTopY;

    /**
     * Size of the scroll arrow sprite, used both to draw the arrows and to size their tap areas.
     */
    private static int cursorWidth;

    private static int cursorHeight;

    /**
     * Height of one button row, taken from the button image.
     */
    private static int rowHeight;

    /**
     * Vertical offset that centres bigFont text in a row: half of rowHeight minus the font height.
     */
    private static int rowPadding;

    /**
     * Space between rows: half the button height with touch input, an eighth without.
     */
    private static int rowGap;

    /**
     * Height of all itemCount rows plus the gaps between them; compared with listAreaHeight to
     * decide whether the list scrolls.
     */
    private static int listFullHeight;

    /**
     * Height actually drawn: listFullHeight when every row fits, otherwise the visible rows plus
     * two arrows and their gaps.
     */
    private static int listHeight;

    /**
     * Vertical space the list may take; set to 59 pixels when the metrics are read.
     */
    private static int listAreaHeight;

    /**
     * Index of the first visible item; the selected item is scrollBase + selectedRow.
     */
    private static byte scrollBase;

    /**
     * Row of the cursor within the visible window, from 0 to visibleRowCount - 1.
     */
    private static byte selectedRow;

    /**
     * Number of rows drawn at once, computed by changeState from listAreaHeight.
     */
    private static byte visibleRowCount;

    /**
     * Number of items in the current state's list; 0 for states without a list.
     */
    private static byte itemCount;

    /**
     * Set by choosing item 1 in state 17. The main loop tests it before each pass and then runs
     * its shutdown steps.
     */
    private static boolean exitRequested = false;

    /**
     * Full-screen mode plus a fixed 128x128 back buffer: every coordinate in this class is in that
     * buffer's space, whatever the display size.
     */
    public ThiefRunnerCanvas() {
        setFullScreenMode(true);
        backBuffer = Image.createImage(128, 128);
    }

    /**
     * Main loop, one pass per frame: derive the soft key and back edges, run the current state's
     * input branch, choose icons, run per-state updates, paint synchronously, then pace the frame.
     * An exception is printed and the loop carries on with the next frame. Once exitRequested is
     * true, it releases sound, images, game and input, saves both Storage slots and calls
     * notifyDestroyed.
     */
    @Override
    public final void run() {
        // State 0 is the splash; both Storage slots are loaded before the first frame runs.
        gameState = 0;
        Storage.load(1);
        Storage.load(2);
        nextFrameTime = System.currentTimeMillis();
        while (!exitRequested) {
            try {
                // Edges last a single frame, so they are cleared before being recomputed.
                backEdge = false;
                rightSoftEdge = false;
                leftSoftEdge = false;
                // A soft key counts only while its icon is shown. The ids are those set on the
                // previous pass, and changeState clears them, so a soft key can be ignored for one
                // frame right after a switch.
                if (topIconId != 0) {
                    // Rising-edge detection: leftSoftEdge is true only on the first frame the key
                    // is down; holding the key keeps leftSoftHeld true and produces no repeats.
                    if (!Input.isLeftSoftKeyDown()) {
                        leftSoftHeld = false;
                    } else if (!leftSoftHeld) {
                        leftSoftHeld = true;
                        leftSoftEdge = true;
                    }
                }
                if (bottomIconId != 0) {
                    if (!Input.isRightSoftKeyDown()) {
                        rightSoftHeld = false;
                    } else if (!rightSoftHeld) {
                        rightSoftHeld = true;
                        rightSoftEdge = true;
                    }
                }
                // backEdge works like the soft key edges but is not gated by an icon, so the back
                // key is read in every state.
                if (!Input.isBackKeyDown()) {
                    backHeld = false;
                } else if (!backHeld) {
                    backHeld = true;
                    backEdge = true;
                }
                // Input branch for the current state. The list states share one pattern. Up and
                // down keys move the cursor once per press, and touch may scroll or select. Fire,
                // a tap on the selected row, the right soft key or its touch activate the selected
                // item; the left soft key, its touch or back usually leave the screen.
                switch (gameState) {
                // List of five items, four without touch. Items 0-4 lead to states 6, 3, 4, 5 and
                // 17, and leaving also goes to 17.
                case 2: {
                    // downHeld latches the down key here, and scrollDown moves the cursor once per
                    // press.
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    // Order matters: arrow taps are handled and cleared first, then soft key
                    // touches are read, and only then may the pointer move the cursor;
                    // selectFromPointer skips that step when a soft key was touched.
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    // Fire acts once per press; the local flag carries this frame's edge into the
                    // combined activation test below.
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    // Because || stops early, consumeSelectionTap runs only when fire gave no
                    // edge. When it runs and the release lands in the list, it also clears
                    // pointerPos.
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        switch (selectedAbsoluteIndex()) {
                        case 0:
                            changeState((byte) 6, 100);
                            break;
                        case 1:
                            // menuSelection is seeded from Resources.language before state 3
                            // opens, so left/right start from the stored value.
                            menuSelection = Resources.language;
                            changeState((byte) 3, 100);
                            break;
                        case 2:
                            changeState((byte) 4, 100);
                            // The text in state 4 always opens at its top.
                            scrollPos = 0;
                            break;
                        case 3:
                            changeState((byte) 5, 100);
                            break;
                        case 4:
                            changeState((byte) 17, 100);
                            break;
                        default:
                            break;
                        }
                    }
                    // The left soft key, its touch or back leave this list for state 17.
                    if (!(leftSoftEdge || Game.leftSoftkeyTouched || backEdge)) {
                        break;
                    }
                    changeState((byte) 17, 100);
                    break;
                }
                // List of three items, two without touch. Item 0 opens state 11 and item 1 opens
                // state 10, both with subState 3 so they come back here; item 2 and leaving return
                // to state 2.
                case 3: {
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    // Left and right cycle menuSelection only while item 1 is selected; right from
                    // 2 gives (2 + 1) % 3 = 0. rightHeld is set only when a step happens, so a key
                    // held before the cursor reaches item 1 steps once when it arrives.
                    if (!Input.isRightKeyDown()) {
                        rightHeld = false;
                    } else if (!rightHeld && selectedAbsoluteIndex() == 1) {
                        menuSelection = (byte) ((menuSelection + 1) % 3);
                        rightHeld = true;
                    }
                    if (!Input.isLeftKeyDown()) {
                        leftHeld = false;
                    } else if (!leftHeld && selectedAbsoluteIndex() == 1) {
                        // Pre-decrement then wrap: from 0 the value becomes -1, then -1 + 3 = 2.
                        if (--menuSelection < 0) {
                            menuSelection += 3;
                        }
                        leftHeld = true;
                    }
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        switch (selectedAbsoluteIndex()) {
                        case 0:
                            subState = (byte) 3;
                            changeState((byte) 11, 1);
                            break;
                        case 1:
                            // subState 3 makes the next screen return to state 3.
                            subState = (byte) 3;
                            // State 10 starts from the stored language, because menuSelection is
                            // set from it after the switch.
                            changeState((byte) 10, 1);
                            menuSelection = Resources.language;
                            break;
                        case 2:
                            changeState((byte) 2, 100);
                            break;
                        default:
                            break;
                        }
                    }
                    if (!(leftSoftEdge || Game.leftSoftkeyTouched || backEdge)) {
                        break;
                    }
                    changeState((byte) 2, 100);
                    break;
                }
                // Scrolling text screen. The down key or a tapUp pulse adds one to scrollPos, and
                // the up key or a tapDown pulse subtracts one; paint clamps the result. Fire, any
                // pointer press, the left soft key or back return to state 2.
                case 4: {
                    updateTapZones();
                    boolean downPressed = false;
                    boolean upPressed = false;
                    boolean confirmPressed = false;
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        downPressed = true;
                        downHeld = true;
                    }
                    // The down-key edge or a tapUp pulse raises scrollPos by one.
                    if (downPressed || tapUp) {
                        scrollPos++;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        upPressed = true;
                        upHeld = true;
                    }
                    if (upPressed || tapDown) {
                        scrollPos--;
                    }
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    // Any pointer press leaves this screen, because pointerPos[0] is -1 only when
                    // no press was reported.
                    Input.getPressedPointer(pointerPos);
                    Game.updateSoftkeyTouch();
                    if (confirmPressed || pointerPos[0] != -1
                            || leftSoftEdge || Game.leftSoftkeyTouched || backEdge) {
                        changeState((byte) 2, 1);
                    }
                    break;
                }
                // Static text screen: fire, any pointer press, the left soft key or back return to
                // state 2, and no other input is read.
                case 5: {
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    Input.getPressedPointer(pointerPos);
                    Game.updateSoftkeyTouch();
                    if (!confirmPressed && pointerPos[0] == -1
                            && !leftSoftEdge && !Game.leftSoftkeyTouched && !backEdge) {
                        break;
                    }
                    changeState((byte) 2, 1);
                    break;
                }
                // List whose items depend on Game.unlockedLevels. The same three ranges decide the
                // labels in paint and the itemCount in changeState, so the three places must
                // change together.
                case 6: {
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        // More than 9 unlocked: items lead to state 13, to state 12 with level 1
                        // preselected, and back to state 2.
                        if (Game.unlockedLevels > 9) {
                            switch (selectedAbsoluteIndex()) {
                            case 0:
                                changeState((byte) 13, 100);
                                break;
                            case 1:
                                changeState((byte) 12, 100);
                                Game.selectedLevel = 1;
                                break;
                            case 2:
                                changeState((byte) 2, 100);
                                break;
                            default:
                                break;
                            }
                        } else if (Game.unlockedLevels > 1) {
                            // From 2 to 9 unlocked: item 0 starts loading at once through state 15
                            // with replay off, and the other items lead to states 13, 12 and 2.
                            switch (selectedAbsoluteIndex()) {
                            case 0:
                                changeState((byte) 15, 100);
                                // stateStartTime anchors the loading screen's 4 s wait and
                                // animations; clearing loadStarted lets that screen call
                                // Game.startLoading once again.
                                Game.stateStartTime = System.currentTimeMillis();
                                loadStarted = false;
                                Game.replayMode = false;
                                Sound.stopMusic(true);
                                break;
                            case 1:
                                changeState((byte) 13, 100);
                                break;
                            case 2:
                                changeState((byte) 12, 100);
                                Game.selectedLevel = 1;
                                break;
                            case 3:
                                changeState((byte) 2, 100);
                                break;
                            default:
                                break;
                            }
                        } else {
                            // Only 1 unlocked: start loading or go back.
                            switch (selectedAbsoluteIndex()) {
                            case 0:
                                changeState((byte) 15, 100);
                                Game.stateStartTime = System.currentTimeMillis();
                                loadStarted = false;
                                Game.replayMode = false;
                                Sound.stopMusic(true);
                                break;
                            case 1:
                                changeState((byte) 2, 100);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    if (!(leftSoftEdge || Game.leftSoftkeyTouched || backEdge)) {
                        break;
                    }
                    changeState((byte) 2, 100);
                    break;
                }
                // States 7 and 8 hand their input entirely to Game.
                case 7:
                    Game.handleGameInput();
                    break;
                case 8:
                    Game.handleTransitionInput();
                    break;
                // List of three items. Item 0, the left soft key and back resume the game; item 1
                // opens state 14; item 2 opens state 11 with subState 9, so that screen returns
                // here.
                case 9: {
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        switch (selectedAbsoluteIndex()) {
                        case 0:
                            // Resuming reloads images and level data, for selectedLevel in replay
                            // and for unlockedLevels otherwise, and restarts gameStartTime and
                            // stateStartTime from now.
                            changeState((byte) 7, 1);
                            Sound.resume();
                            Resources.freeImages();
                            Resources.loadImages();
                            if (Game.replayMode) {
                                Resources.loadData(Game.selectedLevel);
                            } else {
                                Resources.loadData(Game.unlockedLevels);
                            }
                            Game.gameStartTime = System.currentTimeMillis();
                            Game.stateStartTime = Game.gameStartTime;
                            break;
                        case 1:
                            changeState((byte) 14, 1);
                            break;
                        case 2:
                            subState = (byte) 9;
                            changeState((byte) 11, 1);
                            break;
                        default:
                            break;
                        }
                    }
                    if (!(leftSoftEdge || Game.leftSoftkeyTouched || backEdge)) {
                        break;
                    }
                    changeState((byte) 7, 1);
                    Sound.resume();
                    Resources.freeImages();
                    Resources.loadImages();
                    if (Game.replayMode) {
                        Resources.loadData(Game.selectedLevel);
                    } else {
                        Resources.loadData(Game.unlockedLevels);
                    }
                    Game.gameStartTime = System.currentTimeMillis();
                    Game.stateStartTime = Game.gameStartTime;
                    break;
                }
                // Chooser that shows texts[35 + menuSelection]. With subState 3 it has two items
                // (one without touch) and applies the value only on confirm. Otherwise it has one
                // item, and left/right write each change to Resources.language and reload through
                // Resources.loadData(0).
                case 10: {
                    // The cursor keys move only in the subState 3 form; the single-item form has
                    // nowhere to move.
                    if (subState == 3) {
                        if (!Input.isDownKeyDown()) {
                            downHeld = false;
                        } else if (!downHeld) {
                            scrollDown();
                            downHeld = true;
                        }
                        if (!Input.isUpKeyDown()) {
                            upHeld = false;
                        } else if (!upHeld) {
                            scrollUp();
                            upHeld = true;
                        }
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    // updateTapZones supplies tapEdge and tapMiddle, which act here as next and
                    // previous alongside the right and left keys.
                    updateTapZones();
                    boolean rightPressed = false;
                    boolean leftPressed = false;
                    if (!Input.isRightKeyDown()) {
                        rightHeld = false;
                    } else if (!rightHeld) {
                        rightPressed = true;
                        rightHeld = true;
                    }
                    // Unlike state 3, rightHeld latches on every press here, so the step needs the
                    // key pressed while item 0 is selected.
                    if ((rightPressed || tapEdge)
                            && selectedAbsoluteIndex() == 0) {
                        menuSelection = (byte) ((menuSelection + 1) % 3);
                        if (subState != 3) {
                            Resources.language = menuSelection;
                            Resources.loadData(0);
                        }
                    }
                    if (!Input.isLeftKeyDown()) {
                        leftHeld = false;
                    } else if (!leftHeld) {
                        leftPressed = true;
                        leftHeld = true;
                    }
                    if ((leftPressed || tapMiddle)
                            && selectedAbsoluteIndex() == 0) {
                        if (--menuSelection < 0) {
                            menuSelection += 3;
                        }
                        if (subState != 3) {
                            Resources.language = menuSelection;
                            Resources.loadData(0);
                        }
                    }
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    // In the subState 3 form, item 0 applies the choice and reloads. Item 1
                    // returns to state 3 and calls Resources.initLanguage if the language is still
                    // -1.
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        if (subState == 3) {
                            switch (selectedAbsoluteIndex()) {
                            case 0:
                                Resources.language = menuSelection;
                                Resources.loadData(0);
                                break;
                            case 1:
                                changeState(subState, 100);
                                if (Resources.language == -1) {
                                    Resources.initLanguage();
                                }
                                break;
                            default:
                                break;
                            }
                        } else {
                            // changeState reads subState before it is overwritten. From start-up
                            // subState is 11, so this opens state 11, whose return target then
                            // becomes state 2.
                            changeState(subState, 100);
                            subState = (byte) 2;
                            Resources.language = menuSelection;
                        }
                    }
                    // Back leaves only the subState 3 form, the one that shows a back icon.
                    if (subState != 3 || !(leftSoftEdge || Game.leftSoftkeyTouched || backEdge)) {
                        break;
                    }
                    changeState(subState, 100);
                    break;
                }
                // Two-item list: item 0 disables sound, and item 1 enables it and plays track 0
                // unless the return target is state 9. Every activation then returns to subState;
                // back is not read here.
                case 11: {
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        switch (selectedAbsoluteIndex()) {
                        case 0:
                            Sound.disable();
                            break;
                        case 1:
                            Sound.enable();
                            if (subState != 9) {
                                Sound.play((byte) 0);
                            }
                            break;
                        default:
                            break;
                        }
                        // The return follows every activation, so this screen closes after exactly
                        // one choice.
                        changeState(subState, 1);
                    }
                    break;
                }
                // Level picker: row 0 shows Game.selectedLevel, which left/right and the tap
                // pulses cycle over 1 to unlockedLevels - 1. Confirming row 0 replays that level
                // through state 15; row 1, the left soft key and back go to state 6.
                case 12: {
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    updateTapZones();
                    boolean rightPressed = false;
                    boolean leftPressed = false;
                    if (!Input.isRightKeyDown()) {
                        rightHeld = false;
                    } else if (!rightHeld) {
                        rightPressed = true;
                        rightHeld = true;
                    }
                    if ((rightPressed || tapEdge)
                            && selectedAbsoluteIndex() == 0) {
                        // Wrap above the range, with unlockedLevels 4: from 3, ++ gives 4, which
                        // equals the limit, so the level becomes 1.
                        Game.selectedLevel++;
                        if (Game.selectedLevel == Game.unlockedLevels) {
                            Game.selectedLevel = 1;
                        }
                    }
                    if (!Input.isLeftKeyDown()) {
                        leftHeld = false;
                    } else if (!leftHeld) {
                        leftPressed = true;
                        leftHeld = true;
                    }
                    if ((leftPressed || tapMiddle)
                            && selectedAbsoluteIndex() == 0) {
                        // Wrap below 1, with unlockedLevels 4: from 1, -- gives 0, then 0 + 3 = 3.
                        Game.selectedLevel--;
                        if (Game.selectedLevel <= 0) {
                            Game.selectedLevel += Game.unlockedLevels - 1;
                        }
                    }
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        switch (selectedAbsoluteIndex()) {
                        case 0:
                            changeState((byte) 15, 100);
                            Game.stateStartTime = System.currentTimeMillis();
                            loadStarted = false;
                            // replayMode true makes the resume and result paths use selectedLevel
                            // instead of unlockedLevels.
                            Game.replayMode = true;
                            Sound.stopMusic(true);
                            break;
                        case 1:
                            changeState((byte) 6, 100);
                            break;
                        default:
                            break;
                        }
                    }
                    if (!(leftSoftEdge || Game.leftSoftkeyTouched || backEdge)) {
                        break;
                    }
                    changeState((byte) 6, 100);
                    break;
                }
                // Two-item confirmation: item 0 returns to state 6, and item 1 sets unlockedLevels
                // back to 1 and starts loading. Back and the left soft key are not read here.
                case 13: {
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        switch (selectedAbsoluteIndex()) {
                        case 0:
                            changeState((byte) 6, 1);
                            break;
                        case 1:
                            changeState((byte) 15, 100);
                            Game.stateStartTime = System.currentTimeMillis();
                            loadStarted = false;
                            Game.replayMode = false;
                            Game.unlockedLevels = 1;
                            Sound.stopMusic(true);
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                }
                // Two items: item 0 returns to state 9. Item 1 drops the running level, reloads
                // images, plays track 0, doubles the volume and goes to state 2.
                case 14: {
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        switch (selectedAbsoluteIndex()) {
                        case 0:
                            changeState((byte) 9, 1);
                            break;
                        case 1:
                            changeState((byte) 2, 1);
                            Game.releaseLevel();
                            Resources.freeImages();
                            Resources.loadImages();
                            Sound.play((byte) 0);
                            // The doubling mirrors the halving that hideNotify applies when a
                            // running game is interrupted.
                            Sound.setVolume(Sound.getVolume() << 1);
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                }
                // Item 0 or back returns to state 2; item 1 sets exitRequested, which ends the
                // loop before its next pass.
                case 17: {
                    if (!Input.isDownKeyDown()) {
                        downHeld = false;
                    } else if (!downHeld) {
                        scrollDown();
                        downHeld = true;
                    }
                    if (!Input.isUpKeyDown()) {
                        upHeld = false;
                    } else if (!upHeld) {
                        scrollUp();
                        upHeld = true;
                    }
                    handleListTouch();
                    Game.updateSoftkeyTouch();
                    selectFromPointer();
                    boolean confirmPressed = false;
                    if (!Input.isFireKeyDown()) {
                        confirmHeld = false;
                    } else if (!confirmHeld) {
                        confirmPressed = true;
                        confirmHeld = true;
                    }
                    if (confirmPressed || consumeSelectionTap() || rightSoftEdge || Game.rightSoftkeyTouched) {
                        switch (selectedAbsoluteIndex()) {
                        case 0:
                            changeState((byte) 2, 1);
                            break;
                        case 1:
                            exitRequested = true;
                            break;
                        default:
                            break;
                        }
                    }
                    if (backEdge) {
                        changeState((byte) 2, 1);
                    }
                    break;
                }
                default:
                    break;
                }
                // Soft key icons shown for the current state
                switch (gameState) {
                case 0:
                case 8:
                case 15:
                    bottomIconId = 0;
                    topIconId = 0;
                    break;
                case 2:
                    topIconId = 4;
                    bottomIconId = (byte) 1;
                    break;
                case 3:
                case 6:
                case 9:
                case 12:
                    topIconId = 2;
                    bottomIconId = (byte) 1;
                    break;
                case 4:
                case 5:
                    topIconId = 2;
                    bottomIconId = 0;
                    break;
                // In the running game the icons change once Game.gameOver is set: the left icon
                // disappears and the right one becomes icon 3.
                case 7:
                    if (!Game.gameOver) {
                        topIconId = 5;
                        bottomIconId = 6;
                        break;
                    }
                    topIconId = 0;
                    bottomIconId = 3;
                    break;
                case 10:
                    if (subState == 3) {
                        topIconId = 2;
                        bottomIconId = (byte) 1;
                        break;
                    }
                    topIconId = 0;
                    bottomIconId = (byte) 1;
                    break;
                case 11:
                case 13:
                case 14:
                case 17:
                    topIconId = 0;
                    bottomIconId = (byte) 1;
                    break;
                // Result screen: the right icon is 3 after a result of 0 outside replay, and 2 in
                // every other case.
                case 16:
                    if (Game.result == 0 && !Game.replayMode) {
                        topIconId = 4;
                        bottomIconId = 3;
                        break;
                    }
                    topIconId = 4;
                    bottomIconId = 2;
                    break;
                default:
                    break;
                }
                // Per-state updates that run whether or not input arrived; timed states advance
                // here.
                switch (gameState) {
                // Splash: changeState with 1000 ms needs two calls, so one splash frame is
                // painted. On the second pass it sleeps 1 s and switches to state 10 when no
                // language is stored (-1), otherwise to state 11, with subState set as the return
                // target.
                case 0:
                    if (Resources.language == -1) {
                        subState = (byte) 11;
                        changeState((byte) 10, 1000);
                    } else {
                        subState = (byte) 2;
                        changeState((byte) 11, 1000);
                    }
                    Resources.loadData(0);
                    // Soft key icon layout: each icon centre sits one maximum icon width in from
                    // its side and half a maximum icon height up from the bottom. With a 12x10
                    // maximum: imageWidth 24 and imageHeight 20, so iconX 12, iconX2 116, iconY
                    // 118.
                    if (!layoutDone) {
                        if (Resources.gameLeftIcon != null && Resources.gameRightIcon != null) {
                            int imageWidth = Resources.gameLeftIcon.getWidth() > Resources.gameRightIcon
                                    .getWidth() ? Resources.gameLeftIcon.getWidth() << 1
                                    : Resources.gameRightIcon.getWidth() << 1;
                            int imageHeight = Resources.gameLeftIcon.getHeight() > Resources.gameRightIcon
                                    .getHeight() ? Resources.gameLeftIcon.getHeight() << 1
                                    : Resources.gameRightIcon.getHeight() << 1;
                            iconY = 128 - (imageHeight >> 1);
                            iconX = imageWidth >> 1;
                            iconX2 = 128 - (imageWidth >> 1);
                            layoutDone = true;
                            // break leaves the switch, so the console message below prints only
                            // while an icon image is still missing.
                            break;
                        }
                        System.out
                                .println("Los iconos no est\u00e1n cargados");
                    }
                    break;
                case 7:
                    Game.updateGame();
                    break;
                case 8:
                    Game.updateTransition();
                    break;
                case 9:
                    Game.updatePause();
                    break;
                // Loading screen: it animates for at least 4 s, then calls Game.startLoading once
                // and Game.loadStep every frame until Game.isLoaded(). It then enters state 7
                // directly, so the changeState delay, image reload and list reset are skipped.
                case 15: {
                    Game.updateLoading();
                    // Reserves room for three trailing dots, treating bigFont.getWidth() as a
                    // per-character width: a 7-character text with width 6 gives (7 + 3) * 6 = 60.
                    if (textWidth == 0) {
                        textWidth = (Resources.texts[25].length() + 3) * Resources.bigFont
                                .getWidth();
                    }
                    long currentTime = System.currentTimeMillis();
                    // The ground offset cycles every 10 s in fixed point: for a 128-pixel image at
                    // 2500 ms elapsed, 128 * 2500 / 10000 = 32.
                    if (Resources.groundImage != null) {
                        bannerX = FixedMath.fromFixed((int) (FixedMath.toFixed(Resources.groundImage.getWidth())
                                * ((currentTime - Game.stateStartTime) % 10000L) / 10000L));
                    } else {
                        bannerX = 0;
                    }
                    // One more dot every 500 ms, cycling through 0-3: at 1700 ms elapsed, 1700 /
                    // 500 = 3 and 3 % 4 = 3 dots.
                    int dotCount = (int) ((currentTime - Game.stateStartTime) / 500L % 4L);
                    loadingDots = "";
                    for (int dotIdx = 0; dotIdx < dotCount; dotIdx++) {
                        loadingDots = new StringBuffer().append(loadingDots)
                                .append(".").toString();
                    }
                    // Prepared here and drawn in paint from the fixed x 64 - textWidth / 2, so the
                    // growing dots do not shift the text.
                    TextRenderer.prepare(
                            new StringBuffer().append(Resources.texts[25])
                                    .append(loadingDots).toString(),
                            Resources.bigFont, textWidth, Resources.bigFont.getHeight());
                    // loadStarted makes startLoading run once per visit; the screen that opens
                    // state 15 clears it and sets stateStartTime.
                    if (currentTime - Game.stateStartTime > 4000L) {
                        if (!loadStarted) {
                            Game.startLoading();
                            loadStarted = true;
                        }
                        Game.loadStep();
                        if (Game.isLoaded()) {
                            // Set directly, so the game starts without a changeState delay, image
                            // reload or list reset.
                            gameState = 7;
                            Sound.play((byte) 2);
                            Resources.freeImages();
                            Game.start(Game.loadedLevel());
                        }
                    }
                    break;
                }
                // Result screen. After 4 s the soft keys act, the same gate paint uses for the
                // icons. A Game.result of 0 saves slot 2 on every path and, outside replay, adds
                // one to unlockedLevels. A result of 0 at exactly 9 unlocked outside replay moves
                // straight to state 2 without waiting for a key.
                case 16: {
                    Game.updateSoftkeyTouch();
                    // A false value skips Game.loadStep this frame; only the branches taken after
                    // a result of 0 clear it.
                    boolean runLoadStep = true;
                    long currentTime = System.currentTimeMillis();
                    if (Resources.groundImage != null) {
                        bannerX = FixedMath.fromFixed((int) (FixedMath.toFixed(Resources.groundImage.getWidth())
                                * ((currentTime - Game.stateStartTime) % 10000L) / 10000L));
                    } else {
                        bannerX = 0;
                    }
                    if (currentTime - Game.stateStartTime > 4000L) {
                        // With result 0 at exactly 9 unlocked outside replay the count becomes 10
                        // and is saved at once, so later visits to state 6 show its more-than-9
                        // form.
                        if (Game.result == 0 && Game.unlockedLevels == 9 && !Game.replayMode) {
                            Game.unlockedLevels++;
                            Game.stateStartTime = currentTime;
                            loadStarted = false;
                            runLoadStep = false;
                            Storage.save(2);
                            changeState((byte) 2, 1);
                            Sound.play((byte) 0);
                        } else if (Game.replayMode) {
                            // Replay: the right soft key reloads the same selectedLevel through
                            // state 15, and the left one returns to the level picker;
                            // unlockedLevels stays unchanged.
                            if (Game.rightSoftkeyTouched || rightSoftEdge) {
                                gameState = 15;
                                Game.stateStartTime = currentTime;
                                loadStarted = false;
                                if (Game.result == 0) {
                                    runLoadStep = false;
                                    Storage.save(2);
                                }
                            } else if (Game.leftSoftkeyTouched || leftSoftEdge) {
                                changeState((byte) 12, 1);
                                Sound.play((byte) 0);
                                Game.stateStartTime = currentTime;
                                if (Game.result == 0) {
                                    runLoadStep = false;
                                    Storage.save(2);
                                }
                            }
                        } else if (Game.rightSoftkeyTouched || rightSoftEdge) {
                            // Normal play: the right soft key loads through state 15 and the left
                            // one opens state 6; with result 0 both save and add one to
                            // unlockedLevels.
                            Game.stateStartTime = currentTime;
                            gameState = 15;
                            loadStarted = false;
                            if (Game.result == 0) {
                                runLoadStep = false;
                                Game.unlockedLevels++;
                                Storage.save(2);
                            }
                        } else if (Game.leftSoftkeyTouched || leftSoftEdge) {
                            Game.stateStartTime = currentTime;
                            if (Game.result == 0) {
                                runLoadStep = false;
                                Game.unlockedLevels++;
                                Storage.save(2);
                            }
                            changeState((byte) 6, 1);
                            Sound.play((byte) 0);
                        }
                    }
                    if (runLoadStep) {
                        Game.loadStep();
                    }
                    break;
                }
                default:
                    break;
                }
                // repaint plus serviceRepaints paints synchronously, so paint sees the state
                // exactly as this pass left it before the next update runs.
                repaint();
                serviceRepaints();
                // Sound.update is polled only when the MIDlet flag asks this loop to drive the
                // music.
                if (ThiefRunnerMidlet.playMusicMyself) {
                    Sound.update();
                }
                // Input.endFrame is called once per pass, after all of this frame's input reads;
                // throttleFrame then waits or records lag, and System.gc runs every frame.
                Input.endFrame();
                throttleFrame();
                System.gc();
            } catch (Exception err) {
                // A failing frame is printed and skipped, and the loop keeps running.
                err.printStackTrace();
            }
        }
        // Shutdown order: sound, images and other resources, the level and the game, then both
        // Storage slots (2 before 1), input, and finally notifyDestroyed through the MIDlet's
        // static reference.
        Sound.close();
        Resources.freeImages();
        Resources.freeAll();
        Game.releaseLevel();
        Game.release();
        Storage.save(2);
        Storage.save(1);
        Input.release();
        System.gc();
        ThiefRunnerMidlet.ms_vMIDlet.notifyDestroyed();
    }

    /**
     * Puts the cursor on the first item with the window at the top. changeState calls it on every
     * switch, and it is public for other classes.
     */
    public static void resetScroll() {
        selectedRow = 0;
        scrollBase = 0;
    }

    /**
     * Index of the selected item in the whole list; scrollBase 2 with selectedRow 1 gives item 3.
     */
    private static byte selectedAbsoluteIndex() {
        return (byte) (scrollBase + selectedRow);
    }

    /**
     * Moves the selection up one item. On the top row it scrolls the window if it can; otherwise
     * it moves the row, and the flags follow the new scrollBase. With 4 items and 2 visible,
     * scrollBase 1 and row 0 becomes scrollBase 0 with canScrollUp false and canScrollDown true.
     * On item 0 nothing changes.
     */
    private static void scrollUp() {
        if (selectedRow == 0 && scrollBase > 0) {
            scrollBase--;
        }
        canScrollUp = scrollBase > 0;
        canScrollDown = scrollBase + visibleRowCount < itemCount;
        if (selectedRow > 0) {
            selectedRow--;
        }
    }

    /**
     * Mirror of scrollUp: on the last visible row it advances scrollBase while scrollBase +
     * visibleRowCount < itemCount, and otherwise it moves the row. With 4 items and 2 visible,
     * scrollBase 0 and row 1 becomes scrollBase 1 with canScrollUp true. On the last item nothing
     * changes.
     */
    private static void scrollDown() {
        if (selectedRow == visibleRowCount - 1
                && scrollBase + visibleRowCount < itemCount) {
            scrollBase++;
        }
        canScrollUp = scrollBase > 0;
        canScrollDown = scrollBase + visibleRowCount < itemCount;
        if (selectedRow < visibleRowCount - 1) {
            selectedRow++;
        }
    }

    /**
     * Turns pointer presses on the scroll arrows into one scroll step. The hit column is 64 ±
     * cursorWidth. The top area runs from half an arrow above listTopY to one arrow plus a gap
     * below it, and the bottom area mirrors it at the list's end. Forcing selectedRow to the edge
     * row first makes the scroll move the window, and clearPointer stops the same press from also
     * selecting a row.
     */
    private static void handleListTouch() {
        Input.getPressedPointer(pointerPos);
        // listTopY stays -1 until a list has been painted after a switch, so taps are ignored
        // until a layout exists.
        if (listTopY != -1
                && pointerPos[0] > 64 - cursorWidth
                && pointerPos[0] < 64 + cursorWidth) {
            if (canScrollUp
                    && pointerPos[1] > listTopY
                            - (cursorHeight >> 1)
                    && pointerPos[1] < listTopY
                    + cursorHeight + rowGap) {
                selectedRow = 0;
                scrollUp();
                Input.clearPointer();
            }
            if (canScrollDown
                    && pointerPos[1] > listTopY
                    + listHeight
                    - cursorHeight - rowGap
                    && pointerPos[1] < listTopY
                    + listHeight
                    + (cursorHeight >> 1)) {
                selectedRow = (byte) (visibleRowCount - 1);
                scrollDown();
                Input.clearPointer();
            }
        }
    }

    /**
     * Moves the cursor to the row under the pointer, preferring a drag position and falling back
     * to a held pointer. The point must lie in the button's column and no lower than 16 pixels
     * above the bottom. With listStartY 57, rowHeight 16, rowGap 2 and y 80: (80 - 57) / 18 = 1,
     * so row 1. The result is clamped to 0..visibleRowCount - 1.
     */
    private static void selectFromPointer() {
        // A soft key touch owns the pointer this frame, so the list cursor is left alone.
        if (Game.leftSoftkeyTouched || Game.rightSoftkeyTouched) {
            return;
        }
        Input.getDraggedPointer(pointerPos);
        if (listTopY != -1
                && pointerPos[1] <= 128 - 16
                && pointerPos[0] > 64
                - (Resources.buttonImage.getWidth() >> 1)
                && pointerPos[0] < 64
                + (Resources.buttonImage.getWidth() >> 1)) {
            int listStartY = !canScrollDown
                    && !canScrollUp ? listTopY : listTopY
                    + cursorHeight + rowGap;
            int hoveredRow = (pointerPos[1] - listStartY)
                    / (rowHeight + rowGap);
            selectedRow = hoveredRow < 0 ? 0
                    : (hoveredRow >= visibleRowCount ? (byte) (visibleRowCount - 1)
                    : (byte) hoveredRow);
            // A drag position wins; the held pointer is read only when no drag fell in the list
            // area.
            return;
        }
        Input.getHeldPointer(pointerPos);
        if (listTopY != -1
                && pointerPos[1] <= 128 - 16
                && pointerPos[0] > 64
                - (Resources.buttonImage.getWidth() >> 1)
                && pointerPos[0] < 64
                + (Resources.buttonImage.getWidth() >> 1)) {
            int listStartY = !canScrollDown
                    && !canScrollUp ? listTopY : listTopY
                    + cursorHeight + rowGap;
            int hoveredRow = (pointerPos[1] - listStartY)
                    / (rowHeight + rowGap);
            selectedRow = hoveredRow < 0 ? 0
                    : (hoveredRow >= visibleRowCount ? (byte) (visibleRowCount - 1)
                    : (byte) hoveredRow);
        }
    }

    /**
     * Returns true when a pointer release lands on the row already selected; selectFromPointer has
     * by then moved the cursor under the finger, so lifting it activates that row. The release is
     * used up by writing -1 into pointerPos. Here a point above listStartY gives -1 rather than 0:
     * for y 50 with listStartY 57 and pitch 18, (50 - 57) / 18 truncates to 0 and the correction
     * makes -1, which matches no row.
     */
    private static boolean consumeSelectionTap() {
        if (Game.leftSoftkeyTouched || Game.rightSoftkeyTouched) {
            return false;
        }
        Input.getReleasedPointer(pointerPos);
        if (listTopY != -1
                && pointerPos[1] <= 128 - 16
                && pointerPos[0] > 64
                - (Resources.buttonImage.getWidth() >> 1)
                && pointerPos[0] < 64
                + (Resources.buttonImage.getWidth() >> 1)
                && !Game.leftSoftkeyTouched && !Game.rightSoftkeyTouched) {
            int listStartY = !canScrollDown
                    && !canScrollUp ? listTopY : listTopY
                    + cursorHeight + rowGap;
            int hoveredRow = (pointerPos[1] - listStartY)
                    / (rowHeight + rowGap)
                    - (pointerPos[1] - listStartY < 0 ? 1 : 0);
            pointerPos[1] = -1;
            pointerPos[0] = -1;
            return hoveredRow == selectedRow;
        }
        return false;
    }

    /**
     * Reads Input.getPointerPosition((byte) 1, 0) and tests it against four bands bounded by
     * Game's zone values, each widened by Game.zoneMargin. A band's flag pulses true on the frame
     * the value enters it, and its latch keeps it from pulsing again until the value leaves. All
     * four pulses are cleared first, so each lasts a single frame.
     */
    private static void updateTapZones() {
        int screenLimit = Input.getPointerPosition((byte) 1, 0);
        tapDown = false;
        tapEdge = false;
        tapMiddle = false;
        tapUp = false;
        // Bands overlap by zoneMargin on each side, so one value can pulse two neighbouring flags
        // on the same frame.
        if (screenLimit > Game.zoneMargin && screenLimit < Game.secondZoneX + Game.zoneMargin) {
            if (!zoneUpHeld) {
                tapUp = true;
                zoneUpHeld = true;
            }
        } else {
            zoneUpHeld = false;
        }
        if (screenLimit > Game.thirdZoneX - Game.zoneMargin && screenLimit < Game.lastZoneX + Game.zoneMargin) {
            if (!zoneLowerHeld) {
                tapDown = true;
                zoneLowerHeld = true;
            }
        } else {
            zoneLowerHeld = false;
        }
        if (screenLimit > Game.secondZoneX - Game.zoneMargin && screenLimit < Game.thirdZoneX + Game.zoneMargin) {
            if (!zoneMiddleHeld) {
                tapMiddle = true;
                zoneMiddleHeld = true;
            }
        } else {
            zoneMiddleHeld = false;
        }
        // && binds tighter than ||, so the edge band is the range above 0 and below firstZoneX +
        // margin, or anything above lastZoneX - margin.
        if (screenLimit > 0 && screenLimit < Game.firstZoneX + Game.zoneMargin
                || screenLimit > Game.lastZoneX - Game.zoneMargin) {
            if (!zoneEdgeHeld) {
                tapEdge = true;
                zoneEdgeHeld = true;
            }
        } else {
            zoneEdgeHeld = false;
        }
    }

    /**
     * Blinks the scroll arrows, visible 250 ms out of every 500, frame 0 at the top of the list
     * and frame 1 at its bottom, each only while that direction can scroll. The base 53 +
     * (listAreaHeight - listHeight) / 2 centres the list in the 59-pixel area from y 53, which
     * agrees with listTopY = 82 - listHeight / 2; for listHeight 50 both give 57.
     */
    private static void drawScrollArrows(Graphics graphics) {
        if (canScrollUp && System.currentTimeMillis() % 500L < 250L) {
            Resources.scrollArrowSprite.setFrame(0);
            Resources.scrollArrowSprite.setPosition(64 - (cursorWidth >> 1), 53
                    + (listAreaHeight - listHeight >> 1));
            Resources.scrollArrowSprite.paint(graphics);
        }
        if (canScrollDown && System.currentTimeMillis() % 500L < 250L) {
            Resources.scrollArrowSprite.setFrame(1);
            Resources.scrollArrowSprite.setPosition(64 - (cursorWidth >> 1), 53
                    + (listAreaHeight - listHeight >> 1) + listHeight
                    - cursorHeight);
            Resources.scrollArrowSprite.paint(graphics);
        }
    }

    /**
     * Draws the current state into the 128x128 back buffer, overlays the soft key icons and copies
     * the buffer to the screen. Anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER in MIDP. List
     * screens share one pattern: set listTopY on the first paint after a switch, then draw
     * visibleRowCount buttons with the selected one blinking, and prepare and draw each label
     * centred on its row.
     */
    @Override
    public final void paint(Graphics screen) {
        Graphics graphics = backBuffer.getGraphics();
        switch (gameState) {
        case 0:
            // Images are reloaded on every splash frame, before the white background and the
            // centred splash image are drawn.
            Resources.loadImages();
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(Resources.splashImage, 64, 64, 3);
            break;
        case 2: {
            graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
            // -1 means a switch just happened; the list is centred on y 82, so listHeight 50 gives
            // 57.
            if (listTopY == -1) {
                listTopY = 82 - (listHeight >> 1);
            }
            // When arrows are shown, row 0 starts one arrow height plus a gap lower, leaving room
            // for the top arrow.
            int listStartY = !canScrollUp
                    && !canScrollDown ? listTopY : listTopY
                    + cursorHeight + rowGap;
            for (int row = 0; row < visibleRowCount; row++) {
                // The selected row uses the highlighted image for about half of each 239 ms
                // period, which makes it blink.
                if (row == selectedRow
                        && System.currentTimeMillis() % 239L > 119L) {
                    graphics.drawImage(Resources.buttonSelectedImage,
                            64 - (Resources.buttonSelectedImage.getWidth() >> 1),
                            listStartY + (rowHeight + rowGap) * row,
                            0);
                } else {
                    graphics.drawImage(Resources.buttonImage,
                            64 - (Resources.buttonImage.getWidth() >> 1),
                            listStartY + (rowHeight + rowGap) * row,
                            0);
                }
                // Labels follow absolute item indices, so they must match the activation switch
                // for this state in run().
                byte itemIdx = (byte) (scrollBase + row);
                switch (itemIdx) {
                case 0:
                    TextRenderer.prepare(Resources.texts[0], Resources.bigFont, 128, Resources.bigFont
                            .getHeight());
                    break;
                case 1:
                    TextRenderer.prepare(Resources.texts[1], Resources.bigFont, 128, Resources.bigFont
                            .getHeight());
                    break;
                case 2:
                    TextRenderer.prepare(Resources.texts[2], Resources.bigFont, 128, Resources.bigFont
                            .getHeight());
                    break;
                case 3:
                    TextRenderer.prepare(Resources.texts[3], Resources.bigFont, 128, Resources.bigFont
                            .getHeight());
                    break;
                case 4:
                    TextRenderer.prepare(Resources.texts[4], Resources.bigFont, 128, Resources.bigFont
                            .getHeight());
                    break;
                }
                // rowPadding centres the text vertically in the button, and alignment 1 centres it
                // on x 64.
                TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                        + rowPadding, (byte) 1);
            }
            drawScrollArrows(graphics);
            break;
        }
        case 3: {
            graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
            if (listTopY == -1) {
                listTopY = 82 - (listHeight >> 1);
            }
            int listStartY = !canScrollUp && !canScrollDown
                    ? listTopY : listTopY + cursorHeight + rowGap;
            for (int row = 0; row < visibleRowCount; row++) {
                if (row == selectedRow
                        && System.currentTimeMillis() % 239L > 119L) {
                    graphics.drawImage(Resources.buttonSelectedImage,
                            64 - (Resources.buttonSelectedImage.getWidth() >> 1),
                            listStartY + (rowHeight + rowGap) * row,
                            0);
                } else {
                    graphics.drawImage(Resources.buttonImage,
                            64 - (Resources.buttonImage.getWidth() >> 1),
                            listStartY + (rowHeight + rowGap) * row,
                            0);
                }
                byte itemIdx = (byte) (scrollBase + row);
                switch (itemIdx) {
                case 0:
                    TextRenderer.prepare(Resources.texts[9], Resources.bigFont, 128, Resources.bigFont.getHeight());
                    break;
                case 1:
                    TextRenderer.prepare(Resources.texts[10], Resources.bigFont, 128, Resources.bigFont.getHeight());
                    break;
                case 2:
                    TextRenderer.prepare(Resources.texts[8], Resources.bigFont, 128, Resources.bigFont.getHeight());
                    break;
                }
                TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                        + rowPadding, (byte) 1);
            }
            drawScrollArrows(graphics);
            // Heading at y 43, reusing texts[1], the label of the state 2 item that opens this
            // screen.
            TextRenderer.prepare(Resources.texts[1], Resources.bigFont, 128, Resources.bigFont
                    .getHeight());
            TextRenderer.draw(graphics, Resources.bigFont, 64, 43, (byte) 1);
            break;
        }
        case 4: {
            graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
            // Frame around the text area starting at y 43.
            drawFrame(graphics, 8, 43, 112, 77);
            TextRenderer.prepare(Resources.texts[2], Resources.bigFont, 128, Resources.bigFont
                    .getHeight());
            TextRenderer.draw(graphics, Resources.bigFont, 64, 43, (byte) 1);
            // The body text depends on whether touch input is enabled. It is wrapped to 104 pixels
            // wide and 44 tall, and scrollPos is clamped to what that text allows before drawing.
            TextRenderer.prepare(Resources.texts[Input.touchEnabled ? 34 : 12], Resources.smallFont, 104, 44);
            scrollPos = TextRenderer.clampScroll(scrollPos);
            TextRenderer.draw(graphics, Resources.smallFont, 64, 90 - (TextRenderer.textHeight >> 1), (byte) 1);
            // textY is the top of the drawn text. The blinking triangles sit 2 pixels above
            // it and 2 pixels below the text's bottom while more text lies in that direction.
            int textY = 90 - (TextRenderer.textHeight >> 1);
            if (!TextRenderer.isAtTop() && System.currentTimeMillis() % 500L < 250L) {
                graphics.setColor(207, 224, 224);
                graphics.fillTriangle(64 - 3, textY - 2, 64 + 3,
                        textY - 2, 64, textY - 2 - 2);
            }
            if (!TextRenderer.isAtBottom() && System.currentTimeMillis() % 500L < 250L) {
                graphics.setColor(207, 224, 224);
                graphics.fillTriangle(64 - 3, textY + TextRenderer.textHeight + 2,
                        64 + 3, textY + TextRenderer.textHeight + 2, 64,
                        textY + TextRenderer.textHeight + 2 + 2);
            }
            break;
        }
        case 5:
            graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
            drawFrame(graphics, 8, 43, 112, 77);
            TextRenderer.prepare(Resources.texts[3], Resources.bigFont, 128, Resources.bigFont
                    .getHeight());
            TextRenderer.draw(graphics, Resources.bigFont, 64, 43, (byte) 1);
            // Four lines centred on y 74, 85, 95 and 106; the last one is given three small-font
            // lines of height.
            TextRenderer.prepare(Resources.texts[13], Resources.smallFont, 128, Resources.smallFont
                    .getHeight());
            TextRenderer.draw(graphics, Resources.smallFont, 64, 74 - (Resources.smallFont.getHeight() >> 1),
                    (byte) 1);
            TextRenderer.prepare(Resources.texts[14], Resources.smallFont, 128, Resources.smallFont
                    .getHeight());
            TextRenderer.draw(graphics, Resources.smallFont, 64, 85 - (Resources.smallFont.getHeight() >> 1),
                    (byte) 1);
            TextRenderer.prepare(Resources.texts[15], Resources.smallFont, 128, Resources.smallFont
                    .getHeight());
            TextRenderer.draw(graphics, Resources.smallFont, 64, 95 - (Resources.smallFont.getHeight() >> 1),
                    (byte) 1);
            TextRenderer.prepare(Resources.texts[16], Resources.smallFont, 128, Resources.smallFont
                    .getHeight() * 3);
            TextRenderer.draw(graphics, Resources.smallFont, 64, 106 - (Resources.smallFont.getHeight() >> 1),
                    (byte) 1);
            break;
        case 6: {
            graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
            if (listTopY == -1) {
                listTopY = 82 - (listHeight >> 1);
            }
            int listStartY = !canScrollUp && !canScrollDown
                    ? listTopY : listTopY + cursorHeight + rowGap;
            for (int row = 0; row < visibleRowCount; row++) {
                if (row == selectedRow
                        && System.currentTimeMillis() % 239L > 119L) {
                    graphics.drawImage(Resources.buttonSelectedImage,
                            64 - (Resources.buttonSelectedImage.getWidth() >> 1),
                            listStartY + (rowHeight + rowGap) * row,
                            0);
                } else {
                    graphics.drawImage(Resources.buttonImage,
                            64 - (Resources.buttonImage.getWidth() >> 1),
                            listStartY + (rowHeight + rowGap) * row,
                            0);
                }
                byte itemIdx = (byte) (scrollBase + row);
                // Labels follow the same three unlockedLevels ranges as the activation in run()
                // and the item counts in changeState.
                if (Game.unlockedLevels > 9) {
                    switch (itemIdx) {
                    case 0:
                        TextRenderer.prepare(Resources.texts[6], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    case 1:
                        TextRenderer.prepare(Resources.texts[7], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    case 2:
                        TextRenderer.prepare(Resources.texts[8], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    }
                } else if (Game.unlockedLevels > 1) {
                    switch (itemIdx) {
                    case 0:
                        TextRenderer.prepare(Resources.texts[5], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    case 1:
                        TextRenderer.prepare(Resources.texts[6], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    case 2:
                        TextRenderer.prepare(Resources.texts[7], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    case 3:
                        TextRenderer.prepare(Resources.texts[8], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    }
                } else {
                    switch (itemIdx) {
                    case 0:
                        TextRenderer.prepare(Resources.texts[6], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    case 1:
                        TextRenderer.prepare(Resources.texts[8], Resources.bigFont, 128, Resources.bigFont
                                .getHeight());
                        break;
                    }
                }
                TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                        + rowPadding, (byte) 1);
            }
            drawScrollArrows(graphics);
            break;
        }
        // The game and state 8 are drawn by Game.
        case 7:
        case 8:
            Game.drawGame(graphics);
            break;
        case 9: {
            graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
            if (listTopY == -1) {
                listTopY = 82 - (listHeight >> 1);
            }
            int listStartY = !canScrollUp && !canScrollDown
                    ? listTopY : listTopY + cursorHeight + rowGap;
            for (int row = 0; row < visibleRowCount; row++) {
                if (row == selectedRow
                        && System.currentTimeMillis() % 239L > 119L) {
                    graphics.drawImage(Resources.buttonSelectedImage,
                            64 - (Resources.buttonSelectedImage.getWidth() >> 1),
                            listStartY + (rowHeight + rowGap) * row,
                            0);
                } else {
                    graphics.drawImage(Resources.buttonImage,
                            64 - (Resources.buttonImage.getWidth() >> 1),
                            listStartY + (rowHeight + rowGap) * row,
                            0);
                }
                byte itemIdx = (byte) (scrollBase + row);
                switch (itemIdx) {
                case 0:
                    TextRenderer.prepare(Resources.texts[5], Resources.bigFont, 128, Resources.bigFont
                            .getHeight());
                    break;
                case 1:
                    TextRenderer.prepare(Resources.texts[17], Resources.bigFont, 128, Resources.bigFont
                            .getHeight());
                    break;
                case 2:
                    TextRenderer.prepare(Resources.texts[9], Resources.bigFont, 128, Resources.bigFont
                            .getHeight());
                    break;
                }
                TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                        + rowPadding, (byte) 1);
            }
            drawScrollArrows(graphics);
            break;
        }
        case 10:
            drawLanguageMenu(graphics);
            break;
        case 11:
            drawSoundMenu(graphics);
            break;
        case 12:
            drawMissionMenu(graphics);
            break;
        case 13:
            drawNewGameWarning(graphics);
            break;
        case 14:
            drawLoseProgressWarning(graphics);
            break;
        case 15:
            // Black screen with the wrapping ground strip at the bottom, then the loading text
            // prepared in run() and Game's overlay.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 128, 128);
            if (Resources.groundImage != null) {
                graphics.drawImage(Resources.groundImage, bannerX,
                        128 - Resources.groundImage.getHeight(), 0);
                graphics.drawImage(Resources.groundImage, bannerX
                        - Resources.groundImage.getWidth(), 128
                        - Resources.groundImage.getHeight(), 0);
            }
            // x is fixed at 64 - textWidth / 2, so the space reserved for text plus three dots is
            // centred and the dots extend to the right.
            TextRenderer.draw(graphics, Resources.bigFont, 64 - (textWidth >> 1), 64
                    - (Resources.bigFont.getHeight() >> 1), (byte) 0);
            Game.drawOverlay(graphics);
            break;
        case 16:
            // Heading texts[19] at y 21, then one of two lines at y 42 depending on whether
            // Game.result is 0, then a message chosen by Game.result 0-3.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 128, 128);
            TextRenderer.prepare(Resources.texts[19], Resources.bigFont, 128, Resources.bigFont
                    .getHeight());
            TextRenderer.draw(graphics, Resources.bigFont, 64, 21, (byte) 1);
            if (Game.result == 0) {
                TextRenderer.prepare(Resources.texts[26], Resources.bigFont, 128, Resources.bigFont
                        .getHeight());
            } else {
                TextRenderer.prepare(Resources.texts[27], Resources.bigFont, 128, Resources.bigFont
                        .getHeight());
            }
            TextRenderer.draw(graphics, Resources.bigFont, 64, 42, (byte) 1);
            switch (Game.result) {
            case 0:
                TextRenderer.prepare(Resources.texts[31], Resources.smallFont, 112, Resources.bigFont.getHeight() << 3);
                break;
            case 1:
                TextRenderer.prepare(Resources.texts[28], Resources.smallFont, 112, Resources.bigFont.getHeight() << 3);
                break;
            case 2:
                TextRenderer.prepare(Resources.texts[29], Resources.smallFont, 112, Resources.bigFont.getHeight() << 3);
                break;
            case 3:
                TextRenderer.prepare(Resources.texts[30], Resources.smallFont, 112, Resources.bigFont.getHeight() << 3);
                break;
            }
            // For result 0 the message starts at x 8 and Game.score is drawn right-aligned at x
            // 120 on the same y; other results centre the message.
            if (Game.result == 0) {
                TextRenderer.draw(graphics, Resources.smallFont, 8, 84, (byte) 0);
                TextRenderer.prepare(new StringBuffer().append("").append(Game.score)
                        .toString(), Resources.smallFont, 112, Resources.bigFont.getHeight() << 2);
                TextRenderer.draw(graphics, Resources.smallFont, 120, 84, (byte) 2);
            } else {
                TextRenderer.draw(graphics, Resources.smallFont, 64, 84, (byte) 1);
            }
            if (Resources.groundImage != null) {
                graphics.drawImage(Resources.groundImage, bannerX,
                        128 - Resources.groundImage.getHeight(), 0);
                graphics.drawImage(Resources.groundImage, bannerX
                        - Resources.groundImage.getWidth(), 128
                        - Resources.groundImage.getHeight(), 0);
            }
            Game.drawOverlay(graphics);
            break;
        case 17:
            drawExitConfirmation(graphics);
            break;
        default:
        }
        // Icons show while the loading timer has not started or Game allows them. On the result
        // screen they appear only after its 4 s wait, matching when run() accepts that screen's
        // soft keys.
        if ((!loadStarted || Game.softkeysVisible())
                && (gameState != 16 || gameState == 16 && System
                        .currentTimeMillis() - Game.stateStartTime > 4000L)) {
            if (topIconId != 0) {
                graphics.drawImage(getStateIcon(topIconId), iconX
                        - (getStateIcon(topIconId).getWidth() >> 1),
                        iconY
                                - (getStateIcon(topIconId).getHeight() >> 1),
                        0);
            }
            if (bottomIconId != 0) {
                // Offsets stay 0 except during the alarm shake; nextInt() % n gives values from
                // -(n-1) to n-1, so the icon jitters by up to a quarter of its size each frame.
                int bottomIconOffsetX = 0;
                int bottomIconOffsetY = 0;
                // The right icon shakes during the alarm in the running game
                if (gameState == 7 && !Game.gameOver && Game.alarm
                        && System.currentTimeMillis() % 2000L > 1000L) {
                    bottomIconOffsetX = Game.random.nextInt()
                            % (getStateIcon(bottomIconId)
                            .getHeight() >> 2);
                    bottomIconOffsetY = Game.random.nextInt()
                            % (getStateIcon(bottomIconId)
                            .getWidth() >> 2);
                }
                graphics.drawImage(getStateIcon(bottomIconId), iconX2
                        - (getStateIcon(bottomIconId).getWidth() >> 1)
                        + bottomIconOffsetX, iconY
                        - (getStateIcon(bottomIconId).getHeight() >> 1)
                        + bottomIconOffsetY, 0);
            }
        }
        // The 128x128 buffer is rotated when the screen is not 128 wide
        if (getWidth() != 128) {
            screen.drawRegion(backBuffer, 0, 0, 128, 128,
                    6, 0, 0, 0);
        } else {
            screen.drawRegion(backBuffer, 0, 0, 128, 128,
                    0, 0, 0, 0);
        }
    }

    /**
     * Only prepares text for the two-item lists drawn by drawSoundMenu, drawExitConfirmation,
     * drawNewGameWarning and drawLoseProgressWarning: index 0 gets texts[20] and index 1 gets
     * texts[21]. Other indices prepare nothing.
     */
    private static void setAnswerText(int index) {
        switch (index) {
        case 0:
            TextRenderer.prepare(Resources.texts[20], Resources.bigFont, 128, Resources.bigFont
                    .getHeight());
            return;
        case 1:
            TextRenderer.prepare(Resources.texts[21], Resources.bigFont, 128, Resources.bigFont
                    .getHeight());
            break;
        default:
            break;
        }
    }

    /**
     * State 11 list with the shared row layout, labels from setAnswerText and heading texts[23] at
     * y 43.
     */
    private static void drawSoundMenu(Graphics graphics) {
        graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
        if (listTopY == -1) {
            listTopY = 82 - (listHeight >> 1);
        }
        int listStartY = !canScrollUp && !canScrollDown
                ? listTopY : listTopY + cursorHeight + rowGap;
        for (int row = 0; row < visibleRowCount; row++) {
            if (row == selectedRow
                    && System.currentTimeMillis() % 239L > 119L) {
                graphics.drawImage(Resources.buttonSelectedImage,
                        64 - (Resources.buttonSelectedImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            } else {
                graphics.drawImage(Resources.buttonImage,
                        64 - (Resources.buttonImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            }
            setAnswerText(scrollBase + row);
            TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                    + rowPadding, (byte) 1);
        }
        drawScrollArrows(graphics);
        TextRenderer.prepare(Resources.texts[23], Resources.bigFont, 128, Resources.bigFont
                .getHeight());
        TextRenderer.draw(graphics, Resources.bigFont, 64, 43, (byte) 1);
    }

    /**
     * State 17 list with labels from setAnswerText, centred on y 86 rather than 82, and heading
     * texts[33].
     */
    private static void drawExitConfirmation(Graphics graphics) {
        graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
        if (listTopY == -1) {
            listTopY = 86 - (listHeight >> 1);
        }
        int listStartY = !canScrollUp && !canScrollDown
                ? listTopY : listTopY + cursorHeight + rowGap;
        for (int row = 0; row < visibleRowCount; row++) {
            if (row == selectedRow
                    && System.currentTimeMillis() % 239L > 119L) {
                graphics.drawImage(Resources.buttonSelectedImage,
                        64 - (Resources.buttonSelectedImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            } else {
                graphics.drawImage(Resources.buttonImage,
                        64 - (Resources.buttonImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            }
            setAnswerText(scrollBase + row);
            TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                    + rowPadding, (byte) 1);
        }
        drawScrollArrows(graphics);
        TextRenderer.prepare(Resources.texts[33], Resources.bigFont, 128, Resources.bigFont
                .getHeight());
        TextRenderer.draw(graphics, Resources.bigFont, 64, 43, (byte) 1);
    }

    /**
     * State 13: framed body text with the list centred in the space below it. The body is prepared
     * first only to measure TextRenderer.textHeight for the frame; then the title is prepared and
     * drawn, and the body is prepared again, because each draw uses the latest prepare.
     */
    private static void drawNewGameWarning(Graphics graphics) {
        graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
        TextRenderer.prepare(Resources.texts[18], Resources.smallFont, 104, 128);
        drawFrame(graphics, 8, 43, 112, 10 + TextRenderer.textHeight + 2);
        TextRenderer.prepare(Resources.texts[32], Resources.bigFont, 128, Resources.bigFont
                .getHeight());
        TextRenderer.draw(graphics, Resources.bigFont, 64, 43, (byte) 1);
        TextRenderer.prepare(Resources.texts[18], Resources.smallFont, 104, 128);
        TextRenderer.draw(graphics, Resources.smallFont, 64, 53, (byte) 1);
        if (listTopY == -1) {
            // Centres the list in what remains below the text: textHeight 30 and listHeight 40
            // give 53 + 30 + 8 + (29 >> 1) - 20 = 85.
            listTopY = 53 + TextRenderer.textHeight + 8 + (75 - TextRenderer.textHeight - 16 >> 1)
                    - (listHeight >> 1);
        }
        int listStartY = !canScrollUp && !canScrollDown
                ? listTopY : listTopY + cursorHeight + rowGap;
        for (int row = 0; row < visibleRowCount; row++) {
            if (row == selectedRow
                    && System.currentTimeMillis() % 239L > 119L) {
                graphics.drawImage(Resources.buttonSelectedImage,
                        64 - (Resources.buttonSelectedImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            } else {
                graphics.drawImage(Resources.buttonImage,
                        64 - (Resources.buttonImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            }
            setAnswerText(scrollBase + row);
            TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                    + rowPadding, (byte) 1);
        }
        drawScrollArrows(graphics);
    }

    /**
     * State 14: same layout as drawNewGameWarning, with body texts[22] and the same heading
     * texts[32].
     */
    private static void drawLoseProgressWarning(Graphics graphics) {
        graphics.drawImage(
                Resources.backgroundImage, 0, 0, 20);
        TextRenderer.prepare(Resources.texts[22], Resources.smallFont, 104, 128);
        drawFrame(graphics, 8, 43, 112, 10 + TextRenderer.textHeight + 2);
        TextRenderer.prepare(Resources.texts[32], Resources.bigFont, 128, Resources.bigFont
                .getHeight());
        TextRenderer.draw(graphics, Resources.bigFont, 64, 43, (byte) 1);
        TextRenderer.prepare(Resources.texts[22], Resources.smallFont, 104, 128);
        TextRenderer.draw(graphics, Resources.smallFont, 64, 53, (byte) 1);
        if (listTopY == -1) {
            listTopY = 53 + TextRenderer.textHeight + 8 + (75 - TextRenderer.textHeight - 16 >> 1)
                    - (listHeight >> 1);
        }
        int listStartY = (!canScrollUp && !canScrollDown)
                ? listTopY : listTopY + cursorHeight + rowGap;
        for (int row = 0; row < visibleRowCount; row++) {
            if (row == selectedRow
                    && System.currentTimeMillis() % 239L > 119L) {
                graphics.drawImage(Resources.buttonSelectedImage,
                        64 - (Resources.buttonSelectedImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            } else {
                graphics.drawImage(Resources.buttonImage,
                        64 - (Resources.buttonImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            }
            setAnswerText(scrollBase + row);
            TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                    + rowPadding, (byte) 1);
        }
        drawScrollArrows(graphics);
    }

    /**
     * State 10: row 0 shows texts[35 + menuSelection], so menuSelection must stay within 0-2, and
     * row 1, present only in the two-item form, shows texts[8]. Side arrows sit on the first
     * visible row, inset by a sixteenth of the button width; frames 2 and 3 are used when item 0
     * is selected, and 0 and 1 otherwise.
     */
    private static void drawLanguageMenu(Graphics graphics) {
        graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
        if (listTopY == -1) {
            listTopY = 82 - (listHeight >> 1);
        }
        int listStartY = !canScrollUp && !canScrollDown
                ? listTopY : listTopY + cursorHeight + rowGap;
        for (int row = 0; row < visibleRowCount; row++) {
            if (row == selectedRow
                    && System.currentTimeMillis() % 239L > 119L) {
                graphics.drawImage(Resources.buttonSelectedImage,
                        64 - (Resources.buttonSelectedImage.getWidth() >> 1), listStartY
                                + (rowHeight + rowGap) * row, 0);
            } else {
                graphics.drawImage(Resources.buttonImage,
                        64 - (Resources.buttonImage.getWidth() >> 1),
                        (listStartY + (rowHeight + rowGap) * row),
                        0);
            }
            byte menuRowId = (byte) (scrollBase + row);
            switch (menuRowId) {
            case 0:
                TextRenderer.prepare(Resources.texts[35 + menuSelection], Resources.bigFont, 128,
                        Resources.bigFont.getHeight());
                break;
            case 1:
                TextRenderer.prepare(Resources.texts[8], Resources.bigFont, 128, Resources.bigFont
                        .getHeight());
                break;
            }
            TextRenderer.draw(graphics, Resources.bigFont, 64, listStartY + (row * (rowGap + rowHeight))
                    + rowPadding, (byte) 1);
        }
        drawScrollArrows(graphics);
        Resources.sideArrowSprite.setFrame(selectedAbsoluteIndex() == 0 ? 2 : 0);
        Resources.sideArrowSprite.setPosition(64 - (Resources.buttonSelectedImage.getWidth() >> 1)
                + (Resources.buttonSelectedImage.getWidth() >> 4), listStartY + (rowHeight >> 1)
                - (Resources.sideArrowSprite.getHeight() >> 1));
        Resources.sideArrowSprite.paint(graphics);
        Resources.sideArrowSprite.setFrame(selectedAbsoluteIndex() == 0 ? 3 : 1);
        // The right arrow reuses the y set for the left one, read back through getY().
        Resources.sideArrowSprite.setPosition(64 + (Resources.buttonSelectedImage.getWidth() >> 1)
                - (Resources.buttonSelectedImage.getWidth() >> 4) - Resources.sideArrowSprite.getWidth(),
                Resources.sideArrowSprite.getY());
        Resources.sideArrowSprite.paint(graphics);
        TextRenderer.prepare(Resources.texts[24], Resources.bigFont, 128, Resources.bigFont
                .getHeight());
        TextRenderer.draw(graphics, Resources.bigFont, 64, 43, (byte) 1);
    }

    /**
     * State 12: row 0 reads texts[19], a space and the level number, and row 1 reads texts[8].
     * Side arrows appear only when unlockedLevels > 2, that is, when at least two levels can be
     * cycled.
     */
    private static void drawMissionMenu(Graphics graphics) {
        graphics.drawImage(Resources.backgroundImage, 0, 0, 20);
        if (listTopY == -1) {
            listTopY = 82 - (listHeight >> 1);
        }
        int listStartY = !canScrollUp && !canScrollDown
                ? listTopY : listTopY + cursorHeight + rowGap;
        for (int row = 0; row < visibleRowCount; row++) {
            if (row == selectedRow
                    && System.currentTimeMillis() % 239L
                            > 119L) {
                graphics.drawImage(Resources.buttonSelectedImage,
                        64 - (Resources.buttonSelectedImage.getWidth() >> 1), (listStartY
                                + (rowHeight + rowGap) * row), 0);
            } else {
                graphics.drawImage(Resources.buttonImage,
                        64 - (Resources.buttonImage.getWidth() >> 1), (listStartY
                                + (rowHeight + rowGap) * row), 0);
            }
            byte menuRowId = (byte) (scrollBase + row);
            switch (menuRowId) {
            case 0:
                TextRenderer.prepare(new StringBuffer().append(Resources.texts[19]).append(" ")
                        .append(Game.selectedLevel).toString(), Resources.bigFont, 128,
                        Resources.bigFont.getHeight());
                break;
            case 1:
                TextRenderer.prepare(Resources.texts[8], Resources.bigFont, 128, Resources.bigFont
                        .getHeight());
                break;
            }
            TextRenderer.draw(graphics, Resources.bigFont, 64,
                    listStartY + (row * (rowGap + rowHeight))
                            + rowPadding, (byte) 1);
        }
        drawScrollArrows(graphics);
        if (Game.unlockedLevels > 2) {
            Resources.sideArrowSprite.setFrame(selectedAbsoluteIndex() == 0 ? 2 : 0);
            Resources.sideArrowSprite.setPosition(64 - (Resources.buttonSelectedImage.getWidth() >> 1)
                    + (Resources.buttonSelectedImage.getWidth() >> 4), listStartY + (rowHeight >> 1)
                    - (Resources.sideArrowSprite.getHeight() >> 1));
            Resources.sideArrowSprite.paint(graphics);
            Resources.sideArrowSprite.setFrame(selectedAbsoluteIndex() == 0 ? 3 : 1);
            Resources.sideArrowSprite.setPosition(64 + (Resources.buttonSelectedImage.getWidth() >> 1)
                    - (Resources.buttonSelectedImage.getWidth() >> 4) - Resources.sideArrowSprite.getWidth(),
                    Resources.sideArrowSprite.getY());
            Resources.sideArrowSprite.paint(graphics);
        }
    }

    /**
     * Maps icon ids 1-6 to loaded images. 0 and any other id give null, and paint draws only
     * non-zero ids.
     */
    private static Image getStateIcon(byte iconId) {
        switch (iconId) {
        case 1:
            return Resources.acceptIcon;
        case 2:
            return Resources.backIcon;
        case 3:
            return Resources.continueIcon;
        case 4:
            return Resources.exitIcon;
        case 5:
            return Resources.gameLeftIcon;
        case 6:
            return Resources.gameRightIcon;
        default:
            return null;
        }
    }

    /**
     * Switches to newState and rebuilds the list layout for it. The switch happens only once
     * stateTicks exceeds delay / 1000, so delays under 1000 switch on the first call and 1000
     * needs a second call. It then sleeps delay ms on the calling thread, reloads all images, and
     * resets cursor, scroll flags, pointer, soft key touches and icons. Set subState before
     * calling, because the item count for state 10 reads it.
     */
    public static void changeState(byte newState, int delay) {
        stateTicks++;
        if (stateTicks > delay / 1000) {
            try {
                Thread.sleep(delay);
            } catch (Exception ignored) {
            }
            gameState = newState;
            Resources.freeImages();
            Resources.loadImages();
            byte itemCountTmp;
            switch (gameState) {
            case 2:
                // Without touch input each of these lists has one item fewer.
                itemCountTmp = (byte) (5 - (!Input.touchEnabled ? 1 : 0));
                break;
            case 3:
                itemCountTmp = (byte) (3 - (!Input.touchEnabled ? 1 : 0));
                break;
            case 6:
                if (Game.unlockedLevels > 9) {
                    itemCountTmp = (byte) (3 - (!Input.touchEnabled ? 1 : 0));
                } else if (Game.unlockedLevels > 1) {
                    itemCountTmp = (byte) (4 - (!Input.touchEnabled ? 1 : 0));
                } else {
                    itemCountTmp = (byte) (2 - (!Input.touchEnabled ? 1 : 0));
                }
                break;
            case 9:
                itemCountTmp = 3;
                break;
            case 10:
                if (subState == 3) {
                    itemCountTmp = (byte) (2 - (!Input.touchEnabled ? 1 : 0));
                } else {
                    itemCountTmp = 1;
                }
                break;
            case 11:
                itemCountTmp = 2;
                break;
            case 12:
                itemCountTmp = (byte) (2 - (!Input.touchEnabled ? 1 : 0));
                break;
            case 13:
                itemCountTmp = 2;
                break;
            case 14:
                itemCountTmp = 2;
                break;
            case 17:
                itemCountTmp = 2;
                break;
            default:
                itemCountTmp = 0;
                break;
            }
            // Row metrics are measured once from the loaded images
            if (!layoutReady) {
                rowHeight = Resources.buttonImage.getHeight();
                // - binds tighter than >>, so rowPadding = (rowHeight - fontHeight) / 2; for
                // example (16 - 10) >> 1 = 3.
                rowPadding = rowHeight - Resources.bigFont
                        .getHeight() >> 1;
                // Half the button height with touch and an eighth without: a 16-pixel button gives
                // 8 or 2.
                rowGap = Resources.buttonImage.getHeight()
                        >> (Input.touchEnabled ? 1 : 3);
                cursorHeight = Resources.scrollArrowSprite.getHeight();
                cursorWidth = Resources.scrollArrowSprite.getWidth();
                listAreaHeight = 59;
                layoutReady = true;
            }
            // -1 makes the next list paint recompute listTopY from the new listHeight.
            listTopY = -1;
            selectedRow = 0;
            scrollBase = 0;
            itemCount = itemCountTmp;
            // For 4 items of 16 with gaps of 2: 4 * 16 + 3 * 2 = 70.
            listFullHeight = itemCountTmp * rowHeight
                    + (itemCount - 1) * rowGap;
            // When the full list exceeds 59 pixels, room is kept for two arrows and their gaps,
            // then as many rows as fit. With rowHeight 16, rowGap 2 and arrows 6 high: (59 - 16 -
            // (8 << 1)) / 18 + 1 = 27 / 18 + 1 = 2 rows.
            if (listAreaHeight < listFullHeight) {
                visibleRowCount = (byte) ((listAreaHeight - rowHeight - (rowGap + cursorHeight << 1))
                        / (rowHeight + rowGap) + 1);
            } else {
                visibleRowCount = itemCount;
            }
            if (visibleRowCount == itemCount) {
                listHeight = listFullHeight;
            } else {
                // Scrolling height is the rows, two arrows and one gap per row plus one; the
                // example above gives 2 * 16 + 12 + 2 * 3 = 50.
                listHeight = visibleRowCount * rowHeight
                        + (cursorHeight << 1) + rowGap
                        * (visibleRowCount + 1);
            }
            canScrollUp = false;
            // The window starts at the top, so only downward scrolling can be possible.
            canScrollDown = visibleRowCount != itemCount;
            resetScroll();
            Input.clearPointer();
            // Touch and icon state from the old screen are dropped so they cannot act on the new
            // one, and stateTicks restarts for the next delayed switch.
            Game.rightSoftkeyTouched = false;
            Game.leftSoftkeyTouched = false;
            bottomIconId = 0;
            topIconId = 0;
            stateTicks = 0;
        }
    }

    /**
     * Draws a tiled frame around a box fixed at x 8-120 and starting at y 43, frameHeight tall.
     * Fill tiles are clipped to the box; horizontal edge tiles go above and below it and vertical
     * edge tiles to its left and right. Four corner frames are then pushed outwards by one and a
     * half edge thicknesses. The clip is reset to the full buffer after each pass.
     */
    private static void drawFrame(Graphics g, int frameX, int frameY,
                                  int frameWidth, int frameHeight) {
        g.setClip(8, 43, 112, frameHeight);
        for (int fx = 8; fx <= 120; fx += Resources.frameFillImage.getWidth()) {
            for (int fy = 43; fy <= frameHeight + 43; fy += Resources.frameFillImage
                    .getHeight()) {
                g.drawImage(Resources.frameFillImage, fx, fy, 0);
            }
        }
        g.setClip(0, 0, 128, 128);
        // With the full clip just set, this keeps full height but cuts columns outside 8-120,
        // trimming edge tiles that overrun the right end.
        g.setClip(8, g.getClipY(), 112, g.getClipHeight());
        for (int fx = 8; fx <= 120; fx += Resources.frameHorizontalImage.getWidth()) {
            g.drawImage(Resources.frameHorizontalImage, fx, 43 - Resources.frameHorizontalImage.getHeight(), 0);
            g.drawImage(Resources.frameHorizontalImage, fx, frameHeight + 43, 0);
        }
        g.setClip(0, 0, 128, 128);
        g.setClip(g.getClipX(), 43, g.getClipWidth(), frameHeight);
        for (int fy = 43; fy <= frameHeight + 43; fy += Resources.frameVerticalImage
                .getHeight()) {
            g.drawImage(Resources.frameVerticalImage, 8 - Resources.frameVerticalImage.getWidth(), fy, 0);
            g.drawImage(Resources.frameVerticalImage, 120, fy, 0);
        }
        g.setClip(0, 0, 128, 128);
        // An edge 4 pixels thick gives 4 * 3 >> 1 = 6, moving each corner 6 pixels outwards.
        int cornerPadding = Resources.frameHorizontalImage.getHeight() * 3 >> 1;
        Resources.frameCornerSprite.setFrame(3);
        Resources.frameCornerSprite.setPosition(8 - cornerPadding, 43 - cornerPadding);
        Resources.frameCornerSprite.paint(g);
        Resources.frameCornerSprite.setFrame(2);
        Resources.frameCornerSprite.setPosition(120 - Resources.frameCornerSprite.getWidth()
                + cornerPadding, 43 - cornerPadding);
        Resources.frameCornerSprite.paint(g);
        Resources.frameCornerSprite.setFrame(1);
        Resources.frameCornerSprite.setPosition(8 - cornerPadding, frameHeight + 43
                - Resources.frameCornerSprite.getWidth() + cornerPadding);
        Resources.frameCornerSprite.paint(g);
        Resources.frameCornerSprite.setFrame(0);
        Resources.frameCornerSprite.setPosition(120 - Resources.frameCornerSprite.getWidth()
                + cornerPadding, frameHeight + 43 - Resources.frameCornerSprite.getWidth()
                + cornerPadding);
        Resources.frameCornerSprite.paint(g);
    }

    // Counts elapsed frame intervals (at most 5) and waits when none has passed
    private static void throttleFrame() {
        // If 130 ms have passed since nextFrameTime, 130 / 50 = 2, so frameLag is 2 and
        // nextFrameTime moves 100 ms. If fewer than 50 ms have passed, frameLag is 0, so the loop
        // yields until 50 ms are reached and counts one interval.
        frameStartTime = System.currentTimeMillis();
        frameLag = (int) ((frameStartTime - nextFrameTime) / frameIntervalMs);
        // After a stall longer than five intervals each frame reports 5, and the schedule moves
        // 250 ms per frame until it catches up.
        if (frameLag > 5) {
            frameLag = 5;
        }
        if (frameLag == 0) {
            frameLag = 1;
            while (System.currentTimeMillis() - nextFrameTime < frameIntervalMs) {
                Thread.yield();
            }
        }
        nextFrameTime += frameLag * frameIntervalMs;
    }

    /**
     * The platform key and pointer callbacks only record events in Input; run() polls them on its
     * own thread.
     */
    @Override
    protected final void keyPressed(int key) {
        Input.onKeyPressed(key);
    }

    @Override
    protected final void keyReleased(int key) {
        Input.onKeyReleased(key);
    }

    /**
     * Repeat events are ignored, because every action is edge-triggered by polling.
     */
    @Override
    protected final void keyRepeated(int key) {
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        Input.onPointerDragged(x, y);
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        Input.onPointerPressed(x, y);
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        Input.onPointerReleased(x, y);
    }

    /**
     * Sound resumes whenever the canvas becomes visible again.
     */
    @Override
    public final void showNotify() {
        Sound.resume();
    }

    /**
     * When the canvas is hidden, music stops. If a game is running and not over, the volume is
     * halved, Game.running is cleared and state 9 opens, whose first item resumes play; with delay
     * 1, changeState switches at once on the caller's thread.
     */
    @Override
    public final void hideNotify() {
        Sound.stopMusic(false);
        if (gameState == 7 && !Game.gameOver) {
            Sound.setVolume(Sound.getVolume() >> 1);
            Game.running = false;
            changeState((byte) 9, 1);
            Resources.loadData(0);
        }
    }
}
