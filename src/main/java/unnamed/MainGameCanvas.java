/*
 * Runs the game's main loop on its own thread and draws every screen into a fixed 240×400 back
 * buffer that paint copies to the display. Each pass of run detects new key presses, handles input
 * for the screen in g_bScreenState, chooses the soft-key icons, advances the splash, game, pause,
 * loading and result screens, repaints, then paces itself to 50 ms frames. The menu screens share
 * one vertical button list, whose selected index, scroll position and geometry are rebuilt by
 * setScreenState and read by the touch helpers and the draw methods. Run acts on the absolute
 * entry number while paint draws that entry's label, so the two must list the same entries in the
 * same order. Setting m_bExit ends the loop, releases sound, images, assets and input, and
 * destroys the MIDlet.
 */
package unnamed;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements Runnable so that run can be the game thread. Its key and pointer callbacks only
 * forward to Input, which run polls once per frame.
 */
public final class MainGameCanvas extends Canvas implements Runnable {

  /**
   * Everything is drawn here at 240×400 first. paint then copies it to the real screen in one
   * call, rotating it when the canvas is not 240 wide.
   */
  private static Image m_iBackBuffer;
  /**
   * Number of 50 ms frames counted for the last pass of the loop, from 1 to 5.
   */
  public static int m_iCurrentFrameTime;
  private static long g_lCurrentTime;
  /**
   * Time the frame clock has reached. It advances in whole frames, so the part of a frame left
   * over carries into the next pass.
   */
  public static long m_lGameTime;
  /**
   * Length of one frame in milliseconds, used both to count frames and to size the sleep.
   */
  private static int m_iInitialFrameTime = 50;
  /**
   * Shared {x, y} buffer that the Input getters fill. An x of -1 is treated as no pointer event,
   * and Select resets both values to -1 once it has used a release.
   */
  public static int[] pointerPos = {-1, -1};
  /**
   * True only on the frame a touch first lands in that horizontal zone, as set by
   * updateTouchZones.
   */
  private static boolean g_bZone1Pressed;
  private static boolean g_bZone0Pressed;
  private static boolean g_bZone2Pressed;
  private static boolean g_bZone4Pressed;
  /**
   * Whether a touch was already in that zone on the previous frame, so a held finger presses the
   * zone only once.
   */
  private static boolean g_bZone1Held;
  private static boolean g_bZone0Held;
  private static boolean g_bZone2Held;
  private static boolean g_bZone4Held;
  /**
   * Current screen. Set through setScreenState, except where run assigns it directly to skip the
   * list reset.
   */
  public static byte g_bScreenState;
  /**
   * Screen to return to from the sound and language screens (2, 3, 9 or 11). Screen 10 also reads
   * the value 3 as "opened from options".
   */
  private static byte g_bSubScreenState;
  /**
   * Per-key held flags. A key counts as pressed only on the frame its flag changes from false to
   * true.
   */
  private static boolean g_bUpHeld = false;
  private static boolean g_bDownHeld = false;
  private static boolean g_bPrevHeld = false;
  private static boolean g_bNextHeld = false;
  private static boolean g_bSelectHeld = false;
  private static boolean g_bLeftSoftHeld = false;
  private static boolean g_bRightSoftHeld = false;
  private static boolean g_bClearHeld = true;
  /**
   * Set once the icon geometry below has been worked out on the splash screen.
   */
  private static boolean m_bIconsLoaded = false;
  /**
   * Vertical centre of both soft-key icons, and the horizontal centres of the left and right
   * icons.
   */
  private static int m_iIconsy;
  private static int m_iIconCTRx;
  private static int m_iIconCSRx;
  /**
   * Icon code drawn for each soft key, as mapped in getIconImage. Zero means no icon, and run then
   * also ignores that key.
   */
  private static byte m_bLeftSoftKeyState = 0;
  private static byte m_bRightSoftKeyState = 0;
  private static boolean g_bLeftSoftPressed;
  private static boolean g_bRightSoftPressed;
  private static boolean g_bClearPressed;
  public static long g_lScreenTimes[];
  /**
   * Language preview index, from 0 to 2, that the language screen cycles through before applying
   * it to Resources.language.
   */
  private static byte g_bPrevSelectedIndex;
  /**
   * Scroll offset of the instructions text on screen 4. paint writes back the value that
   * TextLayout.scrollTo returns.
   */
  private static byte g_bTextScroll;
  /**
   * Horizontal offset of the scrolling strip on the loading and result screens, from 0 up to the
   * strip width.
   */
  private static int g_iStripX;
  /**
   * Guards Game.beginLoad so that it runs once per visit to screen 15. It is cleared whenever
   * screen 15 is entered.
   */
  private static boolean m_bLoadStarted;
  private static String g_sIntroAnimationSuffix = "";
  /**
   * Pixel width reserved for the loading text plus three dots. Zero means it is not yet measured.
   */
  private static int g_iMaxIntroTextSize = 0;
  /**
   * Counts calls to setScreenState so that a change with a delay of 1000 ms or more is put off for
   * that many calls.
   */
  private static int m_iStateChangeCount;
  /**
   * Whether entries exist above or below the visible window. Both the arrows and the first
   * button's offset depend on them.
   */
  private static boolean m_bGotPrevious;
  private static boolean m_bGotNext;
  /**
   * Set after the list sizes that come from images have been measured, which happens once, on the
   * first screen change.
   */
  private static boolean m_bGotListByIndex = false;
  /**
   * Top of the list in pixels, or -1 until the current screen is first painted. The touch helpers
   * ignore taps while it is -1.
   */
  private static int m_iListByIndexY;
  /**
   * Width of the up/down arrow sprite, used as the half-width of the arrow tap area.
   */
  private static int m_iCursorWidth;
  /**
   * Height of the up/down arrow sprite.
   */
  private static int m_iItemdy;
  /**
   * Height of one button image.
   */
  private static int m_iListByIndexHiddenHeight;
  /**
   * Offset from a button's top to its text line, which centres the text vertically.
   */
  private static int m_iItemdy1;
  /**
   * Vertical gap between buttons.
   */
  private static int m_iItemdy2;
  /**
   * Height that all the list's buttons and gaps would take if every one were shown.
   */
  private static int m_iListByIndexBackgroundHeight;
  /**
   * Height actually used by the visible window, including arrow rows when it scrolls.
   */
  private static int m_iListByIndexVisibleHeight;
  /**
   * Height allowed for the list, 208 pixels.
   */
  private static int m_iListByIndexMaxHeight;
  /**
   * Index of the first visible entry. Adding g_bSelectedIndex gives the absolute entry.
   */
  private static byte g_bScrollPos;
  /**
   * Highlighted row within the visible window, from 0 to g_bListByIndexLastVisibleCell - 1.
   */
  private static byte g_bSelectedIndex;
  /**
   * Number of rows shown at once.
   */
  private static byte g_bListByIndexLastVisibleCell;
  /**
   * Number of entries on the current list screen.
   */
  private static byte g_bListByIndexMaxCells;
  /**
   * Ends run's loop and starts shutdown. Only the exit confirmation screen sets it.
   */
  private static boolean m_bExit = false;

  /**
   * The back buffer has a fixed logical size, and every coordinate in this class assumes 240×400.
   */
  public MainGameCanvas() {
    setFullScreenMode(true);
    m_iBackBuffer = Image.createImage(240, 400);
  }

  /**
   * Game loop. Each pass runs input, icons, update, paint, sound and input bookkeeping, then
   * timing, in that order. The loop continues until m_bExit is set.
   */
  public final void run() {
    // Screen 0 is the splash. Its update case chooses the first real screen.
    g_bScreenState = 0;

    // Both asset groups are loaded before the first frame. The shutdown code unloads them in
    // reverse order.
    Assets.load(1);
    Assets.load(2);
    // Seeds the frame clock so that the first pass measures from this point.
    m_lGameTime = System.currentTimeMillis();

    // Each pass is wrapped in its own try, so an exception is printed and the next frame runs with
    // whatever state was already changed.
    while (!m_bExit) {
      try {
        // Pressed flags last for a single frame, so they are cleared before being recomputed.
        g_bClearPressed = false;

        g_bRightSoftPressed = false;
        g_bLeftSoftPressed = false;

        // soft keys: only a new press counts
        if (m_bLeftSoftKeyState != 0) {
          // Reached only while a left icon is shown, with the icon state from the previous pass. A
          // soft key with no icon on screen is ignored.
          if (!Input.isLeftSoftKeyDown()) g_bLeftSoftHeld = false;
          else if (g_bLeftSoftHeld == false) {
            g_bLeftSoftHeld = true;
            g_bLeftSoftPressed = true;
          }
        }
        if (m_bRightSoftKeyState != 0) {
          if (!Input.isRightSoftKeyDown()) g_bRightSoftHeld = false;
          else if (g_bRightSoftHeld == false) {
            g_bRightSoftHeld = true;
            g_bRightSoftPressed = true;
          }
        }
        // Clear is read on every screen. g_bClearHeld starts true, so a clear key already down at
        // launch counts only after it is released.
        if (!Input.isClearKeyDown()) g_bClearHeld = false;
        else if (g_bClearHeld == false) {
          g_bClearHeld = true;
          g_bClearPressed = true;
        }

        // Input handling for each screen. Most list screens repeat the same steps: edge-detected
        // up/down, arrow taps, soft-key taps, highlight by touch, then fire or release to act.
        switch (g_bScreenState) {
          // Exit confirmation. Entry 0 returns to the main menu and entry 1 ends the loop.
          case 17: {

            // Edge detection: releasing the key clears its flag, and only the first frame it is
            // down calls the scroll.
            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            // ScrollTouch runs before SelectTouch, so a tap on an arrow first moves the window and
            // resets the pointer before it is read as a button press.
            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();
            m_bBulletListSelection_SelectTouch();
            // Fire counts only on the frame it goes down, like the arrows.
            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            // Any of four triggers acts on the highlighted entry: fire, a touch release on it, the
            // right soft key, or a touch on the right soft icon.
            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              switch (m_bGetSelectedIndex()) {
                case 0:
                  setScreenState((byte) 2, 1);
                  break;
                case 1:
                  // The loop's condition is checked only after this pass completes, so the rest of
                  // the frame still runs.
                  m_bExit = true;
                  break;
              }
            }
            // On this screen clear behaves like choosing entry 0.
            if (g_bClearPressed) {
              setScreenState((byte) 2, 1);
            }
            break;
          }

          // Main menu. Entries 0 to 4 lead to screens 6, 3, 4, 5 and 17. The left soft key or
          // clear opens the exit confirmation.
          case 2: {

            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();
            m_bBulletListSelection_SelectTouch();
            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              // Entry 4 exists only on touch devices, because setScreenState gives screen 2 one
              // entry fewer without touch.
              switch (m_bGetSelectedIndex()) {
                case 0:
                  setScreenState((byte) 6, 100);
                  break;
                case 1:
                  // Stored before the options screen opens.
                  g_bPrevSelectedIndex = Resources.language;
                  setScreenState((byte) 3, 100);
                  break;
                case 2:
                  setScreenState((byte) 4, 100);
                  // Set after setScreenState, so the instructions always open at the top.
                  g_bTextScroll = 0;
                  break;
                case 3:
                  setScreenState((byte) 5, 100);
                  break;
                case 4:
                  setScreenState((byte) 17, 100);
                  break;
              }
            }
            if (g_bLeftSoftPressed || Game.leftSoftTouched || g_bClearPressed) {
              setScreenState((byte) 17, 100);
            }
            break;
          }

          // Options screen. Entry 0 opens sound and entry 1 opens language, both returning here by
          // way of g_bSubScreenState = 3. Entry 2, the left soft key and clear return to the main
          // menu.
          case 3: {
            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();

            m_bBulletListSelection_SelectTouch();

            if (!Input.isRightKeyDown()) g_bNextHeld = false;
            else if (!g_bNextHeld) {
              if (m_bGetSelectedIndex() == 1) {
                g_bPrevSelectedIndex = (byte) ((g_bPrevSelectedIndex + 1) % 3);
                g_bNextHeld = true;
              }
            }
            if (!Input.isLeftKeyDown()) g_bPrevHeld = false;
            else if (!g_bPrevHeld) {
              if (m_bGetSelectedIndex() == 1) {
                g_bPrevSelectedIndex--;
                if (g_bPrevSelectedIndex < 0) g_bPrevSelectedIndex += 3;
                g_bPrevHeld = true;
              }
            }

            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              switch (m_bGetSelectedIndex()) {
                case 0:
                  // The return target must be set before setScreenState, because setScreenState
                  // reads it to count screen 10's entries.
                  g_bSubScreenState = 3;
                  setScreenState((byte) 11, 1);
                  break;
                case 1:
                  g_bSubScreenState = 3;
                  setScreenState((byte) 10, 1);
                  // Set after the change so that the language screen starts its preview at the
                  // language in use.
                  g_bPrevSelectedIndex = Resources.language;
                  break;
                case 2:
                  setScreenState((byte) 2, 100);
                  break;
              }
            }
            if (g_bLeftSoftPressed || Game.leftSoftTouched || g_bClearPressed) {
              setScreenState((byte) 2, 100);
            }
            break;
          }

          // Mission select. On entry 0, left/right or touch zones 2 and 4 step Game.selectedLevel,
          // and selecting it starts that level.
          case 12: {

            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();
            m_bBulletListSelection_SelectTouch();
            // Refreshes the zone pressed flags that the level stepping below reads.
            updateTouchZones();

            boolean bNextPressed = false;

            if (!Input.isRightKeyDown()) g_bNextHeld = false;
            else if (!g_bNextHeld) {
              bNextPressed = true;
              g_bNextHeld = true;
            }
            if (bNextPressed || g_bZone4Pressed) {
              if (m_bGetSelectedIndex() == 0) {
                // The range is 1 to levelsUnlocked - 1. With levelsUnlocked 4, next from 3 reaches
                // 4 and wraps to 1.
                Game.selectedLevel++;
                if (Game.selectedLevel == Game.levelsUnlocked) Game.selectedLevel = 1;
              }
            }
            boolean bPrevPressed = false;
            if (!Input.isLeftKeyDown()) g_bPrevHeld = false;
            else if (!g_bPrevHeld) {
              bPrevPressed = true;
              g_bPrevHeld = true;
            }
            if (bPrevPressed || g_bZone2Pressed) {
              if (m_bGetSelectedIndex() == 0) {
                // With levelsUnlocked 4, prev from 1 gives 0, and 0 + 3 wraps to 3.
                Game.selectedLevel--;
                if (Game.selectedLevel <= 0) {
                  Game.selectedLevel += Game.levelsUnlocked - 1;
                }
              }
            }
            // The same local is reused here to hold the fire press.
            bNextPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bNextPressed = true;
              g_bSelectHeld = true;
            }
            if (bNextPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              switch (m_bGetSelectedIndex()) {
                case 0:
                  // Goes to the loading screen. stateTime starts its 4 s intro, and levelSelected
                  // tells later screens that a chosen mission is playing.
                  setScreenState((byte) 15, 100);
                  Game.stateTime = System.currentTimeMillis();
                  m_bLoadStarted = false;
                  Game.levelSelected = true;
                  Sound.stop(true);
                  break;

                case 1:
                  setScreenState((byte) 6, 100);
                  break;
              }
            }
            if (g_bLeftSoftPressed || Game.leftSoftTouched || g_bClearPressed) {
              setScreenState((byte) 6, 100);
            }
            break;
          }

          // Information screen 5. Any fire, tap, left soft key or clear returns to the main menu.
          case 5: {
            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            // An x other than -1 after getTap means a tap happened this frame.
            Input.getTap(pointerPos);
            Game.updateSoftKeyTouch();
            if (bActionPressed || pointerPos[0] != -1 || g_bLeftSoftPressed || Game.leftSoftTouched || g_bClearPressed) {
              setScreenState((byte) 2, 1);
            }
            break;
          }

          // Instructions text. Down/up or touch zones 0/1 change the scroll, and any fire, tap,
          // left soft key or clear leaves.
          case 4: {
            updateTouchZones();
            boolean bDownPressed = false;
            boolean bUpPressed = false;
            boolean bActionPressed = false;
            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              bDownPressed = true;
              g_bDownHeld = true;
            }
            // The value is not clamped here. The next paint writes back the clamped value from
            // TextLayout.scrollTo.
            if (bDownPressed || g_bZone0Pressed) {
              g_bTextScroll++;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              bUpPressed = true;
              g_bUpHeld = true;
            }
            if (bUpPressed || g_bZone1Pressed) {
              g_bTextScroll--;
            }

            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            Input.getTap(pointerPos);
            Game.updateSoftKeyTouch();
            if (bActionPressed || pointerPos[0] != -1 || g_bLeftSoftPressed || Game.leftSoftTouched || g_bClearPressed) {
              setScreenState((byte) 2, 1);
            }
            break;
          }

          // Warning reached from the pause menu. Entry 0 returns to pause, and entry 1 ends the
          // game and returns to the main menu.
          case 14: {
            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();
            m_bBulletListSelection_SelectTouch();

            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              switch (m_bGetSelectedIndex()) {
                case 0:
                  setScreenState((byte) 9, 1);
                  break;
                case 1:
                  // Switches the screen first, then ends the game, reloads menu images and
                  // restarts track 0.
                  setScreenState((byte) 2, 1);
                  Game.endGame();
                  Resources.freeImages();
                  Resources.loadImages();
                  Sound.play((byte) 0);
                  // Doubles the volume, the reverse of the halving in hideNotify.
                  Sound.setVolume(Sound.getVolume() << 1);
                  break;
              }
            }
            break;
          }

          // The game screens take their input from Game itself.
          case 7:
            Game.handleInput();
            break;

          case 8:
            Game.handleGameOverInput();
            break;

          // Pause menu. Entry 0 resumes, entry 1 opens the lose-progress warning, and entry 2
          // opens sound settings returning here. The left soft key and clear also resume.
          case 9: {

            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();
            m_bBulletListSelection_SelectTouch();

            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              switch (m_bGetSelectedIndex()) {
                case 0:
                  // Resuming sets the state, frees and reloads images, then loads the level's
                  // resources again.
                  setScreenState((byte) 7, 1);
                  Sound.resume();
                  Resources.freeImages();
                  Resources.loadImages();
                  // A chosen mission reloads Game.selectedLevel, and otherwise the latest unlocked
                  // level is reloaded.
                  if (Game.levelSelected) {
                    Resources.load(Game.selectedLevel);
                  } else {
                    Resources.load(Game.levelsUnlocked);
                  }
                  // Both timers restart at resume time.
                  Game.stateTime = Game.startTime = System.currentTimeMillis();
                  break;
                case 1:
                  setScreenState((byte) 14, 1);
                  break;
                case 2:
                  // With 9 as the return target, the sound screen comes back to pause and does not
                  // start the menu track.
                  g_bSubScreenState = 9;
                  setScreenState((byte) 11, 1);
                  break;
              }
            }
            // This block repeats the resume path of entry 0 and has to stay the same as it.
            if (g_bLeftSoftPressed || Game.leftSoftTouched || g_bClearPressed) {
              setScreenState((byte) 7, 1);
              Sound.resume();
              Resources.freeImages();
              Resources.loadImages();
              if (Game.levelSelected) {
                Resources.load(Game.selectedLevel);
              } else {
                Resources.load(Game.levelsUnlocked);
              }
              Game.stateTime = Game.startTime = System.currentTimeMillis();
            }
            break;
          }

          // Language screen. Sub-screen 3 means it was opened from options, and any other value
          // means the first launch, where it leads on to sound settings.
          case 10: {
            // Up/down movement applies only from options. At first launch the list has one entry.
            if (g_bSubScreenState == 3) {
              if (!Input.isDownKeyDown()) g_bDownHeld = false;
              else if (!g_bDownHeld) {
                m_bBulletListSelection_ScrollDown();
                g_bDownHeld = true;
              }

              if (!Input.isUpKeyDown()) g_bUpHeld = false;
              else if (!g_bUpHeld) {
                m_bBulletListSelection_ScrollUp();
                g_bUpHeld = true;

              }

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();
            m_bBulletListSelection_SelectTouch();

            updateTouchZones();
            boolean bNextPressed = false;
            if (!Input.isRightKeyDown()) g_bNextHeld = false;
            else if (!g_bNextHeld) {
              bNextPressed = true;
              g_bNextHeld = true;
            }
            // Cycles the preview index: 0, 1, 2, then back to 0.
            if (bNextPressed || g_bZone4Pressed) {
              if (m_bGetSelectedIndex() == 0) {
                g_bPrevSelectedIndex++;
                g_bPrevSelectedIndex %= 3;

                // At first launch the language applies at once, and Resources.load(0) presumably
                // refreshes the shown texts. From options it waits for select.
                if (g_bSubScreenState != 3) {
                  Resources.language = g_bPrevSelectedIndex;
                  Resources.load(0);
                }
              }
            }

            boolean bPrevPressed = false;
            if (!Input.isLeftKeyDown()) g_bPrevHeld = false;
            else if (!g_bPrevHeld) {
              bPrevPressed = true;
              g_bPrevHeld = true;
            }
            // Prev from 0 gives -1, which wraps to 2.
            if (bPrevPressed || g_bZone2Pressed) {
              if (m_bGetSelectedIndex() == 0) {
                g_bPrevSelectedIndex--;
                if (g_bPrevSelectedIndex < 0) g_bPrevSelectedIndex += 3;

                if (g_bSubScreenState != 3) {
                  Resources.language = g_bPrevSelectedIndex;
                  Resources.load(0);
                }
              }

            }

            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }

            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              // From options, entry 0 applies the previewed language and stays here, and entry 1
              // goes back.
              if (g_bSubScreenState == 3) {
                switch (m_bGetSelectedIndex()) {
                  case 0:
                    Resources.language = g_bPrevSelectedIndex;
                    Resources.load(0);
                    break;
                  case 1:
                    setScreenState(g_bSubScreenState, 100);
                    // Language -1 is the value that screen 0 tests as not yet set.
                    if (Resources.language == -1) {
                      Resources.setDefaultLanguage();
                    }
                    break;
                }
              } else {
                // The screen change must read the old target, 11, before it is replaced by 2, so
                // the sound screen then leads to the main menu.
                setScreenState(g_bSubScreenState, 100);
                g_bSubScreenState = 2;
                Resources.language = g_bPrevSelectedIndex;
              }

            }

            // From options, the left soft key or clear leaves without applying the preview.
            if (g_bSubScreenState == 3 && (g_bLeftSoftPressed || Game.leftSoftTouched || g_bClearPressed)) {
              setScreenState(g_bSubScreenState, 100);
            }
            break;
          }

          // Sound setting. Entry 0 disables sound and entry 1 enables it. Either choice returns to
          // g_bSubScreenState.
          case 11: {
            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();
            m_bBulletListSelection_SelectTouch();

            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              switch (m_bGetSelectedIndex()) {
                case 0:
                  Sound.disable();
                  break;
                case 1:
                  Sound.enable();
                  // The menu track is not started when returning to the pause menu.
                  if (g_bSubScreenState != 9) Sound.play((byte) 0);
                  break;
              }
              setScreenState(g_bSubScreenState, 1);
            }
            break;
          }

          // Play menu. Its entries depend on Game.levelsUnlocked, in the same three layouts that
          // paint and setScreenState use.
          case 6: {
            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();

            m_bBulletListSelection_SelectTouch();

            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              // More than 9: new game, mission select, back. From 2 to 9: continue, new game,
              // mission select, back. Otherwise: continue and back.
              if (Game.levelsUnlocked > 9) {
                switch (m_bGetSelectedIndex()) {
                  case 0:
                    setScreenState((byte) 13, 100);
                    break;
                  case 1:
                    setScreenState((byte) 12, 100);
                    Game.selectedLevel = 1;
                    break;
                  case 2:
                    setScreenState((byte) 2, 100);
                    break;
                }
              } else if (Game.levelsUnlocked > 1) {
                switch (m_bGetSelectedIndex()) {
                  case 0:
                    setScreenState((byte) 15, 100);
                    Game.stateTime = System.currentTimeMillis();
                    m_bLoadStarted = false;
                    // Continue plays without a chosen mission, so the latest unlocked level loads.
                    Game.levelSelected = false;
                    Sound.stop(true);
                    break;
                  case 1:
                    setScreenState((byte) 13, 100);
                    break;
                  case 2:
                    setScreenState((byte) 12, 100);
                    Game.selectedLevel = 1;
                    break;
                  case 3:
                    setScreenState((byte) 2, 100);
                    break;
                }
              } else {
                switch (m_bGetSelectedIndex()) {
                  case 0:
                    setScreenState((byte) 15, 100);
                    Game.stateTime = System.currentTimeMillis();
                    m_bLoadStarted = false;
                    Game.levelSelected = false;
                    Sound.stop(true);
                    break;
                  case 1:
                    setScreenState((byte) 2, 100);
                    break;
                }
              }
            }
            if (g_bLeftSoftPressed || Game.leftSoftTouched || g_bClearPressed) {
              setScreenState((byte) 2, 100);
            }
            break;
          }

          // New-game warning. Entry 0 returns to the play menu. Entry 1 resets progress to level 1
          // and goes to loading.
          case 13: {
            if (!Input.isDownKeyDown()) g_bDownHeld = false;
            else if (!g_bDownHeld) {
              m_bBulletListSelection_ScrollDown();
              g_bDownHeld = true;
            }

            if (!Input.isUpKeyDown()) g_bUpHeld = false;
            else if (!g_bUpHeld) {
              m_bBulletListSelection_ScrollUp();
              g_bUpHeld = true;

            }

            m_bBulletListSelection_ScrollTouch();
            Game.updateSoftKeyTouch();
            m_bBulletListSelection_SelectTouch();

            boolean bActionPressed = false;
            if (!Input.isFireKeyDown()) g_bSelectHeld = false;
            else if (!g_bSelectHeld) {
              bActionPressed = true;
              g_bSelectHeld = true;
            }
            if (bActionPressed || m_bBulletListSelection_Select() || g_bRightSoftPressed || Game.rightSoftTouched) {
              switch (m_bGetSelectedIndex()) {
                case 0:
                  setScreenState((byte) 6, 1);
                  break;
                case 1:
                  setScreenState((byte) 15, 100);
                  Game.stateTime = System.currentTimeMillis();
                  m_bLoadStarted = false;
                  Game.levelSelected = false;
                  // The reset is applied when the warning is confirmed, before loading starts.
                  Game.levelsUnlocked = 1;
                  Sound.stop(true);
                  break;
              }
            }
            break;
          }
        }

        // iconos de la parte inferior
        switch (g_bScreenState) {
          // Sets the icon codes read by getIconImage: 1 select, 2 back, 3 next, 4 exit, 5 pause, 6
          // action. These also decide which soft keys are read next frame.
          case 8:
          case 0:
          case 15:
            m_bLeftSoftKeyState = m_bRightSoftKeyState = 0;
            break;
          case 2:
            m_bLeftSoftKeyState = 4;
            m_bRightSoftKeyState = 1;
            break;
          case 3:
          case 9:
          case 6:
          case 12:
            m_bLeftSoftKeyState = 2;
            m_bRightSoftKeyState = 1;
            break;
          case 4:
          case 5:
            m_bLeftSoftKeyState = 2;
            m_bRightSoftKeyState = 0;
            break;
          // While the game runs, the icons are pause and action. Once it is over, only next is
          // shown.
          case 7:
            if (!Game.over) {
              m_bLeftSoftKeyState = 5;
              m_bRightSoftKeyState = 6;
            } else {
              m_bLeftSoftKeyState = 0;
              m_bRightSoftKeyState = 3;
            }

            break;
          // At first launch the language screen has no back icon, so it cannot be left without
          // choosing.
          case 10:
            if (g_bSubScreenState != 3) {
              m_bLeftSoftKeyState = 0;
              m_bRightSoftKeyState = 1;
            } else {
              m_bLeftSoftKeyState = 2;
              m_bRightSoftKeyState = 1;
            }
            break;
          case 11:
          case 13:
          case 14:
          case 17:
            m_bLeftSoftKeyState = 0;
            m_bRightSoftKeyState = 1;
            break;
          // Next appears only for result 0 outside a chosen mission. Every other result shows
          // back.
          case 16:
            if (Game.result == 0 && !Game.levelSelected) {
              m_bLeftSoftKeyState = 4;
              m_bRightSoftKeyState = 3;
            } else {
              m_bLeftSoftKeyState = 4;
              m_bRightSoftKeyState = 2;
            }
            break;
        }

        // Per-frame updates for screens that change over time.
        switch (g_bScreenState) {
          // Splash. setScreenState with 1000 ms returns on the first pass. On the second pass it
          // sleeps 1 s and switches to sound or language, depending on whether a language is set.
          case 0:
            if (Resources.language != -1) {
              g_bSubScreenState = 2;
              setScreenState((byte) 11, 1000);
            } else {
              g_bSubScreenState = 11;
              setScreenState((byte) 10, 1000);
            }
            Resources.load(0);


            if (!m_bIconsLoaded) {
              // If either icon is still null, the flag stays false and the geometry is tried again
              // on a later pass.
              if (Resources.iconPause == null || Resources.iconAction == null) {
                System.out.println("Los iconos no están cargados");
                break;
              }
              // Icons 30 and 24 wide and 20 and 22 high give dx = 60, so the left centre is 30,
              // the right centre is 210 and the vertical centre is 400 - 22 = 378.
              int m_iIconsdx = Resources.iconPause.getWidth() > Resources.iconAction.getWidth() ? Resources.iconPause.getWidth() << 1 : Resources.iconAction.getWidth() << 1;
              m_iIconsy = 400 - ((Resources.iconPause.getHeight() > Resources.iconAction.getHeight() ? Resources.iconPause.getHeight() << 1 : Resources.iconAction.getHeight() << 1) >> 1);
              m_iIconCTRx = m_iIconsdx >> 1;
              m_iIconCSRx = 240 - (m_iIconsdx >> 1);
              m_bIconsLoaded = true;
            }


            break;
          case 7:
            Game.update();
            break;
          case 8:
            Game.updateGameOver();
            break;
          case 9:
            Game.updatePaused();
            break;

          // Loading intro. The strip and dots animate for 4 s, then the level loads in steps, one
          // step per frame.
          case 15: {
            Game.updateLoadingScreen();
            // Three extra characters leave room for the dots. The text is drawn left-anchored at a
            // fixed start, so it does not shift as dots appear.
            if (g_iMaxIntroTextSize == 0) {
              g_iMaxIntroTextSize = (Resources.texts[25].length() + 3) * Resources.largeFont.getWidth();
            }
            long lCurrentTime = System.currentTimeMillis();
            // the strip scrolls across its whole width every 10 seconds
            if (Resources.stripImage != null) {
              // Elapsed time modulo 10 s, as a fraction of 10 s, scales the strip width in fixed
              // point. At 2500 ms the offset is a quarter of the width.
              g_iStripX = FixedPoint.toInt((int) (FixedPoint.toFixed(Resources.stripImage.getWidth()) * ((lCurrentTime - Game.stateTime) % 10000L) / 10000L));
            } else {
              g_iStripX = 0;
            }
            // One dot is added every 500 ms, repeating 0 to 3 dots. At 1700 ms there are 3 dots,
            // and at 2100 ms there are 0.
            int iDotCount = (int) ((lCurrentTime - Game.stateTime) / 500L % 4L);
            g_sIntroAnimationSuffix = "";
            for (int i = 0; i < iDotCount; i++) {
              g_sIntroAnimationSuffix += ".";
            }
            TextLayout.setText(Resources.texts[25] + g_sIntroAnimationSuffix, Resources.largeFont, g_iMaxIntroTextSize, Resources.largeFont.getHeight());
            if (lCurrentTime - Game.stateTime > 4 * 1000) {
              // beginLoad runs once, and loadStep then runs on every later frame until loading is
              // done.
              if (!m_bLoadStarted) {
                Game.beginLoad();
                m_bLoadStarted = true;
              }
              Game.loadStep();
              if (Game.isLoadDone()) {
                // The state is set directly. This skips setScreenState's delay, list reset and
                // image reload, because images are freed just below.
                g_bScreenState = 7;
                Sound.play((byte) 2);
                Resources.freeImages();
                Game.start(Game.getLevel());
              }
            }
            break;
          }

          // Result screen. For 4 s only loading steps run and no icons are drawn. After that the
          // soft keys decide where to go.
          case 16: {

            Game.updateSoftKeyTouch();
            // Cleared on any path that unloads asset group 2 in this frame, so that no load step
            // runs after the unload.
            boolean bRunLoadStep = true;
            long lCurrentTime = System.currentTimeMillis();

            if (Resources.stripImage != null) {
              g_iStripX = FixedPoint.toInt((int) (FixedPoint.toFixed(Resources.stripImage.getWidth()) * ((lCurrentTime - Game.stateTime) % 10000L) / 10000L));
            } else {
              g_iStripX = 0;
            }

            if (lCurrentTime - Game.stateTime > 4 * 1000) {
              // Result 0 with levelsUnlocked 9 outside a selected level raises it to 10. That
              // switches the play menu to its three-row layout, and play returns to the main menu.
              if (Game.result == 0 && Game.levelsUnlocked == 9 && !Game.levelSelected) {
                Game.levelsUnlocked++;
                Game.stateTime = lCurrentTime;
                m_bLoadStarted = false;
                bRunLoadStep = false;
                Assets.unload(2);
                setScreenState((byte) 2, 1);
                Sound.play((byte) 0);
              } else {
                // After a chosen mission, right replays through loading and left returns to
                // mission select.
                if (Game.levelSelected) {
                  if (Game.rightSoftTouched || g_bRightSoftPressed) {
                    // The state is set directly. Clearing m_bLoadStarted makes screen 15
                    // run beginLoad again.
                    g_bScreenState = 15;
                    Game.stateTime = lCurrentTime;
                    m_bLoadStarted = false;
                    if (Game.result == 0) {
                      bRunLoadStep = false;
                      Assets.unload(2);
                    }
                  } else if (Game.leftSoftTouched || g_bLeftSoftPressed) {
                    // Mission select keeps Game.selectedLevel, because entering screen 12 only
                    // resets it from the play menu.
                    setScreenState((byte) 12, 1);
                    Sound.play((byte) 0);
                    Game.stateTime = lCurrentTime;
                    if (Game.result == 0) {
                      bRunLoadStep = false;
                      Assets.unload(2);
                    }
                  }
                } else {
                  // Without a chosen mission, result 0 raises levelsUnlocked whether the player
                  // goes on or goes back.
                  if (Game.rightSoftTouched || g_bRightSoftPressed) {
                    Game.stateTime = lCurrentTime;
                    g_bScreenState = 15;
                    m_bLoadStarted = false;
                    if (Game.result == 0) {
                      bRunLoadStep = false;
                      Game.levelsUnlocked++;
                      Assets.unload(2);
                    }
                  } else if (Game.leftSoftTouched || g_bLeftSoftPressed) {
                    Game.stateTime = lCurrentTime;
                    if (Game.result == 0) {
                      bRunLoadStep = false;
                      Game.levelsUnlocked++;
                      Assets.unload(2);
                    }
                    // Goes back to the play menu, whose layout is rebuilt from the new
                    // levelsUnlocked.
                    setScreenState((byte) 6, 1);
                    Sound.play((byte) 0);
                  }
                }

              }
            }
            if (bRunLoadStep) Game.loadStep();
            break;
          }
        }

        // serviceRepaints waits until paint has run, so each frame is drawn from the state this
        // pass produced before any timing or input reset.
        repaint();
        serviceRepaints();

        // Sound.update runs only when the MIDlet flag asks this class to drive music.
        if (ThiefRunnerMidlet.playMusicMyself) {
          Sound.update();
        }
        // Runs after all screens have read this frame's input.
        Input.update();
        // frame timing: count elapsed frames, at most 5
        g_lCurrentTime = System.currentTimeMillis();
        // Counts whole 50 ms frames since the frame clock. At 180 ms elapsed this gives 3, the
        // clock advances 150 ms, and 30 ms carries over.
        m_iCurrentFrameTime = (int) ((g_lCurrentTime - m_lGameTime) / m_iInitialFrameTime);
        if (m_iCurrentFrameTime > 5) m_iCurrentFrameTime = 5;
        // When less than one frame has passed, one frame is counted anyway and the thread sleeps.
        if (m_iCurrentFrameTime == 0) {
          m_iCurrentFrameTime = 1;
          try {
            long sleepTime = m_iInitialFrameTime - (System.currentTimeMillis() - m_lGameTime);
            Input.debug[1] = "Sleep during " + sleepTime + " milliseconds";
            // The sleep is never shorter than 75 ms. With 30 ms elapsed, 20 ms remain, but the
            // thread still sleeps 75 ms.
            Thread.sleep(sleepTime > 75 ? sleepTime : 75);
          } catch (final Exception e) {
            e.printStackTrace();
          }
        }

        // Advances by whole frames only. The cap at 5 means that after a long stall the clock
        // catches up over several passes.
        m_lGameTime += m_iCurrentFrameTime * m_iInitialFrameTime;

        // A garbage collection is requested on every frame.
        Runtime.getRuntime().gc();
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }

    // Shutdown releases sound first, then images and resources, game state, both asset groups and
    // input, and finally tells the MIDlet it is destroyed.
    Sound.release();
    Resources.freeImages();
    Resources.freeAll();
    Game.endGame();
    Game.release();
    Assets.unload(2);
    Assets.unload(1);
    Input.release();

    Runtime.getRuntime().gc();
    ThiefRunnerMidlet.ms_vMIDlet.notifyDestroyed();
  }

  /**
   * Puts the highlight on the first row and scrolls the window back to the top.
   */
  public static void resetScroll() {
    g_bSelectedIndex = 0;
    g_bScrollPos = 0;
  }

  /**
   * Absolute entry number. With the window scrolled by 2 and row 1 highlighted, this returns 3.
   */
  private static byte m_bGetSelectedIndex() {
    return (byte) (g_bScrollPos + g_bSelectedIndex);
  }

  /**
   * Moves the highlight up one row. On the top row it scrolls the window instead, and at entry 0
   * nothing changes.
   */
  private static void m_bBulletListSelection_ScrollUp() {
    if (g_bSelectedIndex == 0 && g_bScrollPos > 0) {
      g_bScrollPos--;
    }
    // The flags are recomputed after any scroll and before the highlight moves, since they depend
    // only on the scroll position.
    m_bGotPrevious = g_bScrollPos > 0;
    m_bGotNext = (g_bScrollPos + g_bListByIndexLastVisibleCell) < g_bListByIndexMaxCells;

    if (g_bSelectedIndex > 0) {
      g_bSelectedIndex--;
    }

  }

  /**
   * With 2 visible rows of 5, the highlight on row 1 and scroll 0: scroll becomes 1 and the
   * highlight stays on row 1, now on entry 2. There is no wrap past the last entry.
   */
  private static void m_bBulletListSelection_ScrollDown() {
    if (g_bSelectedIndex == (g_bListByIndexLastVisibleCell - 1) && (g_bScrollPos + g_bListByIndexLastVisibleCell) < g_bListByIndexMaxCells) {
      g_bScrollPos++;
    }
    m_bGotPrevious = g_bScrollPos > 0;
    m_bGotNext = (g_bScrollPos + g_bListByIndexLastVisibleCell) < g_bListByIndexMaxCells;
    if (g_bSelectedIndex < g_bListByIndexLastVisibleCell - 1) {
      g_bSelectedIndex++;
    }

  }

  // taps on the up/down arrows scroll the list
  private static void m_bBulletListSelection_ScrollTouch() {
    // Tap areas lie in a band centred at x = 120, extending one arrow width to each side. The list
    // must have been painted once, so that its Y is known.
    Input.getTap(pointerPos);
    if (m_iListByIndexY != -1 && pointerPos[0] > ((240 >> 1) - m_iCursorWidth) && pointerPos[0] < ((240 >> 1) + m_iCursorWidth)) {
      // Top arrow area: from half an arrow above the list top down to one arrow plus one gap below
      // it.
      if (m_bGotPrevious && pointerPos[1] > m_iListByIndexY - (m_iItemdy >> 1) && pointerPos[1] < m_iListByIndexY + m_iItemdy + m_iItemdy2) {
        // Forcing the highlight to row 0 makes ScrollUp move the window instead of the highlight.
        g_bSelectedIndex = 0;
        m_bBulletListSelection_ScrollUp();
        // Consumes the tap so that SelectTouch and Select do not treat it as a button press.
        Input.resetPointer();
      }
      // Bottom arrow area: from one arrow plus one gap above the window's bottom edge to half an
      // arrow below it.
      if (m_bGotNext && pointerPos[1] > m_iListByIndexY + m_iListByIndexVisibleHeight - m_iItemdy - m_iItemdy2 && pointerPos[1] < m_iListByIndexY + m_iListByIndexVisibleHeight + (m_iItemdy >> 1)) {
        g_bSelectedIndex = (byte) (g_bListByIndexLastVisibleCell - 1);
        m_bBulletListSelection_ScrollDown();
        Input.resetPointer();
      }
    }

  }

  // moves the highlight to the button under the pointer
  private static void m_bBulletListSelection_SelectTouch() {

    // Touches on the soft-key icons never move the highlight.
    if (Game.leftSoftTouched || Game.rightSoftTouched) return;
    // A drag is checked first. When it is over the buttons it decides the highlight, and the press
    // is not read.
    Input.getDrag(pointerPos);
    // Positions below y = 350 are left to the soft-key icons.
    if (m_iListByIndexY != -1 && pointerPos[1] <= 350) {
      int m_iListByIndextdx = Resources.buttonImage.getWidth();
      if (pointerPos[0] > ((240 >> 1) - (m_iListByIndextdx >> 1)) && pointerPos[0] < ((240 >> 1) + (m_iListByIndextdx >> 1))) {
        // The first button starts lower by one arrow plus one gap whenever an arrow row is
        // present, just as paint draws it.
        int m_iItemRefY = m_iListByIndexY + ((m_bGotNext || m_bGotPrevious) ? ((m_iItemdy + m_iItemdy2)) : 0);
        // Row number is the offset divided by button height plus gap. With rows starting at 200
        // and a pitch of 60, y = 265 gives row 1. The result is clamped to the visible rows.
        int i = (pointerPos[1] - m_iItemRefY) / (m_iListByIndexHiddenHeight + m_iItemdy2);
        g_bSelectedIndex = (byte) (i < 0 ? 0 : (byte) (i >= g_bListByIndexLastVisibleCell ? g_bListByIndexLastVisibleCell - 1 : i));
        return;
      }
    }
    // Same mapping as for a drag, applied to the press position.
    Input.getPress(pointerPos);
    if (m_iListByIndexY != -1 && pointerPos[1] <= 350) {
      int m_iListByIndextdx = Resources.buttonImage.getWidth();
      if (pointerPos[0] > ((240 >> 1) - (m_iListByIndextdx >> 1)) && pointerPos[0] < ((240 >> 1) + (m_iListByIndextdx >> 1))) {
        int m_iItemRefY = m_iListByIndexY + ((m_bGotNext || m_bGotPrevious) ? ((m_iItemdy + m_iItemdy2)) : 0);
        int i = (pointerPos[1] - m_iItemRefY) / (m_iListByIndexHiddenHeight + m_iItemdy2);
        g_bSelectedIndex = (byte) (i < 0 ? 0 : (byte) (i >= g_bListByIndexLastVisibleCell ? g_bListByIndexLastVisibleCell - 1 : i));
      }
    }
  }

  // true when the pointer is released over the highlighted button
  private static boolean m_bBulletListSelection_Select() {
    // Returns true only when the release lands on the row that is already highlighted. A single
    // tap therefore selects, because the press has just highlighted that row.
    if (Game.leftSoftTouched || Game.rightSoftTouched) return false;
    Input.getRelease(pointerPos);
    if (m_iListByIndexY != -1 && pointerPos[1] <= 350) {
      int m_iListByIndextdx = Resources.buttonImage.getWidth();
      if (pointerPos[0] > ((240 >> 1) - (m_iListByIndextdx >> 1)) && pointerPos[0] < ((240 >> 1) + (m_iListByIndextdx >> 1))) {
        if (!Game.leftSoftTouched && !Game.rightSoftTouched) {
          int m_iItemRefY = m_iListByIndexY + ((m_bGotNext || m_bGotPrevious) ? ((m_iItemdy + m_iItemdy2)) : 0);
          // Subtracting 1 for negative offsets turns Java's truncation into flooring. A release at
          // y = 190 with rows from 200 gives -1, so it cannot match row 0.
          int i = (pointerPos[1] - m_iItemRefY) / (m_iListByIndexHiddenHeight + m_iItemdy2) - ((pointerPos[1] - m_iItemRefY) < 0 ? 1 : 0);
          // Clears the release so that later checks in this frame do not see it again.
          pointerPos[1] = pointerPos[0] = -1;
          return i == g_bSelectedIndex;
        }
      }
    }
    return false;
  }

  /**
   * Splits the screen width into zones. Screen 4 scrolls text with zones 0 and 1, and screens 10
   * and 12 step values with zones 2 and 4. The zones overlap by Game.touchMargin, so a touch near
   * a boundary can press two of them.
   */
  private static void updateTouchZones() {
    int touchX = Input.getTouchX((byte) 1, 0);
    // Pressed flags last for one frame.
    g_bZone1Pressed =
     g_bZone4Pressed =
      g_bZone2Pressed =
       g_bZone0Pressed =
        false;

    // Zone 0 runs from the margin to zoneX2 plus the margin.
    if (touchX > (Game.touchMargin) && touchX < (Game.zoneX2 + Game.touchMargin)) {
      if (g_bZone0Held == false) {
        g_bZone0Pressed = true;
        g_bZone0Held = true;
      }
    } else g_bZone0Held = false;

    if (touchX > (Game.zoneX3 - Game.touchMargin) && touchX < (Game.zoneX4 + Game.touchMargin)) {
      if (g_bZone1Held == false) {
        g_bZone1Pressed = true;
        g_bZone1Held = true;
      }
    } else g_bZone1Held = false;


    if (touchX > (Game.zoneX2 - Game.touchMargin) && touchX < (Game.zoneX3 + Game.touchMargin)) {
      if (g_bZone2Held == false) {
        g_bZone2Pressed = true;
        g_bZone2Held = true;
      }
    } else g_bZone2Held = false;


    // Zone 4 covers two separate strips, one at the left edge up to zoneX1 and one from zoneX4 to
    // the right edge.
    if ((touchX > (0) && touchX < (Game.zoneX1 + Game.touchMargin)) || (touchX > (Game.zoneX4 - Game.touchMargin))) {
      if (g_bZone4Held == false) {
        g_bZone4Pressed = true;
        g_bZone4Held = true;
      }
    } else g_bZone4Held = false;

  }

  /**
   * Draws blinking up/down arrows for whichever direction has more entries.
   */
  private static void drawScrollArrows(final Graphics g) {

    // Each arrow is visible for the first 250 ms of every 500 ms.
    if (m_bGotPrevious && System.currentTimeMillis() % 500 < 250) {
      // The top is 142 + (208 - visible height) / 2. This equals the list top on screens that
      // centre it at 246, since 142 + 104 = 246.
      Resources.upDownArrows.setFrame(0);
      Resources.upDownArrows.setPosition((240 >> 1) - (m_iCursorWidth >> 1),
       142 + (m_iListByIndexMaxHeight - m_iListByIndexVisibleHeight >> 1));
      Resources.upDownArrows.paint(g);
    }
    if (m_bGotNext && System.currentTimeMillis() % 500 < 250) {
      // The bottom arrow is drawn one arrow height above the window's bottom edge.
      Resources.upDownArrows.setFrame(1);
      Resources.upDownArrows.setPosition((240 >> 1) - (m_iCursorWidth >> 1),
       142 + (m_iListByIndexMaxHeight - m_iListByIndexVisibleHeight >> 1) + m_iListByIndexVisibleHeight - m_iItemdy);
      Resources.upDownArrows.paint(g);
    }

  }

  /**
   * Draws the current screen into the back buffer and then the soft-key icons, and finally copies
   * the buffer to the display.
   */
  public final void paint(final Graphics g2) {
    // Draws through the back buffer's Graphics, and the canvas Graphics g2 is used only for the
    // final copy.
    Graphics g = m_iBackBuffer.getGraphics();

    switch (g_bScreenState) {
      case 0:

        // The splash reloads images on every paint.
        Resources.loadImages();

        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 400);

        g.drawImage(Resources.splashImage, 240 >> 1, 400 >> 1, Graphics.VCENTER | Graphics.HCENTER);
        break;

      // Main menu buttons. The list top is fixed on the first paint after a screen change.
      case 2: {
        g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
        // The list is centred vertically on y = 246. With a window 160 high the top is 166.
        if (m_iListByIndexY == -1) {
          m_iListByIndexY = 246 - (m_iListByIndexVisibleHeight >> 1);
        }

        // Leaves room for the up arrow row above the first button whenever the list scrolls.
        int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;

        // Row i is drawn at the list top plus i button-and-gap pitches.
        for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
          // the selected button blinks
          if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
            g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
          } else {
            g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
          }
          // Labels follow the absolute entry and must match the actions in run's case 2.
          switch (g_bScrollPos + i) {
            case 0:
              TextLayout.setText(Resources.texts[0], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            case 1:
              TextLayout.setText(Resources.texts[1], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            case 2:
              TextLayout.setText(Resources.texts[2], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            case 3:
              TextLayout.setText(Resources.texts[3], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            case 4:
              TextLayout.setText(Resources.texts[4], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
          }
          // The text line is placed m_iItemdy1 below the button top, which centres it in the
          // button.
          TextLayout.draw(g, Resources.largeFont, 240 >> 1,
           m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

        }

        drawScrollArrows(g);
        break;
      }

      // Options buttons plus a title at y = 112. Labels must match run's case 3.
      case 3: {
        g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
        if (m_iListByIndexY == -1) {
          m_iListByIndexY = 246 - (m_iListByIndexVisibleHeight >> 1);
        }

        int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;

        for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
          if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
            g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
          } else {
            g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
          }
          switch (g_bScrollPos + i) {
            case 0:
              TextLayout.setText(Resources.texts[9], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            case 1:
              TextLayout.setText(Resources.texts[10], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            case 2:
              TextLayout.setText(Resources.texts[8], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
          }
          TextLayout.draw(g, Resources.largeFont, 240 >> 1,
           m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

        }

        drawScrollArrows(g);
        // The title is set after the buttons because TextLayout holds one text at a time.
        TextLayout.setText(Resources.texts[1], Resources.largeFont, 240, Resources.largeFont.getHeight());
        TextLayout.draw(g, Resources.largeFont, 240 >> 1, 112, (byte) 1);
        break;
      }

      // Instructions in a framed box, with scrolled small text and blinking triangles that show
      // whether there is more text above or below.
      case 4: {
        g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
        drawBorderFrame(g, 15, 112, 210, 263);
        TextLayout.setText(Resources.texts[2], Resources.largeFont, 240, Resources.largeFont.getHeight());
        TextLayout.draw(g, Resources.largeFont, 240 >> 1, 112, (byte) 1);
        // The text shown depends on Input.touchDevice.
        TextLayout.setText(Resources.texts[Input.touchDevice ? 34 : 12], Resources.smallFont, 195, 158);
        // The clamped offset is written back, so run's unclamped steps never pass the ends.
        g_bTextScroll = TextLayout.scrollTo(g_bTextScroll);
        TextLayout.draw(g, Resources.smallFont, 240 >> 1, 271 - (TextLayout.height >> 1), (byte) 1);
        // Top of the text block, which the triangles are placed against.
        int textY = 271 - (TextLayout.height >> 1);
        // blinking arrows while more text can be scrolled
        if (!TextLayout.isAtTop() && System.currentTimeMillis() % 500 < 250) {
          g.setColor(207, 224, 224);
          g.fillTriangle(114, textY - 6, 126, textY - 6, 120, textY - 12);
        }
        if (!TextLayout.isAtBottom() && System.currentTimeMillis() % 500 < 250) {
          g.setColor(207, 224, 224);
          g.fillTriangle(114, textY + TextLayout.height + 6, 126, textY + TextLayout.height + 6, 120, textY + TextLayout.height + 12);
        }
        break;
      }

      // Framed title and four centred lines at fixed heights.
      case 5:
        g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
        drawBorderFrame(g, 15, 112, 210, 263);
        TextLayout.setText(Resources.texts[3], Resources.largeFont, 240, Resources.largeFont.getHeight());

        TextLayout.draw(g, Resources.largeFont, 240 >> 1, 112, (byte) 1);
        TextLayout.setText(Resources.texts[13], Resources.smallFont, 240, Resources.smallFont.getHeight());
        TextLayout.draw(g, Resources.smallFont, 240 >> 1, 213 - (Resources.smallFont.getHeight() >> 1), (byte) 1);
        TextLayout.setText(Resources.texts[14], Resources.smallFont, 240, Resources.smallFont.getHeight());
        TextLayout.draw(g, Resources.smallFont, 240 >> 1, 252 - (Resources.smallFont.getHeight() >> 1), (byte) 1);
        TextLayout.setText(Resources.texts[15], Resources.smallFont, 240, Resources.smallFont.getHeight());
        TextLayout.draw(g, Resources.smallFont, 240 >> 1, 290 - (Resources.smallFont.getHeight() >> 1), (byte) 1);
        TextLayout.setText(Resources.texts[16], Resources.smallFont, 240, Resources.smallFont.getHeight() * 3);
        TextLayout.draw(g, Resources.smallFont, 240 >> 1, 329 - (Resources.smallFont.getHeight() >> 1), (byte) 1);
        break;

      // Play menu. The label sets follow the same levelsUnlocked thresholds as run's case 6 and
      // setScreenState.
      case 6: {
        g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
        if (m_iListByIndexY == -1) {
          m_iListByIndexY = 246 - (m_iListByIndexVisibleHeight >> 1);
        }

        int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;

        for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
          if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
            g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
          } else {
            g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
          }
          int item = g_bScrollPos + i;
          // Keep these thresholds equal to those in run and setScreenState, or labels and actions
          // will not match.
          if (Game.levelsUnlocked > 9) {
            switch (item) {
              case 0:
                TextLayout.setText(Resources.texts[6], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
              case 1:
                TextLayout.setText(Resources.texts[7], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
              case 2:
                TextLayout.setText(Resources.texts[8], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
            }
          } else if (Game.levelsUnlocked > 1) {
            switch (item) {
              case 0:
                TextLayout.setText(Resources.texts[5], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
              case 1:
                TextLayout.setText(Resources.texts[6], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
              case 2:
                TextLayout.setText(Resources.texts[7], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
              case 3:
                TextLayout.setText(Resources.texts[8], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
            }
          } else {
            switch (item) {
              case 0:
                TextLayout.setText(Resources.texts[6], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
              case 1:
                TextLayout.setText(Resources.texts[8], Resources.largeFont, 240, Resources.largeFont.getHeight());
                break;
            }
          }
          TextLayout.draw(g, Resources.largeFont, 240 >> 1,
           m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

        }

        drawScrollArrows(g);
        break;
      }

      // Game draws its own screens.
      case 7:
      case 8:
        Game.paint(g);
        break;

      case 9: {
        g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
        if (m_iListByIndexY == -1) {
          m_iListByIndexY = 246 - (m_iListByIndexVisibleHeight >> 1);
        }

        int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;

        for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
          if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
            g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
          } else {
            g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
          }

          switch (g_bScrollPos + i) {
            case 0: {
              TextLayout.setText(Resources.texts[5], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            }
            case 1: {
              TextLayout.setText(Resources.texts[17], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            }
            case 2: {
              TextLayout.setText(Resources.texts[9], Resources.largeFont, 240, Resources.largeFont.getHeight());
              break;
            }

          }
          TextLayout.draw(g, Resources.largeFont, 240 >> 1,
           m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

        }

        drawScrollArrows(g);
        break;
      }

      case 10:
        drawLanguageMenu(g);
        break;

      case 11:
        drawSoundMenu(g);
        break;

      case 12:
        drawMissionMenu(g);
        break;

      case 13:
        drawNewGameWarning(g);
        break;

      case 14:
        drawLoseProgressWarning(g);
        break;

      // Loading screen: black fill, strip, loading text with dots, then Game's overlay.
      case 15:
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 400);

        if (Resources.stripImage != null) {
          // The strip is drawn twice, one width apart, so the area is covered as g_iStripX runs
          // from 0 to the width.
          g.drawImage(Resources.stripImage, g_iStripX, 400 - Resources.stripImage.getHeight(), 0);
          g.drawImage(Resources.stripImage, g_iStripX - Resources.stripImage.getWidth(), 400 - Resources.stripImage.getHeight(), 0);
        }
        // Left-anchored at the centre minus half the reserved width, which keeps the text start
        // fixed while dots are added.
        TextLayout.draw(g, Resources.largeFont, 120 - (g_iMaxIntroTextSize >> 1), 200 - (Resources.largeFont.getHeight() >> 1), (byte) 0);
        Game.paintOverlay(g);
        break;

      // Result screen: heading, a result line, a message chosen by Game.result, and the score for
      // result 0.
      case 16:
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 400);

        TextLayout.setText(Resources.texts[19], Resources.largeFont, 240, Resources.largeFont.getHeight());
        TextLayout.draw(g, Resources.largeFont, 240 >> 1, 66, (byte) 1);
        if (Game.result == 0) TextLayout.setText(Resources.texts[26], Resources.largeFont, 240, Resources.largeFont.getHeight());
        else TextLayout.setText(Resources.texts[27], Resources.largeFont, 240, Resources.largeFont.getHeight());
        TextLayout.draw(g, Resources.largeFont, 240 >> 1, 110 + 23, (byte) 1);

        // Results 0 to 3 each have their own message text.
        switch (Game.result) {
          case 0:
            TextLayout.setText(Resources.texts[31], Resources.smallFont, 240 - 30, Resources.largeFont.getHeight() << 3);
            break;
          case 1:
            TextLayout.setText(Resources.texts[28], Resources.smallFont, 240 - 30, Resources.largeFont.getHeight() << 3);
            break;
          case 2:
            TextLayout.setText(Resources.texts[29], Resources.smallFont, 240 - 30, Resources.largeFont.getHeight() << 3);
            break;
          case 3:
            TextLayout.setText(Resources.texts[30], Resources.smallFont, 240 - 30, Resources.largeFont.getHeight() << 3);
            break;
        }

        // For result 0 the message is left-aligned with the score right-aligned on the same line.
        // Otherwise the message is centred.
        if (Game.result == 0) {
          TextLayout.draw(g, Resources.smallFont, 15, 266, (byte) 0);
          TextLayout.setText("" + Game.score, Resources.smallFont, 240 - 30, Resources.largeFont.getHeight() << 2);
          TextLayout.draw(g, Resources.smallFont, 240 - 15, 266, (byte) 2);
        } else TextLayout.draw(g, Resources.smallFont, 240 >> 1, 266, (byte) 1);

        if (Resources.stripImage != null) {
          g.drawImage(Resources.stripImage, g_iStripX, 400 - Resources.stripImage.getHeight(), 0);
          g.drawImage(Resources.stripImage, g_iStripX - Resources.stripImage.getWidth(), 400 - Resources.stripImage.getHeight(), 0);
        }
        Game.paintOverlay(g);
        break;

      case 17:
        drawExitConfirmation(g);
        break;
    }

    // Icons appear when no load is running or the game reports it is loaded. On screen 16 they
    // wait for the same 4 s after which its soft keys act.
    if ((!m_bLoadStarted || Game.isLoaded()) && (g_bScreenState != 16 || g_bScreenState == 16 && System.currentTimeMillis() - Game.stateTime > 4 * 1000)) {
      if (m_bLeftSoftKeyState != 0) {
        // Icons are centred on the points measured on the splash screen.
        final Image image = getIconImage(m_bLeftSoftKeyState);
        g.drawImage(image,
         m_iIconCTRx - (image.getWidth() >> 1),
         m_iIconsy - (image.getHeight() >> 1),
         0);
      }

      if (m_bRightSoftKeyState != 0) {
        final Image image = getIconImage(m_bRightSoftKeyState);

        int offY = 0;
        int offX = 0;

        // the action icon shakes while the game hints at it
        if (g_bScreenState == 7 && !Game.over && Game.actionHint && System.currentTimeMillis() % 2000 > 1000) {
          // nextInt can be negative and % keeps the sign, so each offset falls strictly within
          // plus or minus a quarter of the icon size.
          offX = Game.random.nextInt() % (image.getHeight() >> 2);
          offY = Game.random.nextInt() % (image.getWidth() >> 2);
        }

        g.drawImage(image,
         m_iIconCSRx - (image.getWidth() >> 1) + offX,
         m_iIconsy - (image.getHeight() >> 1) + offY,
         0);
      }

    }

    // Otherwise the buffer is drawn rotated by 270 degrees.
    if (getWidth() != 240) g2.drawRegion(m_iBackBuffer, 0, 0, 240, 400, Sprite.TRANS_ROT270, 0, 0, 0);
    else g2.drawRegion(m_iBackBuffer, 0, 0, 240, 400, Sprite.TRANS_NONE, 0, 0, 0);
  }

  /**
   * Sets the label for entries 0 and 1 of the two-answer lists on the sound, exit and warning
   * screens.
   */
  private static void setAnswerText(int type) {
    switch (type) {
      case 0:
        TextLayout.setText(Resources.texts[20], Resources.largeFont, 240, Resources.largeFont.getHeight());
        return;
      case 1:
        TextLayout.setText(Resources.texts[21], Resources.largeFont, 240, Resources.largeFont.getHeight());
        break;
    }
  }

  /**
   * Sound screen: two answer buttons and a title. Entry order matches run's case 11.
   */
  private static void drawSoundMenu(Graphics g) {
    g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
    if (m_iListByIndexY == -1) {
      m_iListByIndexY = 246 - (m_iListByIndexVisibleHeight >> 1);
    }

    int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;

    for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
      if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
        g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      } else {
        g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      }

      setAnswerText(g_bScrollPos + i);

      TextLayout.draw(g, Resources.largeFont, 240 >> 1,
       m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

    }

    drawScrollArrows(g);
    // The title is set after the buttons, since TextLayout holds one text at a time.
    TextLayout.setText(Resources.texts[23], Resources.largeFont, 240, Resources.largeFont.getHeight());
    TextLayout.draw(g, Resources.largeFont, 240 >> 1, 112, (byte) 1);
  }

  /**
   * Exit confirmation: same list, centred on y = 258.
   */
  private static void drawExitConfirmation(final Graphics g) {

    g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
    if (m_iListByIndexY == -1) {
      m_iListByIndexY = 258 - (m_iListByIndexVisibleHeight >> 1);
    }
    int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;
    for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
      if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
        g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      } else {
        g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      }

      setAnswerText(g_bScrollPos + i);

      TextLayout.draw(g, Resources.largeFont, 240 >> 1,
       m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

    }

    drawScrollArrows(g);
    TextLayout.setText(Resources.texts[33], Resources.largeFont, 240, Resources.largeFont.getHeight());
    TextLayout.draw(g, Resources.largeFont, 240 >> 1, 112, (byte) 1);
  }

  /**
   * New-game warning: a framed message, then two answer buttons centred in the space below it.
   */
  private static void drawNewGameWarning(Graphics g) {
    g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);

    // The message is laid out first only to measure its height for the frame.
    TextLayout.setText(Resources.texts[18], Resources.smallFont, 240 - (240 >> 3), 400);
    // Frame height: 30 for the title plus the message height plus 6.
    drawBorderFrame(g, 15, 112, 210, 30 + TextLayout.height + 6);
    TextLayout.setText(Resources.texts[32], Resources.largeFont, 240, Resources.largeFont.getHeight());
    TextLayout.draw(g, Resources.largeFont, 240 >> 1, 112, (byte) 1);
    // The message is set again because setting the title replaced it.
    TextLayout.setText(Resources.texts[18], Resources.smallFont, 240 - (240 >> 3), 400);
    TextLayout.draw(g, Resources.smallFont, 240 >> 1, 142, (byte) 1);
    if (m_iListByIndexY == -1) {
      // With a message 60 high this gives 142 + 60 + 25 + 74, so the list is centred on 301.
      m_iListByIndexY = 142 + TextLayout.height + 25 + (258 - TextLayout.height - 50 >> 1) - (m_iListByIndexVisibleHeight >> 1);
    }
    int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;
    for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
      if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
        g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      } else {
        g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      }

      setAnswerText(g_bScrollPos + i);

      TextLayout.draw(g, Resources.largeFont, 240 >> 1,
       m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

    }

    drawScrollArrows(g);

  }

  /**
   * Same layout as drawNewGameWarning, with texts[22] as the message.
   */
  private static void drawLoseProgressWarning(Graphics g) {
    g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
    TextLayout.setText(Resources.texts[22], Resources.smallFont, 240 - (240 >> 3), 400);
    drawBorderFrame(g, 15, 112, 210, 30 + TextLayout.height + 6);
    TextLayout.setText(Resources.texts[32], Resources.largeFont, 240, Resources.largeFont.getHeight());
    TextLayout.draw(g, Resources.largeFont, 240 >> 1, 112, (byte) 1);
    TextLayout.setText(Resources.texts[22], Resources.smallFont, 240 - (240 >> 3), 400);
    TextLayout.draw(g, Resources.smallFont, 240 >> 1, 142, (byte) 1);
    if (m_iListByIndexY == -1) {
      m_iListByIndexY = 142 + TextLayout.height + 25 + (258 - TextLayout.height - 50 >> 1) - (m_iListByIndexVisibleHeight >> 1);
    }
    int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;
    for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
      if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
        g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      } else {
        g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      }

      setAnswerText(g_bScrollPos + i);

      TextLayout.draw(g, Resources.largeFont, 240 >> 1,
       m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

    }

    drawScrollArrows(g);

  }

  /**
   * Language screen: entry 0 shows the previewed language, with left/right arrows inside its
   * button.
   */
  private static void drawLanguageMenu(Graphics g) {
    g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);
    if (m_iListByIndexY == -1) m_iListByIndexY = 246 - (m_iListByIndexVisibleHeight >> 1);

    int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;
    for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
      if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
        g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      } else {
        g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      }
      switch (g_bScrollPos + i) {
        case 0: {
          // Preview indexes 0 to 2 map to texts 35 to 37.
          TextLayout.setText(Resources.texts[35 + g_bPrevSelectedIndex], Resources.largeFont, 240, Resources.largeFont.getHeight());
          break;
        }
        case 1: {
          TextLayout.setText(Resources.texts[8], Resources.largeFont, 240, Resources.largeFont.getHeight());
          break;
        }
      }
      TextLayout.draw(g, Resources.largeFont, 240 >> 1,
       m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

    }

    drawScrollArrows(g);
    // Frames 2 and 3 mark the arrows while entry 0 is highlighted, and frames 0 and 1 otherwise.
    Resources.leftRightArrows.setFrame(m_bGetSelectedIndex() == 0 ? 2 : 0);
    // Set in from the button's left edge by 1/16 of its width and centred on the first visible
    // row.
    Resources.leftRightArrows.setPosition((240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1) + (Resources.buttonSelectedImage.getWidth() >> 4), m_iListByIndexY + actionStartingCell +
     (m_iListByIndexHiddenHeight >> 1) - (Resources.leftRightArrows.getHeight() >> 1));
    Resources.leftRightArrows.paint(g);
    Resources.leftRightArrows.setFrame(m_bGetSelectedIndex() == 0 ? 3 : 1);
    // The right arrow mirrors the left one and reuses its Y.
    Resources.leftRightArrows.setPosition((240 >> 1) + (Resources.buttonSelectedImage.getWidth() >> 1) - (Resources.buttonSelectedImage.getWidth() >> 4) - Resources.leftRightArrows.getWidth(),
     Resources.leftRightArrows.getY());
    Resources.leftRightArrows.paint(g);
    TextLayout.setText(Resources.texts[24], Resources.largeFont, 240, Resources.largeFont.getHeight());
    TextLayout.draw(g, Resources.largeFont, 240 >> 1, 112, (byte) 1);
  }

  /**
   * Mission select: entry 0 shows the level number and entry 1 goes back.
   */
  private static void drawMissionMenu(Graphics g) {
    g.drawImage(Resources.menuBackground, 0, 16, Graphics.TOP | Graphics.LEFT);

    if (m_iListByIndexY == -1) {
      m_iListByIndexY = 246 - (m_iListByIndexVisibleHeight >> 1);
    }

    int actionStartingCell = !m_bGotPrevious && !m_bGotNext ? 0 : m_iItemdy + m_iItemdy2;

    for (int i = 0; i < g_bListByIndexLastVisibleCell; i++) {
      if (i == g_bSelectedIndex && System.currentTimeMillis() % 239 > 119) {
        g.drawImage(Resources.buttonSelectedImage, (240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      } else {
        g.drawImage(Resources.buttonImage, (240 >> 1) - (Resources.buttonImage.getWidth() >> 1), m_iListByIndexY + actionStartingCell + (m_iListByIndexHiddenHeight + m_iItemdy2) * i, 0);
      }
      switch (g_bScrollPos + i) {
        case 0: {
          TextLayout.setText(Resources.texts[19] + " " + Game.selectedLevel, Resources.largeFont, 240, Resources.largeFont.getHeight());
          break;
        }
        case 1: {
          TextLayout.setText(Resources.texts[8], Resources.largeFont, 240, Resources.largeFont.getHeight());
          break;
        }
      }
      TextLayout.draw(g, Resources.largeFont, 240 >> 1,
       m_iListByIndexY + actionStartingCell + (m_iItemdy2 + m_iListByIndexHiddenHeight) * i + m_iItemdy1, (byte) 1);

    }
    drawScrollArrows(g);
    // Arrows are shown only when levelsUnlocked is above 2, that is, when more than one level (1
    // to levelsUnlocked - 1) can be chosen.
    if (Game.levelsUnlocked > 2) {
      Resources.leftRightArrows.setFrame(m_bGetSelectedIndex() == 0 ? 2 : 0);
      Resources.leftRightArrows.setPosition((240 >> 1) - (Resources.buttonSelectedImage.getWidth() >> 1) + (Resources.buttonSelectedImage.getWidth() >> 4), m_iListByIndexY + actionStartingCell +
       (m_iListByIndexHiddenHeight >> 1) - (Resources.leftRightArrows.getHeight() >> 1));
      Resources.leftRightArrows.paint(g);
      Resources.leftRightArrows.setFrame(m_bGetSelectedIndex() == 0 ? 3 : 1);
      Resources.leftRightArrows.setPosition((240 >> 1) + (Resources.buttonSelectedImage.getWidth() >> 1) - (Resources.buttonSelectedImage.getWidth() >> 4) - Resources.leftRightArrows.getWidth(),
       Resources.leftRightArrows.getY());
      Resources.leftRightArrows.paint(g);
    }
  }


  /**
   * Maps icon codes 1 to 6 to their images. Any other code gives null, and callers ask only for
   * non-zero codes.
   */
  private static Image getIconImage(final byte state) {
    switch (state) {
      case 1:
        return Resources.iconSelect;
      case 2:
        return Resources.iconBack;
      case 3:
        return Resources.iconNext;
      case 4:
        return Resources.iconExit;
      case 5:
        return Resources.iconPause;
      case 6:
        return Resources.iconAction;
    }

    return null;
  }

  /**
   * Switches screens. It reloads images, counts the new list's entries, recomputes the visible
   * window and clears selection, pointer, soft-touch and icon state.
   */
  public static void setScreenState(final byte nextState, final int dlyTime) {
    // A delay of 1000 ms or more puts the change off for that many calls. With 1000 the first call
    // returns and the second proceeds. Delays of 1 or 100 proceed at once.
    if (++m_iStateChangeCount <= (dlyTime / 1000)) return;
    try {
      // Sleeps on the calling thread, so the game loop stops for the delay.
      Thread.sleep(dlyTime);
    } catch (Exception ex) {
    }
    g_bScreenState = nextState;

    // Every screen change frees and reloads images, so sizes read below come from the new set.
    Resources.freeImages();
    Resources.loadImages();
    // number of list entries on the new screen
    byte m_iMaxCells = 0;

    // Number of list entries per screen. Screens without a list keep 0.
    switch (g_bScreenState) {
      case 2:
        // Without touch, several lists drop their last entry. Screen 2 has 5 entries with touch
        // and 4 without.
        m_iMaxCells = (byte) (5 - (Input.touchDevice ? 0 : 1));
        break;
      case 3:
        m_iMaxCells = (byte) (3 - (Input.touchDevice ? 0 : 1));
        break;
      case 6:
        // More than 9 unlocked gives 3 entries, from 2 to 9 gives 4, and 1 gives 2. Each count is
        // one lower without touch.
        m_iMaxCells = Game.levelsUnlocked > 9 ? (byte) (3 - (Input.touchDevice ? 0 : 1)) : (Game.levelsUnlocked > 1 ? (byte) (4 - (Input.touchDevice ? 0 : 1)) : (byte) (2 - (Input.touchDevice ? 0 : 1)));
        break;
      case 9:
        m_iMaxCells = 3;
        break;
      case 10:
        // From options the language list has two entries, or one without touch. At first launch it
        // has one.
        m_iMaxCells = (byte) (g_bSubScreenState == 3 ? 2 - (Input.touchDevice ? 0 : 1) : 1);
        break;
      case 11:
        m_iMaxCells = 2;
        break;
      case 12:
        m_iMaxCells = (byte) (2 - (Input.touchDevice ? 0 : 1));
        break;
      case 13:
        m_iMaxCells = 2;
        break;
      case 14:
        m_iMaxCells = 2;
        break;
      case 17:
        m_iMaxCells = 2;
        break;

    }

    // Sizes come from images and are measured once, on the first screen change.
    if (!m_bGotListByIndex) {
      // Subtraction binds before the shift, so this is (button height - font height) / 2. A
      // 40-pixel button and 16-pixel font give 12.
      m_iItemdy1 = (m_iListByIndexHiddenHeight = Resources.buttonImage.getHeight()) - Resources.largeFont.getHeight() >> 1;
      // The gap is half a button height on touch devices and an eighth otherwise. For 40 pixels
      // that is 20 or 5.
      m_iItemdy2 = (Resources.buttonImage.getHeight() >> (Input.touchDevice ? 1 : 3));
      m_iItemdy = Resources.upDownArrows.getHeight();
      m_iCursorWidth = Resources.upDownArrows.getWidth();
      m_iListByIndexMaxHeight = 208;
      m_bGotListByIndex = true;
    }
    // Marks the list top as unknown until the new screen is painted. The touch helpers wait for
    // it.
    m_iListByIndexY = -1;
    g_bSelectedIndex = 0;
    g_bScrollPos = 0;
    g_bListByIndexMaxCells = m_iMaxCells;
    // Five 40-pixel buttons with 20-pixel gaps need 5 × 40 + 4 × 20 = 280 pixels.
    m_iListByIndexBackgroundHeight = m_iMaxCells * m_iListByIndexHiddenHeight + (g_bListByIndexMaxCells - 1) * m_iItemdy2;
    // only as many cells as fit in the available height are shown
    if (m_iListByIndexMaxHeight < m_iListByIndexBackgroundHeight) {
      // When the list is too tall, rows are counted after leaving room for both arrow rows. With
      // 280 needed, button 40, gap 20 and arrow 10: (208 - 40 - 60) / 60 + 1 = 2 rows.
      g_bListByIndexLastVisibleCell = (byte) (((m_iListByIndexMaxHeight - m_iListByIndexHiddenHeight - ((m_iItemdy2 + m_iItemdy) << 1)) / (m_iListByIndexHiddenHeight + m_iItemdy2)) + 1);
    } else {
      g_bListByIndexLastVisibleCell = g_bListByIndexMaxCells;
    }
    // The scrolling window adds two arrow rows and an extra gap. For 2 rows that is 80 + 20 + 60 =
    // 160.
    m_iListByIndexVisibleHeight = g_bListByIndexLastVisibleCell == g_bListByIndexMaxCells ? m_iListByIndexBackgroundHeight :
     g_bListByIndexLastVisibleCell * m_iListByIndexHiddenHeight + (m_iItemdy << 1) + m_iItemdy2 * (g_bListByIndexLastVisibleCell + 1);
    m_bGotPrevious = false;
    // Starting at the top, there is nothing above, and there is more below only when some rows are
    // hidden.
    m_bGotNext = g_bListByIndexLastVisibleCell != g_bListByIndexMaxCells;
    resetScroll();
    // Drops pointer and soft-touch input from before the change, so it cannot act on the new
    // screen.
    Input.resetPointer();
    Game.rightSoftTouched = false;
    Game.leftSoftTouched = false;

    // Icons are cleared, and the icon switch in run sets them for the new screen.
    m_bLeftSoftKeyState = m_bRightSoftKeyState = 0;


    // Resets the delay counter for the next deferred change.
    m_iStateChangeCount = 0;
  }

  /**
   * Input stores key state, which run reads on its next pass.
   */
  protected final void keyPressed(final int keyCode) {
    Input.keyPressed(keyCode);
  }

  /**
   * Repeats are ignored, because run acts once per press through its held flags.
   */
  protected final void keyRepeated(final int keyCode) {

  }

  protected final void keyReleased(final int keyCode) {
    Input.keyReleased(keyCode);
  }

  /**
   * Pointer events are only recorded here. The list helpers read them on the game thread.
   */
  protected final void pointerDragged(final int x, final int y) {
    Input.pointerDragged(x, y);
  }

  protected final void pointerPressed(final int x, final int y) {
    Input.pointerPressed(x, y);
  }

  protected final void pointerReleased(final int x, final int y) {
    Input.pointerReleased(x, y);
  }

  /**
   * Resumes sound when the canvas is shown again.
   */
  public final void showNotify() {
    Sound.resume();
  }

  /**
   * When the canvas is hidden during play, the game stops running, the volume is halved and the
   * pause menu opens. Choosing main menu from the lose-progress warning doubles the volume again.
   */
  public final void hideNotify() {
    Sound.stop(false);
    if (g_bScreenState == 7 && !Game.over) {
      Sound.setVolume(Sound.getVolume() >> 1);
      Game.running = false;
      setScreenState((byte) 9, 1);
      Resources.load(0);
    }
  }

  /**
   * Draws a tiled panel with edges and corners. The panel is placed at x = 15, y = 112 and is 210
   * wide, and only h sets its size.
   */
  private static void drawBorderFrame(Graphics g, int x, int y, int w, int h) {

    // The fill is clipped to the panel. The loops start tiles up to 225 and 112 + h, and the clip
    // trims any that overrun.
    g.setClip(15, 112, 210, h);
    for (int x2 = 15; x2 <= 225; x2 += Resources.panelTile.getWidth()) {
      for (int y2 = 112; y2 <= h + 112; y2 += Resources.panelTile.getHeight()) {
        g.drawImage(Resources.panelTile, x2, y2, 0);
      }
    }
    // Clipping back to the full screen first makes the next clip span y 0 to 400, so the edges are
    // limited only horizontally.
    g.setClip(0, 0, 240, 400);
    // Top and bottom edges are tiled across the panel width, just above and just below it.
    g.setClip(15, g.getClipY(), 210, g.getClipHeight());
    for (int x2 = 15; x2 <= 225; x2 += Resources.panelEdgeH.getWidth()) {

      g.drawImage(Resources.panelEdgeH, x2, 112 - Resources.panelEdgeH.getHeight(), 0);
      g.drawImage(Resources.panelEdgeH, x2, h + 112, 0);
    }
    g.setClip(0, 0, 240, 400);

    // Left and right edges are clipped to the panel's height.
    g.setClip(g.getClipX(), 112, g.getClipWidth(), h);
    for (int y2 = 112; y2 <= h + 112; y2 += Resources.panelEdgeV.getHeight()) {

      g.drawImage(Resources.panelEdgeV, 15 - Resources.panelEdgeV.getWidth(), y2, 0);
      g.drawImage(Resources.panelEdgeV, 225, y2, 0);
    }
    g.setClip(0, 0, 240, 400);

    // Corners are pushed outward by one and a half edge thicknesses so that they cover the edge
    // ends.
    int n = Resources.panelEdgeH.getHeight() * 3 >> 1;

    // Frames 3, 2, 1 and 0 are drawn at the top-left, top-right, bottom-left and bottom-right.
    Resources.panelCorners.setFrame(3);
    Resources.panelCorners.setPosition(15 - n, 112 - n);
    Resources.panelCorners.paint(g);
    Resources.panelCorners.setFrame(2);
    Resources.panelCorners.setPosition(225 - Resources.panelCorners.getWidth() + n, 112 - n);
    Resources.panelCorners.paint(g);


    Resources.panelCorners.setFrame(1);
    Resources.panelCorners.setPosition(15 - n, h + 112 - Resources.panelCorners.getWidth() + n);
    Resources.panelCorners.paint(g);
    Resources.panelCorners.setFrame(0);
    Resources.panelCorners.setPosition(225 - Resources.panelCorners.getWidth() + n, h + 112 - Resources.panelCorners.getWidth() + n);
    Resources.panelCorners.paint(g);

  }
}
