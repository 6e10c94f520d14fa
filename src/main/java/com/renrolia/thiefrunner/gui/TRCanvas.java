package com.renrolia.thiefrunner.gui;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.input.UserInput;
import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;
import com.renrolia.thiefrunner.porting.Define;
import com.renrolia.thiefrunner.resources.Ktext;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.resources.SavedData;
import com.renrolia.thiefrunner.resources.Sound;
import com.renrolia.thiefrunner.tools.FFloat;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Canvas and Runnable game loop that holds the screen state machine. All layout in this class is
 * in a 176x208 image.
 */
public class TRCanvas extends Canvas implements Runnable {
	
	/**
	 * Fixed at 176x208; every coordinate in this class is in this space.
	 */
	private static Image backBuffer;
	
	//time control
	public static int ms_iFrameTicks;
	public static long ms_lCurrentTime;
	public static long ms_lLastFrameTime;
	/**
	 * 20 ticks per second gives ms_iMillisPerTick = 50.
	 */
	public static final int ms_iTicksPerSecond = 20; //50ms/frame
	public static int ms_iMillisPerTick = 1000/ms_iTicksPerSecond;
	
	//screen dimensions
	public static final int WIDTH_2 = Define.SCR_WIDTH>>1;
	/**
	 * Integer results: 58, 104, 69, 17 and 8; WIDTH_2 above is 88.
	 */
	public static final int WIDTH_3 = Define.SCR_WIDTH/3;
	public static final int HEIGHT_2 = Define.SCR_HEIGHT>>1;
	public static final int HEIGHT_3 = Define.SCR_HEIGHT/3;
	public static final int WIDTH_10 = Define.SCR_WIDTH/10;
	public static final int WIDTH_20 = Define.SCR_WIDTH/20;
	
	//Touch command
	public static int[] touchPos = new int[]{-1, -1}; //screen position of a touched element
	//To determine the swipe direction
	private static boolean dragUp, dragDown, dragLeft, dragRight;
	private static boolean dragUpHeld, dragDownHeld, dragLeftHeld, dragRightHeld;

	//game states
	public static byte menuState;
	public static final byte LOGO_RENROLIA = 0;
	public static final byte MAIN_MENU = 2;
	public static final byte OPTION_MENU = 3;
	public static final byte INSTRUCTION_MENU = 4;
	public static final byte ABOUT_MENU = 5;
	public static final byte PLAY_MENU = 6;
	public static final byte PLAY = 7;
	public static final byte PLAY_PHONE = 8;
	public static final byte PLAY_PAUSE = 9;
	public static final byte SELECT_LAN_MENU = 10;
	public static final byte ACT_SOUND_MENU = 11;
	public static final byte MISSION_MENU = 12;
	public static final byte NEW_GAME_WARN_SCREEN = 13;
	public static final byte LOSE_PROGRESS_WARN_SCREEN = 14;
	public static final byte PLAY_LOADING = 15;
	public static final byte MISSION_END = 16;
	public static final byte EXIT_CONFIRMATION = 17;
	
	/**
	 * The screen the sound and language menus return to.
	 */
	public static byte previousMenuState;
	
	//Keys held
	private static boolean keyUpHeld = false;
	private static boolean keyDownHeld = false;
	private static boolean keyLeftHeld = false;
	private static boolean keyRightHeld = false;
	private static boolean keyFireHeld = false;

	
	//Soft keys
	private static boolean softLeftHeld = false;
	private static boolean softRightHeld = false;
	/**
	 * This starts true, so a back key already down at start-up must be released once before it
	 * counts as a press.
	 */
	private static boolean backKeyHeld = true;
	private static boolean iconsInitialized = false;
	
	public static int SKYCoor;
	public static int SKXCoorL, SKXCoorR;
	
	private static byte leftSoftIcon = 0; //Dont paint anything for the left soft key icon
	private static byte rightSoftIcon = 0; //Dont paint anything for the right soft key icon
	
	/**
	 * One-frame press flags, recomputed at the start of gameNextState.
	 */
	private static boolean softLeftPressed, softRightPressed, backPressed;
	
	public static long[] progressInfo;
	
	
	//auxiliar vars for the menus
	private static byte languageIndex; //index: language selected
	private static byte scrollLine; //first visible line of the instructions text
	private static int skylineX; 
	/**
	 * Code that enters PLAY_LOADING clears this. It also hides the soft icons while a fade runs.
	 */
	private static boolean fadeStarted; 
	private static String loadingDots = "";
	private static int loadingTextWidth = 0;
	/**
	 * Counts changeMenu() calls toward a switch and returns to 0 after each one.
	 */
	public static int changeMenuCalls;
	
	
	//DRAW - Scroll arrows for the options
	public static boolean paintUpArrow, paintDownArrow;

	//DRAW - general variables to paint the options menus
	public static boolean meassuresInit = false; //init menu items measurements
	public static int topY, arrowWidth, arrowHeight, buttonHeight;
	public static int typeHeightCorrection, interSpace, buttonSpace;
	public static int visButtonSpace, visSpace;
	/**
	 * changeMenu() sets all of these: visBase is the first visible option, visOpSel the selected row
	 * inside the window, visNumOp the rows shown and numOp the total.
	 */
	public static byte visBase, visOpSel, visNumOp, numOp;
	
	public static final byte N_OP_MAIN_MENU = 5;
	public static final byte N_OP_PLAY_MENU_FULL = 4; //continue, new game, mission, back
	public static final byte N_OP_PLAY_MENU_NEW = 2; //new game, back
	public static final byte N_OP_PLAY_MENU_FINISHED = 3; //new game, mission, back
	public static final byte N_OP_MISSION_MENU = 2; //mission, back
	public static final byte N_OP_SELECT_LAN_MENU_INI = 1; //language
	public static final byte N_OP_SELECT_LAN_MENU = 2; //language, back
	public static final byte N_OP_LOSE_PROGRESS_WARN_SCREEN = 2; //back, main menu
	public static final byte N_OP_NEW_GAME_WARN_SCREEN = 2; //back, new game
	public static final byte N_OP_ACT_SOUND_MENU = 2;
	public static final byte N_OP_OPTION_MENU = 3; //sound, lan, back
	public static final byte N_OP_PLAY_PAUSE = 3; //continue, restart, sound
	public static final byte N_OP_EXIT_CONFIRM = 2; //back, exit

	private static boolean exitRequested = false;
		
	public TRCanvas () {
		setFullScreenMode( true );
		backBuffer = Image.createImage(Define.SCR_WIDTH, Define.SCR_HEIGHT);
	}

	public void run() {
		menuState = LOGO_RENROLIA;
		SavedData.LoadData(SavedData.LOAD_SYS);
		SavedData.LoadData(SavedData.LOAD_REC);
		
		// A frame that throws is printed and the loop goes on. The loop ends only once
		// exitRequested is set; data is then saved and freed before notifyDestroyed.
		while (!exitRequested) {
			try {
				// gameNextState works on the input UserInput.updateInput gathered at the end of
				// the previous pass. update and paint then run on the new state. serviceRepaints
				// returns only after the pending paint has finished, so painting never overlaps
				// the next pass.
				gameNextState();
				update();
				repaint();
				serviceRepaints();

				if (ThiefRunnerMidlet.playMusicMyself)
					Sound.staticRun();
				
				//User input
				UserInput.updateInput();
				
				ms_lCurrentTime = System.currentTimeMillis();
				// Frame ticks are whole 50 ms steps since the last frame. They are capped at 5, so
				// a long stall advances the game at most 250 ms in one frame. For example, 130 ms
				// elapsed gives 2 ticks.
				ms_iFrameTicks = (int) ((ms_lCurrentTime - ms_lLastFrameTime) / ms_iMillisPerTick);  //view elapsed frames
				if (ms_iFrameTicks>5)
					ms_iFrameTicks = 5;
				
				// A frame never runs with zero ticks. The loop yields until a full 50 ms has
				// passed and then counts exactly one tick.
				if (ms_iFrameTicks == 0) {
					ms_iFrameTicks = 1;
					while ((System.currentTimeMillis() - ms_lLastFrameTime) < ms_iMillisPerTick) {
						Thread.yield();
					}
				} 
				// The last frame time moves forward by whole ticks, not to the current time, so
				// the remainder carries over. After 130 ms and 2 ticks it moves 100 ms, and the
				// other 30 ms count toward the next frame. Beyond the cap of 5, the surplus stays
				// in the gap and is worked off on later frames.
				ms_lLastFrameTime += (ms_iFrameTicks * ms_iMillisPerTick);
				
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//free everything 
		Sound.finishSound();
		ResourcesManager.deleteGraphics();
		ResourcesManager.deleteTextSource();
		Game.freeStructures();
		Game.freeFadeScreen();
		SavedData.SaveData(SavedData.SAVE_REC);
		SavedData.SaveData(SavedData.SAVE_SYS);
		UserInput.freeStructures();
		System.gc();
		ThiefRunnerMidlet.ms_vMIDlet.notifyDestroyed();
	}
	
	
	//DRAW - reset option selected within the current menu
	public static void resetOptionSelected () { 
		visOpSel = 0;
		visBase = 0;
	}
	//DRAW - selected option within the current menu
	private static byte getSelectedOption () { 
		return (byte)(visBase+visOpSel);
	}

	//DRAW - move up the option selected
	private static void moveOptionUp () { 
		// visBase is the first visible option and visOpSel the row inside the visible window, so
		// the chosen option is visBase+visOpSel. Moving up from the top row scrolls the window by
		// one instead of moving the row.
		if (visOpSel==0 && visBase>0) {
			--visBase;
		}
		paintUpArrow = (visBase>0);
		// The arrows show whether options remain hidden above or below the window. With 5 options,
		// 2 rows and visBase 3, only the up arrow shows.
		paintDownArrow = (visBase+visNumOp<numOp);
		if (visOpSel>0)
			--visOpSel;
	}

	//DRAW - move down the option selected
	private static void moveOptionDown () { 
		// Moving down from the last visible row scrolls the window while options remain below. At
		// the very end nothing changes.
		if (visOpSel==visNumOp-1 && visBase+visNumOp<numOp) {
			++visBase;
		}
		paintUpArrow = (visBase>0);
		paintDownArrow = (visBase+visNumOp<numOp);
		if (visOpSel<visNumOp-1)
			++visOpSel;
	}
	
	
	//Touches in the arrows
	private static void handleTouchArrowClick () { 
		UserInput.getClickPos(touchPos);
		// topY stays -1 until the menu is first painted, so touches are ignored until the layout
		// is known. The hit box is centred on the screen and twice the arrow width.
		if(topY!=-1 && 
				touchPos[0] > WIDTH_2-arrowWidth && touchPos[0] <WIDTH_2+arrowWidth) {
			//Up arrow
			if(paintUpArrow &&
					touchPos[1] > topY-(arrowHeight>>1) &&
						touchPos[1] < topY+arrowHeight+interSpace){
					//Touch Up arrow box
					visOpSel = 0; //select first element in the list
				// Forcing the top row first makes moveOptionUp scroll the window by one option
				// instead of just moving the highlight.
				moveOptionUp();
					UserInput.eventReceived();
			}
			//Down arrow
			if(paintDownArrow &&
					touchPos[1] > topY+visButtonSpace-arrowHeight-interSpace &&
						touchPos[1] < topY+visButtonSpace+(arrowHeight>>1)){
					//Touch Down arrow box
				visOpSel = (byte) (visNumOp-1); //select last element in the list
				// Forcing the last row makes moveOptionDown scroll the window in the same way.
				moveOptionDown();
					UserInput.eventReceived();
			}
		}
	}
	
	//DRAW - option selected is dragged/pressed
	private static void handleTouchDrag () { 
		if(!Game.tPressSoftL && !Game.tPressSoftR) {
			//Touch option selected?
			UserInput.getDraggedPos(touchPos);
			// Touches below y 182 or outside the button width are not taken as options.
			if(topY!=-1 && touchPos[1]<=182 &&
					touchPos[0] > WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1) && touchPos[0] <WIDTH_2+(ResourcesManager.ibuttonNor.getWidth()>>1)) {
				int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
				// The row under the finger is the distance from the first button (below the up
				// arrow when arrows show) divided by one button plus gap, then clamped to the
				// visible rows. Java division truncates toward zero, so a point a few pixels above
				// the first button also maps to row 0.
				int opSelec = (touchPos[1]-(topY+offsetY))/(buttonHeight+interSpace);
				if(opSelec<0)
					opSelec = 0;
				if (opSelec>=visNumOp)
					opSelec = visNumOp-1;
				visOpSel = (byte)opSelec;
			} else {
				// When no drag lies on a button, the plain press position selects the row instead.
				UserInput.getPressedPos(touchPos);
				if(topY!=-1 && touchPos[1]<=182 &&
						touchPos[0] > WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1) && touchPos[0] <WIDTH_2+(ResourcesManager.ibuttonNor.getWidth()>>1)) {
					int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
					int opSelec = (touchPos[1]-(topY+offsetY))/(buttonHeight+interSpace);
					if(opSelec<0)
						opSelec = 0;
					if (opSelec>=visNumOp)
						opSelec = visNumOp-1;
					visOpSel = (byte)opSelec;
				}
			}
		}
	}

	//RELEASE - option selected is released
	private static boolean isOptionTouchReleased () { 
		if(!Game.tPressSoftL && !Game.tPressSoftR) {
			UserInput.getReleasedPos(touchPos);
			if(topY!=-1 && touchPos[1]<=182 &&
					touchPos[0] > WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1) && touchPos[0] <WIDTH_2+(ResourcesManager.ibuttonNor.getWidth()>>1)) {
				if(!Game.tPressSoftL && !Game.tPressSoftR) {
					// A release counts only on the row already selected (visOpSel, relative to the
					// window). Releasing on another row only moves the selection, through
					// handleTouchDrag.
					int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
					// With a 30 px row pitch, a release 5 px above the list gives -5/30 = 0.
					// Subtracting 1 for negative distances makes it -1, which matches no row.
					int opSelec = ((touchPos[1]-(topY+offsetY))/(buttonHeight+interSpace))-((touchPos[1]-(topY+offsetY)<0)?1:0); //avoid negative numbers being rounded to 0
					// After a release over the list, the stored position goes back to -1, the
					// no-touch value touchPos starts with.
					touchPos[0] = -1;
					touchPos[1] = -1;

					//The option released is the selected one
					if(opSelec==visOpSel)
						return true;
				}
			}
		}
		return false;
	}

	//Get swipe direction
	private static void updateSwipeDirections () { 
		int dir = UserInput.getDraggedDir((byte)1, 0);
		// Each flag is true only on the first frame the drag angle enters its sector, and it
		// rearms once the angle leaves. Angles are fractions of a full turn: down 1/16..7/16,
		// left 5/16..11/16, up 9/16..15/16, right 0..3/16 and above 13/16. The sectors overlap, so
		// one drag can set two flags. A direction of exactly 0 matches none.
		dragUp = dragRight = dragLeft = dragDown = false;

		//down
		if(dir >Game.CIRCLE_1_16 && dir <Game.CIRCLE_1_16+Game.CIRCLE_3_8) {
			if (!dragDownHeld) {
				dragDown = true;
				dragDownHeld = true;
			}
		} else
			dragDownHeld = false;

		//up
		if(dir > Game.CIRCLE_5_8-Game.CIRCLE_1_16 && dir <Game.CIRCLE_7_8+Game.CIRCLE_1_16) {
			if (!dragUpHeld) {
				dragUp = true;
				dragUpHeld = true;
			}
		} else
			dragUpHeld = false;

		//left
		if(dir > Game.CIRCLE_3_8-Game.CIRCLE_1_16 && dir <Game.CIRCLE_5_8+Game.CIRCLE_1_16) {
			if (!dragLeftHeld) {
				dragLeft = true;
				dragLeftHeld = true;
			}
		} else
			dragLeftHeld = false;

		//right
		if((dir > 0 && dir <Game.CIRCLE_1_8+Game.CIRCLE_1_16) || (dir > Game.CIRCLE_7_8-Game.CIRCLE_1_16)) {
			if (!dragRightHeld) {
				dragRight = true;
				dragRightHeld = true;
			}
		} else
			dragRightHeld = false;
	}

	private static void paintScrollArrows(Graphics g){
		// Scroll up Up arrow - blink
		if(paintUpArrow && System.currentTimeMillis() % 500 < 250){
			ResourcesManager.arrowVer.setFrame(0);
			ResourcesManager.arrowVer.setPosition(WIDTH_2-(arrowWidth>>1), 70+((visSpace-visButtonSpace)>>1));
			ResourcesManager.arrowVer.paint(g);
		}
		// Scroll down - blink
		if(paintDownArrow && System.currentTimeMillis() % 500 < 250){
			ResourcesManager.arrowVer.setFrame(1);
			ResourcesManager.arrowVer.setPosition(WIDTH_2-(arrowWidth>>1), 70+((visSpace-visButtonSpace)>>1)+visButtonSpace-arrowHeight);
			ResourcesManager.arrowVer.paint(g);
		}
	}

	
	/* ************************************* data control ******************************************/
	public static void update () {
		//Set the soft key icons of each state
		switch (menuState) {
			// Icon codes follow getIconImage: 0 none, 1 ok, 2 back, 3 next, 4 exit, 5 pause, 6
			// message. They are set on every pass, so a reset from changeMenu() lasts only until the
			// next update().
			case PLAY_PHONE:
			case PLAY_LOADING:
			case LOGO_RENROLIA:	
				rightSoftIcon = 0;
				leftSoftIcon = 0;
			break;

			case MAIN_MENU:
				rightSoftIcon = 1; // >> Ok
				leftSoftIcon = 4; // << exit
			break;

			case PLAY_PAUSE:
			case PLAY_MENU:
			case OPTION_MENU:
			case MISSION_MENU:
				rightSoftIcon = 1; // >> Ok
				leftSoftIcon = 2; // << back
			break;

			case SELECT_LAN_MENU:
				// At first start the language screen has no back soft key.
				if (previousMenuState==OPTION_MENU) {
					rightSoftIcon = 1; // >> Ok
					leftSoftIcon = 2; // << back
				} else {
					rightSoftIcon = 1; // >> Ok
					leftSoftIcon = 0;
				}
			break;

			case ACT_SOUND_MENU:
			case LOSE_PROGRESS_WARN_SCREEN:
			case NEW_GAME_WARN_SCREEN:
			case EXIT_CONFIRMATION:
				rightSoftIcon = 1; // >> Ok
				leftSoftIcon = 0;
			break;

			case ABOUT_MENU:
			case INSTRUCTION_MENU:
				rightSoftIcon = 0;
				leftSoftIcon = 2; // << back
			break;

			case PLAY:
				if (!Game.onConversation) {
					rightSoftIcon = 6; // >> messages
					leftSoftIcon = 5; // << pause
				} else {
					rightSoftIcon = 3; // >> Skip
					leftSoftIcon = 0;
				}
			break;
			
			case MISSION_END:
				if (Game.missionEndState == Game.ACCOMPLISHED && !Game.freeMode) {
					rightSoftIcon = 3; // >> Next
					leftSoftIcon = 4; // << exit
				} else {
					rightSoftIcon = 2; // >> Back
					leftSoftIcon = 4; // << exit
				}
			break;
		}

		switch (menuState) {
			case LOGO_RENROLIA:

				// A language of -1 means none has been chosen yet. The language menu comes first
				// and then goes on to the sound menu stored in previousMenuState. The sound menu's
				// own return target is later set to MAIN_MENU.
				if(ResourcesManager.language==ResourcesManager.NO_LANG) {
					previousMenuState = ACT_SOUND_MENU;
					// With 1000 ms, changeMenu() needs two frames before it switches and then sleeps 1
					// s, so the logo stays up at least that long.
					changeMenu(SELECT_LAN_MENU,1000); //If the language is not set, we show the select language menu
				}else {
					previousMenuState = MAIN_MENU;
					changeMenu(ACT_SOUND_MENU,1000);
				}

				// The menu texts load on every logo frame, before any menu reads textSource.
				ResourcesManager.loadTextSource(ResourcesManager.TEXT_MENU);
				//Set the soft key icon coordinates
				if (!iconsInitialized) {
					// Soft-key positions are measured once from the larger of the pause and
					// message icons, and retried on each logo frame until both are loaded. With a
					// largest icon of 16x16: SKYCoor = 208-16 = 192, SKXCoorL = 16, SKXCoorR =
					// 160.
					if(ResourcesManager.ipauseIcon != null && ResourcesManager.imessageIcon != null) {
						int softHeight = (ResourcesManager.ipauseIcon.getHeight() > ResourcesManager.imessageIcon.getHeight() ? 
								(ResourcesManager.ipauseIcon.getHeight()<<1) : (ResourcesManager.imessageIcon.getHeight()<<1));
						int softWidth = (ResourcesManager.ipauseIcon.getWidth() > ResourcesManager.imessageIcon.getWidth() ? 
								(ResourcesManager.ipauseIcon.getWidth()<<1) : (ResourcesManager.imessageIcon.getWidth()<<1));
						SKYCoor = Define.SCR_HEIGHT-(softHeight>>1);
						SKXCoorL = softWidth>>1;
						SKXCoorR = Define.SCR_WIDTH-(softWidth>>1);
						
						iconsInitialized = true;
					}
					else { //Icons has not been loaded
						System.out.println("Los iconos no están cargados");
					}
				}
				break;

			case PLAY:
				Game.updateGame();
				break;
					
			case PLAY_PHONE:
				Game.updateGamePhone();
			break;

			case PLAY_PAUSE:
				Game.updateGamePause();
			break;
			
			case PLAY_LOADING:
				Game.initFadeScreen();
				// This is measured once. The text length plus 3 characters leaves room for up to
				// three dots, so the text box keeps one width while dots are added.
				if (loadingTextWidth == 0) 
					loadingTextWidth = (ResourcesManager.textSource[ResourcesManager.LOADING].length()+Define.NUM_DOTS) * ResourcesManager.menuFont.getWidth();
				long currentTime = System.currentTimeMillis();
				//Update background
				if (ResourcesManager.iskyline != null) {
					// The skyline scrolls one full image width every 10 s. With a 176 px image at
					// 2500 ms into the cycle it sits at 176*2500/10000 = 44 px. The width goes
					// through FFloat before the scaling and back after it.
					skylineX = FFloat.quitPrecision((int) ((FFloat.addPrecision(ResourcesManager.iskyline.getWidth()) * ((currentTime - Game.lastTimeRead) % Define.SKYLINE_SCROLL_TIME) / Define.SKYLINE_SCROLL_TIME )));
				} else
					skylineX = 0;

				//update text loading (it can happen if the load graphics takes time)
				int numStrPoints = (int)((currentTime-Game.lastTimeRead)/Define.LOADING_DOTS_TIME % 4);
				// This gives 0 to 3 dots, one more every 500 ms, restarting every 2 s.
				loadingDots = "";
				for (int i=0;i<numStrPoints;i++) 
					loadingDots = loadingDots + ".";

				Ktext.setText(ResourcesManager.textSource[ResourcesManager.LOADING]+loadingDots, ResourcesManager.menuFont, loadingTextWidth, ResourcesManager.menuFont.getHeight());
					
				// The fade into the game starts only after 4 s on this screen, and only once per
				// entry; whoever sets PLAY_LOADING clears fadeStarted.
				if (currentTime - Game.lastTimeRead > Define.LOADING_TIME) {
					if (!fadeStarted) {
						Game.startFadeScreen();
						fadeStarted = true;
					}
					
					Game.updateFadeScreen();
					//Manage when the screen has faded a screen
					if (Game.isTriggerChange()) { 
						// menuState is set directly rather than through changeMenu(), so there is no
						// sleep and no option reset. The menu graphics are dropped before the map
						// is set up.
						menuState = PLAY;
						Sound.playSound(Sound.BEGIN_LEVEL);
						ResourcesManager.deleteGraphics();
						Game.init(Game.selectMap());
					}
				}
			break;
			
			case MISSION_END:				
				Game.touchSoftKey();
				// updateAnim is cleared on frames that leave this screen after a completed mission
				// or the finished game, which skips that frame's fade update.
				boolean updateAnim = true;
				currentTime = System.currentTimeMillis();
				if (ResourcesManager.iskyline != null) {
					skylineX = FFloat.quitPrecision((int) ((FFloat.addPrecision(ResourcesManager.iskyline.getWidth()) * ((currentTime - Game.lastTimeRead) % Define.SKYLINE_SCROLL_TIME) / Define.SKYLINE_SCROLL_TIME )));
				} else
					skylineX = 0;
				
				// Input on this screen is read only 4 s after entry. paint() uses the same delay
				// before showing the soft-key icons.
				if (currentTime - Game.lastTimeRead > 4000) {
					// Completing the story's mission 9 finishes the game. Raising nextMission to 10
					// puts every nextMission > 9 check into the finished state.
					if(Game.missionEndState == Game.ACCOMPLISHED && Game.nextMission == ResourcesManager.NUM_MISSIONS && !Game.freeMode) {
						//The user has finished the game
						Game.nextMission++; //there is no next mission
						Game.lastTimeRead = currentTime;
						fadeStarted = false;
						updateAnim = false;
						SavedData.SaveData(SavedData.SAVE_REC);
						changeMenu(MAIN_MENU, 1);
						Sound.playSound(Sound.MENU);
					} else if (Game.freeMode){
						if(Game.tPressSoftR || softRightPressed){
							// This is set directly, not through changeMenu(), so option state and
							// graphics are not reset. In free mode nextMission never advances.
							menuState = PLAY_LOADING;
							Game.lastTimeRead = currentTime;
							fadeStarted = false;
							if(Game.missionEndState == Game.ACCOMPLISHED) {
								updateAnim = false;
								SavedData.SaveData(SavedData.SAVE_REC);
							}
						} else if (Game.tPressSoftL || softLeftPressed) {
							changeMenu(MISSION_MENU, 1);
							Sound.playSound(Sound.MENU);
							Game.lastTimeRead = currentTime;
							if(Game.missionEndState == Game.ACCOMPLISHED) {
								updateAnim = false;
								SavedData.SaveData(SavedData.SAVE_REC);
							}
						}
					} else { //progress mode
						// In progress mode a completed mission moves nextMission on.
						if(Game.tPressSoftR || softRightPressed){
							Game.lastTimeRead = currentTime;
							menuState = PLAY_LOADING;
							fadeStarted = false;
							if(Game.missionEndState == Game.ACCOMPLISHED) {
								updateAnim = false;
								Game.nextMission++;
								SavedData.SaveData(SavedData.SAVE_REC);
							}
						} else if (Game.tPressSoftL || softLeftPressed) {
							Game.lastTimeRead = currentTime;
							if(Game.missionEndState == Game.ACCOMPLISHED) {
								updateAnim = false;
								Game.nextMission++;
								SavedData.SaveData(SavedData.SAVE_REC);
							}
							changeMenu(PLAY_MENU, 1);
							Sound.playSound(Sound.MENU);
						}
					}
				}
				if (updateAnim)
					Game.updateFadeScreen();
			break;
		}
	}
	
	
	/* ************************************* user input control ************************************/
	public static void gameNextState () {
		// The Pressed flags are one-frame edges: true only on the frame a key goes down. The Held
		// flags remember the previous frame.
		backPressed = false;
		softRightPressed = false;
		softLeftPressed = false;

		// A soft key is read only while its side shows an icon, so a hidden soft key never
		// triggers and its held flag is not updated while hidden.
		if (leftSoftIcon!=0) {
			if (!UserInput.isSoftKeyLeft()) {
				softLeftHeld = false;
			} else {
				if (!softLeftHeld) {
					softLeftHeld = true;
					softLeftPressed = true;
				}
			}
		}
		
		if (rightSoftIcon!=0) {
			if (!UserInput.isSoftKeyRight()) {
				softRightHeld = false;
			} else {
				if (!softRightHeld) {
					softRightHeld = true;
					softRightPressed = true;
				}
			}
		}
		
		if (!UserInput.isKeyBack() ) {
			backKeyHeld = false;
		} else {
			if (!backKeyHeld) {
				backKeyHeld = true;
				backPressed = true;
			}		
		}
		// Analyze the current menu Status and manage the actions
		switch (menuState) {

			/*****************************Logo Renrolia *****************************/
			case LOGO_RENROLIA:
			break;
	
			/***************** Phone Call - No in game ************************/
			case PLAY_PHONE:
				Game.checkForInput_PLAY_PHONE();
			break;
	
			/***************** Pause **********************/
			case PLAY_PAUSE:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
						moveOptionDown();
						keyDownHeld = true;
					}
				}
				
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
							moveOptionUp();
						keyUpHeld = true;
					}		
				}
				
				//Touch in the arrows?
				handleTouchArrowClick();
				
				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();
				
				boolean press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}
				
				if(press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					switch (getSelectedOption()) {
						case 0: //PLAY
							changeMenu(PLAY, 1);
							Sound.resumeSound();
							ResourcesManager.deleteGraphics();
							ResourcesManager.loadGraphics();
							if(Game.freeMode)
								ResourcesManager.loadTextSource(Game.currentMission); 
							else
								ResourcesManager.loadTextSource(Game.nextMission); 
							Game.lastTimeRead = Game.playerLastTime = System.currentTimeMillis();
							Sound.setVolume(Sound.getVolume()<<1);
						break;
						case 1: //RESTART
							changeMenu(LOSE_PROGRESS_WARN_SCREEN, 1);
						break;
						case 2: //SOUND
							previousMenuState = PLAY_PAUSE;
							changeMenu(ACT_SOUND_MENU, 1);
						break;
					}
				}
				
				//Soft left or back?
				if(softLeftPressed || Game.tPressSoftL || backPressed) {
					// These resume steps repeat those of option 0 above; keep both in step.
					changeMenu(PLAY, 1);
					Sound.resumeSound();
					ResourcesManager.deleteGraphics();
					ResourcesManager.loadGraphics();
					if(Game.freeMode)
						ResourcesManager.loadTextSource(Game.currentMission); 
					else
						ResourcesManager.loadTextSource(Game.nextMission); 
					Game.lastTimeRead = Game.playerLastTime  = System.currentTimeMillis();
					Sound.setVolume(Sound.getVolume()<<1);
				}
			break;
	
			/***************** PlAY ***********************/
			case PLAY:
				Game.checkForInput_PLAY();
			break;
	
			/***************** MAIN MENU ***********************/
			case MAIN_MENU:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
						moveOptionDown();
						keyDownHeld = true;
					}
				}
				
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						moveOptionUp();
						keyUpHeld = true;
					}		
				}
				//Touch in the arrows?
				handleTouchArrowClick();
				
				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();
	
				//Check Key fire pressed
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}
				
				if(press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					switch (getSelectedOption()) {
						case 0: //PLAY MENU
							changeMenu(PLAY_MENU, 100);
							break;
						case 1: //OPTION MENU
							// Copied here so the language arrows start at the current language.
							languageIndex = ResourcesManager.language;
							changeMenu(OPTION_MENU,100);
							break;
						case 2: //INSTRUCTION MENU
							changeMenu(INSTRUCTION_MENU,100);
							scrollLine = 0;
							break;
						case 3: //ABOUT MENU
							changeMenu(ABOUT_MENU,100);
							break;
						case 4: //EXIT
							changeMenu(EXIT_CONFIRMATION,100);
							break;
					}
				}

				//Exit?
				if(softLeftPressed || Game.tPressSoftL || backPressed) {
					changeMenu(EXIT_CONFIRMATION,100);
				}
			break;
			
			/***************** Option menu ***********************/
			case OPTION_MENU:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
						moveOptionDown();
						keyDownHeld = true;
					}
				}
				
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						moveOptionUp();
						keyUpHeld = true;
					}		
				}

				//Touch in the arrows?
				handleTouchArrowClick();
				
				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();

				//Change languages?
				if (!UserInput.isKeyRight() ) {
					keyRightHeld = false;
				} else {
					if (!keyRightHeld) {
						if(getSelectedOption()==1) {
							languageIndex++; //change language
							languageIndex = (byte)(languageIndex%ResourcesManager.NUM_LANGUAGES);
							keyRightHeld = true;
						}
					}
				}
				
				if (!UserInput.isKeyLeft() ) {
					keyLeftHeld = false;
				} else {
					if (!keyLeftHeld) {
						if(getSelectedOption()==1) {
							languageIndex--; //change language
							// languageIndex is a byte, so 0-1 is -1 and adding 3 gives 2. The
							// index must stay within 0..2, as textSource[LANGUAGE_BASE+languageIndex] reads
							// it.
							if (languageIndex<0)
								languageIndex += ResourcesManager.NUM_LANGUAGES;

							keyLeftHeld = true;
						}
					}		
				}
				
				//Check Key fire pressed
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}

				if (press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					switch (getSelectedOption()) {
						case 0: //SOUND MENU
							previousMenuState = OPTION_MENU;
							changeMenu(ACT_SOUND_MENU, 1);
						break;
						case 1: //LANGUAGE MENU
							previousMenuState = OPTION_MENU;
							changeMenu(SELECT_LAN_MENU, 1);
							languageIndex = ResourcesManager.language; //set the current language
						break;
						case 2: //BACK MAIN MENU
							changeMenu(MAIN_MENU, 100);
						break;
					}
				}
				
				
				//Soft left or back?
				if(softLeftPressed || Game.tPressSoftL || backPressed) {
					changeMenu(MAIN_MENU, 100);
				}
			break;
			
			/***************** SOUND menu ***********************/
			case ACT_SOUND_MENU:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
							moveOptionDown();
						keyDownHeld = true;
					}
				}
				
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						moveOptionUp();
						keyUpHeld = true;
					}		
				}
				//Touch in the arrows?
				handleTouchArrowClick();
				
				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();

				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}

				if (press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					switch (getSelectedOption()) {
						case 0: // 0: OFF
								Sound.deactivateSound();
						break;
						case 1: // 1: ON
							Sound.activateSound();
							// Music starts only when the return target is not the pause menu.
							if(previousMenuState!=PLAY_PAUSE) 
								Sound.playSound(Sound.MENU);
						break;
					}
					// Both choices return to the screen stored in previousMenuState.
					changeMenu(previousMenuState,1); // back to the previous menu
				}
			break;

			/***************** Wanna exit (Confirmation) ***********************/
			case EXIT_CONFIRMATION:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
						moveOptionDown();
						keyDownHeld = true;
					}
				}
				
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						moveOptionUp();
						keyUpHeld = true;
					}		
				}

				//Touch in the arrows?
				handleTouchArrowClick();
				
				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();

				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}
				
				if (press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					switch (getSelectedOption()) {
						case 0: //BACK MAIN MENU
							changeMenu(MAIN_MENU,1);
						break;
						case 1: //exit
							// The loop ends after this pass, and run() does the cleanup.
							exitRequested = true;
						break;
					}
				}
				
				// Only the back key returns from here, since this screen shows no left soft icon.
				if(backPressed) {
					changeMenu(MAIN_MENU,1);
				}
			break;

			/***************** INSTRUCTION MENU ***********************/
			case INSTRUCTION_MENU:
				updateSwipeDirections ();

				press = false;
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
						press = true;
						keyDownHeld = true;
					}		
				}
				
				// scrollLine may step past either end here. paint() stores back the line
				// Ktext.setScrollLine returns.
				if(press || dragDown)
					scrollLine++;

				press = false;
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						press = true;
						keyUpHeld = true;
					}		
				}
				
				if(press || dragUp)
					scrollLine--;
	
				//Back to menu
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}

				//Get touch position
				UserInput.getClickPos(touchPos);
				
				//Touch in the soft keys?
				Game.touchSoftKey();
				
				// touchPos[0] stays -1 without a click, so a touch anywhere leaves this screen, as
				// do fire, the left soft key and back.
				if(press || touchPos[0] != -1 || softLeftPressed || Game.tPressSoftL || backPressed) {
					changeMenu(MAIN_MENU,1);
				}
			break;

			/***************** ABOUT MENU ***********************/
			case ABOUT_MENU:
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}
	
				//Back to menu
				UserInput.getClickPos(touchPos);

				//Touch in the soft keys?
				Game.touchSoftKey();
				// As on the instructions screen, a touch anywhere returns to the main menu.
				if(press || touchPos[0] != -1 || softLeftPressed || Game.tPressSoftL || backPressed) {
					changeMenu(MAIN_MENU,1);
				}
			break;

			/*********************** Play Menu **********************************/
			case PLAY_MENU:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
							moveOptionDown();
						keyDownHeld = true;
					}
				}

				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						moveOptionUp();
						keyUpHeld = true;
					}
				}

				//Touch in the arrows? 
				handleTouchArrowClick();
				
				//Touch in the soft keys?
				Game.touchSoftKey();
				
				//Touch to select option?
				handleTouchDrag();
				

				//Check Key fire pressed
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}

				if (press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					// These three layouts must match the option counts set in changeMenu() and the
					// labels drawn in paint(). Above 9 the game is finished; above 1 a game is in
					// progress; otherwise nothing has been played yet.
					if(Game.nextMission>ResourcesManager.NUM_MISSIONS) {
						//game finished: new game, mission, back
						switch (getSelectedOption()) {
							case 0:
								changeMenu(NEW_GAME_WARN_SCREEN, 100);
							break;
							case 1:
								changeMenu(MISSION_MENU, 100);
								Game.currentMission = 1;
							break;
							case 2:
								changeMenu(MAIN_MENU, 100);
							break;
						}
					} else if(Game.nextMission>1) {
						//continue, new game, mission, back
						switch (getSelectedOption()) {
							case 0:
								changeMenu(PLAY_LOADING, 100);
								Game.lastTimeRead = System.currentTimeMillis();
								fadeStarted = false;
								Game.freeMode = false;
								Sound.pauseSound(true);
							break;
							case 1:
								changeMenu(NEW_GAME_WARN_SCREEN, 100);
							break;
							case 2:
								changeMenu(MISSION_MENU, 100);
								Game.currentMission = 1;
							break;
							case 3:
								changeMenu(MAIN_MENU, 100);
							break;
						}
					} else {
						//new game, back
						switch (getSelectedOption()) {
							case 0:
								changeMenu(PLAY_LOADING, 100);
								Game.lastTimeRead = System.currentTimeMillis();
								fadeStarted = false;
								Game.freeMode = false;
								Sound.pauseSound(true);
							break;
							case 1:
								changeMenu(MAIN_MENU, 100);
							break;
						}
					}
				}
				if(softLeftPressed || Game.tPressSoftL || backPressed){
					changeMenu(MAIN_MENU, 100);
				}
			break;

			/*********************** Select mission menu **********************************/
			case MISSION_MENU:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
							moveOptionDown();
						keyDownHeld = true;
					}
				}
				
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						moveOptionUp();
						keyUpHeld = true;
					}
				}
				//Touch in the arrows? 
				handleTouchArrowClick();

				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();
				updateSwipeDirections ();
				
				press = false;
				if (!UserInput.isKeyRight() ) {
					keyRightHeld = false;
				} else {
					if (!keyRightHeld) {
						press = true;
						keyRightHeld = true;
					}		
				}

				if(press || dragRight) {
					// currentMission cycles through 1..nextMission-1. With nextMission 5, the
					// right key takes 4 to 1 and the left key takes 1 to 4.
					if (getSelectedOption()==0) {
						//Change mission number
						Game.currentMission++;
						if (Game.currentMission==Game.nextMission)
							Game.currentMission = 1;
					}
				}

				press = false;
				if (!UserInput.isKeyLeft() ) {
					keyLeftHeld = false;
				} else {
					if (!keyLeftHeld) {
						press = true;
						keyLeftHeld = true;
					}		
				}

				if(press || dragLeft) {
					if (getSelectedOption()==0){
					//Change mission number
						Game.currentMission--;
						// 0 wraps to nextMission-1.
						if (Game.currentMission<=0)
							Game.currentMission = (byte) (Game.currentMission + Game .nextMission - 1);
					}
				}
				
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}

				if (press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					switch (getSelectedOption()) {
						case 0: //continue
							changeMenu(PLAY_LOADING, 100);
							Game.lastTimeRead = System.currentTimeMillis();
							fadeStarted = false;
							Game.freeMode = true; //This enables the mission END continue button to go to play menu
							Sound.pauseSound(true);
						break;
						case 1: //back
							changeMenu(PLAY_MENU, 100);
						break;
					}
				}

				//Soft left or back?
				if(softLeftPressed || Game.tPressSoftL || backPressed) {
					changeMenu(PLAY_MENU, 100);
				}
			break;
			
			/*****************Warning Screen - Lose progress*****************/
			case LOSE_PROGRESS_WARN_SCREEN:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
						moveOptionDown();
						keyDownHeld = true;
					}
				}
				
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						moveOptionUp();
						keyUpHeld = true;
					}		
				}
				//Touch in the arrows?
				handleTouchArrowClick();

				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();

				//Check Key fire pressed
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}

				if (press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					switch (getSelectedOption()) {
						case 0: //back
							changeMenu(PLAY_PAUSE,1);
						break;
						case 1: //leave the game to the main menu
							changeMenu(MAIN_MENU, 1);
							Game.freeStructures();
							ResourcesManager.deleteGraphics();
							ResourcesManager.loadGraphics();
							Sound.playSound(Sound.MENU);
							// hideNotify halves the volume when it auto-pauses play. Leaving the
							// game through this screen doubles it again (clamped to MAX_VOLUME).
							Sound.setVolume(Sound.getVolume()<<1);
						break;
					}
				}

			break;

			/*****************Select language screen*****************/
			case SELECT_LAN_MENU:
				// Up and down move between entries only when coming from the options menu. At
				// first start there is a single entry.
				if (previousMenuState==OPTION_MENU) {
					//Move between language and cancel
					if (!UserInput.isKeyDown() ) {
						keyDownHeld = false;
					} else {
						if (!keyDownHeld) {
								moveOptionDown();
							keyDownHeld = true;
						}
					}
					
					if (!UserInput.isKeyUp() ) {
						keyUpHeld = false;
					} else {
						if (!keyUpHeld) {
								moveOptionUp();
							keyUpHeld = true;
						}		
					}
				}
				//Touch in the arrows?
				handleTouchArrowClick();
				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();
				//Touch in the swipes?
				updateSwipeDirections ();

				//Change languages?
				press = false;
				if (!UserInput.isKeyRight() ) {
					keyRightHeld = false;
				} else {
					if (!keyRightHeld) {
						press = true;
						keyRightHeld = true;
					}		
				}
				// press = true if key or swipe pressed
				if(press || dragRight) {
					if (getSelectedOption()==0){
						//changes select language
						languageIndex = (byte)((languageIndex+1)%ResourcesManager.NUM_LANGUAGES); //change language
						// At first start the choice applies at once and the texts reload, so this
						// screen redraws in the chosen language.
						if(previousMenuState!=OPTION_MENU) {
							ResourcesManager.language = languageIndex;
							ResourcesManager.loadTextSource(ResourcesManager.TEXT_MENU);
						}
					}
				}

				press = false;
				if (!UserInput.isKeyLeft() ) {
					keyLeftHeld = false;
				} else {
					if (!keyLeftHeld) {
						press = true;
						keyLeftHeld = true;
					}		
				}

				if(press || dragLeft) {
					if (getSelectedOption()==0){
						languageIndex--; //change language
						if (languageIndex<0)
							languageIndex = (byte)(languageIndex+ResourcesManager.NUM_LANGUAGES);

						if(previousMenuState!=OPTION_MENU) {
							ResourcesManager.language = languageIndex;
							ResourcesManager.loadTextSource(ResourcesManager.TEXT_MENU);
						}
					}
				}
				
				//Choose option?
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}
				
				if (press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					// From the options menu, option 0 applies the language and stays here; option
					// 1 leaves.
					if (previousMenuState==OPTION_MENU) {
						switch (getSelectedOption()) {
							case 0: //apply the selected language
								ResourcesManager.language = languageIndex;
								ResourcesManager.loadTextSource(ResourcesManager.TEXT_MENU);
							break;
							case 1: //cancel/BACK
									changeMenu(previousMenuState,100);
									if (ResourcesManager.language == ResourcesManager.NO_LANG) //if no language
										ResourcesManager.obtainLanguage();
							break;
						}
					} else {
						// At first start this goes on to the stored screen and then points that
						// screen's return at the main menu. changeMenu() reads previousMenuState only
						// for SELECT_LAN_MENU, so the order of these two lines does not change
						// where this switch lands.
						changeMenu(previousMenuState,100);
						previousMenuState = MAIN_MENU;
						ResourcesManager.language = languageIndex;
					}
				}
				
				//Soft left or back? Only from the options menu, where the back icon shows.
				if(previousMenuState==OPTION_MENU && (softLeftPressed || Game.tPressSoftL || backPressed)) {
					changeMenu(previousMenuState,100);
				}
			break;

			/*****************Warning Screen - New or Load*****************/
			case NEW_GAME_WARN_SCREEN:
				if (!UserInput.isKeyDown() ) {
					keyDownHeld = false;
				} else {
					if (!keyDownHeld) {
						moveOptionDown();
						keyDownHeld = true;
					}
				}
				
				if (!UserInput.isKeyUp() ) {
					keyUpHeld = false;
				} else {
					if (!keyUpHeld) {
						moveOptionUp();
						keyUpHeld = true;
					}		
				}
				//Touch in the arrows?
				handleTouchArrowClick();

				
				//Touch in the soft keys?
				Game.touchSoftKey();
				//Touch to select option?
				handleTouchDrag();

				//pressed
				press = false;
				if (!UserInput.isKeyFire() ) {
					keyFireHeld = false;
				} else {
					if (!keyFireHeld) {
						press = true;
						keyFireHeld = true;
					}		
				}

				if (press || isOptionTouchReleased() || softRightPressed || Game.tPressSoftR) {
					switch (getSelectedOption()) {
						case 0: //back
							changeMenu(PLAY_MENU,1);
						break;
						case 1://new game
							changeMenu(PLAY_LOADING, 100);
							Game.lastTimeRead = System.currentTimeMillis();
							fadeStarted = false;
							Game.freeMode = false;
							// A new game restarts progress at mission 1 in progress mode.
							Game.nextMission = 1;
							Sound.pauseSound(true);
						break;
					}
				}
			break;
		}
		
	}
	
	
	/* ************************************* paint control ******************************************/
	public void paint( Graphics g ) {
		// Every screen draws into the fixed 176x208 back buffer, which is copied to the real
		// screen at the end.
		Graphics bbg = backBuffer.getGraphics();
		switch (menuState) {
			case LOGO_RENROLIA:
				ResourcesManager.loadGraphics();
				bbg.setColor(255, 255, 255);
				bbg.fillRect(0, 0, Define.SCR_WIDTH, Define.SCR_HEIGHT);
				bbg.drawImage(ResourcesManager.logoRenrolia, WIDTH_2, HEIGHT_2, Graphics.HCENTER|Graphics.VCENTER);
			break;
				
			case PLAY:
				Game.drawGame(bbg);
			break;
				
			case PLAY_PHONE:
				Game.drawGame(bbg);				
			break;
			
			/*********************** PAUSE ***************************/
			case PLAY_PAUSE:
				//continue, restart (lose progress), sound
				
				bbg.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);
				// Draw options menu
				if(topY==-1)
					topY = 126-(visButtonSpace>>1);
				
				int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
				for(int i=0; i<visNumOp; i++) {
					// The selected button swaps between its two images about every 120 ms, on a
					// 239 ms cycle.
					if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
						bbg.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
					} else {
						bbg.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
					}
					//Draw text
					switch (visBase+i) {
						case 0: //continue
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.CONTINUE], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
						case 1: //restart
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK_TO_MENU], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
						case 2: //sound
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.SOUND], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
					}
					Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
				}
				//Paint scroll arrows
				paintScrollArrows(bbg);
			break;
			
			/*********************** Select language ***************************/
			case SELECT_LAN_MENU:
				paintSelectLanguageMenu(bbg);
			break;

			/*********************** SOUND Menu **************************/
			case ACT_SOUND_MENU:
				paintSoundMenu(bbg);
			break;
				
			/*********************** Instructions ***************************/
			case INSTRUCTION_MENU:
				bbg.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

				//background
				paintDialogFrame(bbg, WIDTH_20+3, 60, (WIDTH_2<<1)-((WIDTH_20+3)<<1), 135);
				
				//Instruction heading
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.INTRUCTIONS], ResourcesManager.menuFont, WIDTH_2<<1, ResourcesManager.menuFont.getHeight());
				Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, 60, Ktext.CENTER_ALINGMENT);
				//Instructions for touch or key devices
				Ktext.setText(ResourcesManager.textSource[UserInput.touchSupported? ResourcesManager.INFO_TOUCH_TEXT : ResourcesManager.INFO_TEXT], ResourcesManager.dialogFont, 143, 86);
				// Ktext returns the line it will show. Storing it keeps the next key or swipe
				// relative to a valid line.
				scrollLine = Ktext.setScrollLine(scrollLine);
				Ktext.drawText(bbg, ResourcesManager.dialogFont, WIDTH_2, 139-(Ktext.textHeight>>1), Ktext.CENTER_ALINGMENT);
				//Blink scroll arrows
				int blinkArrowY = 139-(Ktext.textHeight>>1);
				// Each arrow shows only where more text lies in that direction, blinking 250 ms on
				// and 250 ms off.
				if(!Ktext.isBegin() && System.currentTimeMillis() % 500 < 250) {
					bbg.setColor(207, 224, 224);
					bbg.fillTriangle(WIDTH_2-4,blinkArrowY-3,WIDTH_2+4,blinkArrowY-3,WIDTH_2,blinkArrowY-6);
				}
				if(!Ktext.isEnd() && System.currentTimeMillis() % 500 < 250) {
					bbg.setColor(207, 224, 224);
					bbg.fillTriangle(WIDTH_2-4,blinkArrowY+Ktext.textHeight+3,WIDTH_2+4,blinkArrowY+Ktext.textHeight+3,WIDTH_2,blinkArrowY+Ktext.textHeight+6);
				}
			break;

			/*********************** ABOUT Draw *****************************/
			case ABOUT_MENU:
				bbg.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

				 //background
				paintDialogFrame(bbg, WIDTH_20+3, 60, (WIDTH_2<<1)-((WIDTH_20+3)<<1), 135);

				Ktext.setText(ResourcesManager.textSource[ResourcesManager.ABOUT], ResourcesManager.menuFont, WIDTH_2<<1, ResourcesManager.menuFont.getHeight());
				Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, 60, Ktext.CENTER_ALINGMENT);
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.ABOUT_LINE1], ResourcesManager.dialogFont, Define.SCR_WIDTH, ResourcesManager.dialogFont.getHeight());
				Ktext.drawText(bbg, ResourcesManager.dialogFont, WIDTH_2, 108-(ResourcesManager.dialogFont.getHeight()>>1), Ktext.CENTER_ALINGMENT);
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.ABOUT_LINE2], ResourcesManager.dialogFont, Define.SCR_WIDTH, ResourcesManager.dialogFont.getHeight());
				Ktext.drawText(bbg, ResourcesManager.dialogFont, WIDTH_2, 129-(ResourcesManager.dialogFont.getHeight()>>1), Ktext.CENTER_ALINGMENT);
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.ABOUT_LINE3], ResourcesManager.dialogFont, Define.SCR_WIDTH, ResourcesManager.dialogFont.getHeight());
				Ktext.drawText(bbg, ResourcesManager.dialogFont, WIDTH_2, 149-(ResourcesManager.dialogFont.getHeight()>>1), Ktext.CENTER_ALINGMENT);
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.ABOUT_LINE4], ResourcesManager.dialogFont, Define.SCR_WIDTH, ResourcesManager.dialogFont.getHeight()*3);
				Ktext.drawText(bbg, ResourcesManager.dialogFont, WIDTH_2, 170-(ResourcesManager.dialogFont.getHeight()>>1), Ktext.CENTER_ALINGMENT);
			break;
			
			/*****************PLAY MENU*****************/
			case PLAY_MENU:
				bbg.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);
	
				// Draw options menu
				if(topY==-1)
					topY = 126-(visButtonSpace>>1);
				
				offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
				for(int i=0; i<visNumOp; i++) {
					if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
						bbg.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
					} else {
						bbg.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
					}
					//Draw text depending on the player progress
					if(Game.nextMission>ResourcesManager.NUM_MISSIONS) {
						switch (visBase+i) {
							case 0: //new game
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.NEW_GAME], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
							case 1: //mission
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.FREE_MODE], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
							case 2: //back
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
						}
					} else if(Game.nextMission>1) {
						switch (visBase+i) {
							case 0: //continue
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.CONTINUE], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
							case 1: //new game
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.NEW_GAME], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
							case 2: //mission
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.FREE_MODE], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
							case 3: //back
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
						}
					} else {
						switch (visBase+i) {
							case 0: //new game
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.NEW_GAME], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
							case 1: //back
								Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
							break;
						}
					}
					Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
				}

				//Paint scroll arrows
				paintScrollArrows(bbg);

			break;

			/***************** MAIN MENU ***********************/
			case MAIN_MENU:
				bbg.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);
	
				// Draw options menu
				if(topY==-1)
					topY = 126-(visButtonSpace>>1);
				
				offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
				for(int i=0; i<visNumOp; i++) {
					if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
						bbg.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
					} else {
						bbg.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
					}
					//Draw text
					switch (visBase+i) {
						case 0: //play
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.PLAY], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
						case 1: //option
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.OPTIONS], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
						case 2: //instruction
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.INTRUCTIONS], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
						case 3: //about
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.ABOUT], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
						case 4: //exit
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.EXIT], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
					}
					Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
				}

				// Scroll up Up arrow - blink
				if(paintUpArrow && System.currentTimeMillis() % 500 < 250){
					ResourcesManager.arrowVer.setFrame(0);
					ResourcesManager.arrowVer.setPosition(WIDTH_2-(arrowWidth>>1), 70+((visSpace-visButtonSpace)>>1));
					ResourcesManager.arrowVer.paint(bbg);
				}
				// Scroll down - blink
				if(paintDownArrow && System.currentTimeMillis() % 500 < 250){
					ResourcesManager.arrowVer.setFrame(1);
					ResourcesManager.arrowVer.setPosition(WIDTH_2-(arrowWidth>>1), 70+((visSpace-visButtonSpace)>>1)+visButtonSpace-arrowHeight);
					ResourcesManager.arrowVer.paint(bbg);
				}		
			break;

			/***************** OPTION MENU ***********************/
			case OPTION_MENU:
				bbg.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

				// Draw options menu
				if(topY==-1)
					topY = 126-(visButtonSpace>>1);

				offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
				for(int i=0; i<visNumOp; i++) {
					if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
						bbg.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
					} else {
						bbg.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
					}
					//Draw text
					switch (visBase+i) {
						case 0: //sound
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.SOUND], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
						case 1: //language
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.LANGUAGE], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
						case 2: //back
							Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
						break;
					}
					Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
				}

				//Paint scroll arrows
				paintScrollArrows(bbg);

				//Title
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.OPTIONS], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
				Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, 60, Ktext.CENTER_ALINGMENT);
			break;
			
			/****************************** MAP MENU ******************************/
			case MISSION_MENU:
				paintMissionMenu(bbg);
			break;
				

			/*****************Warning Screen*****************/
			case NEW_GAME_WARN_SCREEN:
				paintNewGameWarn(bbg);
			break;

			/*****************Warning Screen - Lose progress*****************/
			case LOSE_PROGRESS_WARN_SCREEN:
				paintLoseProgressWarn(bbg);
			break;

			/*****************Warning Screen - Exit Confirmation*****************/
			case EXIT_CONFIRMATION:
				paintExitConfirmMenu(bbg);
			break;

			/*****************Loading Screen*****************/
			case PLAY_LOADING:
				bbg.setColor(0, 0, 0);
				bbg.fillRect(0, 0, Define.SCR_WIDTH, Define.SCR_HEIGHT);
				//Background
				if (ResourcesManager.iskyline != null) {
					bbg.drawImage(ResourcesManager.iskyline, skylineX, Define.SCR_HEIGHT - ResourcesManager.iskyline.getHeight(), 0);
					bbg.drawImage(ResourcesManager.iskyline, skylineX - ResourcesManager.iskyline.getWidth(), Define.SCR_HEIGHT - ResourcesManager.iskyline.getHeight(), 0);
				}
				Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2-(loadingTextWidth>>1), HEIGHT_2-(ResourcesManager.menuFont.getHeight()>>1), Ktext.LEFT_ALINGMENT);
				Game.drawFadeScreen(bbg);
			break;

			/*****************Mission end Screen*****************/
			case MISSION_END:
				bbg.setColor(0, 0, 0);
				bbg.fillRect(0, 0, Define.SCR_WIDTH, Define.SCR_HEIGHT);
				//Mission title
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.SELECT_MISSION], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
				Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, 34, Ktext.CENTER_ALINGMENT);
				//Mission completed/GameOver
				if (Game.missionEndState == Game.ACCOMPLISHED) {
					Ktext.setText(ResourcesManager.textSource[ResourcesManager.MIS_ACC], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
				} else	
					Ktext.setText(ResourcesManager.textSource[ResourcesManager.MIS_FAIL], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
				Ktext.drawText(bbg, ResourcesManager.menuFont, WIDTH_2, HEIGHT_3, Ktext.CENTER_ALINGMENT);

				//Draws the message of the mission end state
				switch (Game.missionEndState) {
					case Game.ACCOMPLISHED:
						Ktext.setText(ResourcesManager.textSource[ResourcesManager.MIS_POINTS], ResourcesManager.dialogFont, 154, ResourcesManager.menuFont.getHeight()<<3);
					break;
					case Game.TIME_UP:
						Ktext.setText(ResourcesManager.textSource[ResourcesManager.MIS_TIME_UP], ResourcesManager.dialogFont, 154, ResourcesManager.menuFont.getHeight()<<3);
					break;
					case Game.OVER_RUN:
						Ktext.setText(ResourcesManager.textSource[ResourcesManager.MIS_OVER_RUN], ResourcesManager.dialogFont, 154, ResourcesManager.menuFont.getHeight()<<3);
					break;
					case Game.CRASH:
						Ktext.setText(ResourcesManager.textSource[ResourcesManager.MIS_CRASH], ResourcesManager.dialogFont, 154, ResourcesManager.menuFont.getHeight()<<3);
					break;
				}

				if (Game.missionEndState == Game.ACCOMPLISHED) {
					//Shows the points
					Ktext.drawText(bbg, ResourcesManager.dialogFont, WIDTH_20+3, 138, Ktext.LEFT_ALINGMENT);
					Ktext.setText(Game.points+"", ResourcesManager.dialogFont, 154, ResourcesManager.menuFont.getHeight()<<2); 
					Ktext.drawText(bbg, ResourcesManager.dialogFont, 165, 138, Ktext.RIGHT_ALINGMENT);
				} else {
					Ktext.drawText(bbg, ResourcesManager.dialogFont, WIDTH_2, 138, Ktext.CENTER_ALINGMENT);
				}
				
				if(ResourcesManager.iskyline != null) {
					bbg.drawImage(ResourcesManager.iskyline, skylineX, Define.SCR_HEIGHT - ResourcesManager.iskyline.getHeight(), 0);
					bbg.drawImage(ResourcesManager.iskyline, skylineX-ResourcesManager.iskyline.getWidth(), Define.SCR_HEIGHT - ResourcesManager.iskyline.getHeight(), 0);
				}
				Game.drawFadeScreen(bbg);
			break;
		}

		
		//Soft key icons for all the screens, but not while fading or before the mission end screen is shown
		if((!fadeStarted || Game.continueExecution()) && (menuState!=MISSION_END || (menuState==MISSION_END && (System.currentTimeMillis()-Game.lastTimeRead)>4000))) {
			// Soft icons are hidden while a fade runs, unless Game.continueExecution() holds. On
			// the mission-end screen they stay hidden until 4 s have passed, the same delay as its
			// input.
			Image image;
			if (leftSoftIcon!=0) {
				image = getIconImage(leftSoftIcon);
				bbg.drawImage(image, SKXCoorL-(image.getWidth()>>1), SKYCoor-(image.getHeight()>>1), 0);
			}	
			if (rightSoftIcon!=0) {
				image = getIconImage(rightSoftIcon);
				//Shake the icon if the message has not been read
				int offsetX = 0;
				int offsetY = 0;
				if (menuState==PLAY && !Game.onConversation && Game.unreadMessage && ((System.currentTimeMillis()%2000)>1000)) {
					// Random.nextInt() may be negative, so each offset ranges from -(n-1) to n-1,
					// where n is a quarter of the icon size. The shake runs in the second half of
					// every 2 s.
					offsetX = Game.genRandom.nextInt()%(image.getHeight()>>2);
					offsetY = Game.genRandom.nextInt()%(image.getWidth()>>2);
				}
				//Draw it anyway
				bbg.drawImage(image, SKXCoorR-(image.getWidth()>>1)+offsetX, SKYCoor-(image.getHeight()>>1)+offsetY, 0);
			}
		}
		
		//Rotate the back buffer when the screen is not 176 pixels wide
		if (getWidth()!=Define.SCR_WIDTH) {
			// Graphics.drawRegion takes Sprite transform values. 6 is TRANS_ROT270, a quarter
			// turn, for screens not 176 px wide; 0 is TRANS_NONE. An anchor of 0 is treated as
			// top-left.
			g.drawRegion(backBuffer, 0, 0, Define.SCR_WIDTH, Define.SCR_HEIGHT, Sprite.TRANS_ROT270, 0, 0, 0);
		}else {
			g.drawRegion(backBuffer, 0, 0, Define.SCR_WIDTH, Define.SCR_HEIGHT, Sprite.TRANS_NONE, 0, 0, 0);
		}
	}

	//Text of the two-option menus: negative answer first, positive second
	private static void setAlertOptionText (int optionIndex) {
		switch (optionIndex) {
			case 0:
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.NO_ALERT], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
			break;
			case 1:
				Ktext.setText(ResourcesManager.textSource[ResourcesManager.YES_ALERT], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
			break;
		}
	}
	
	private static void paintSoundMenu (Graphics g) {
		g.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

		// Draw options menu
		if(topY==-1)
			topY = 126-(visButtonSpace>>1);
		
		int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
		for(int i=0; i<visNumOp; i++) {
			if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
				g.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			} else {
				g.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			}
	
			//Draw text
			setAlertOptionText(visBase+i);
			Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
		}
		
		//Paint scroll arrows
		paintScrollArrows(g);
	
		//Title
		Ktext.setText(ResourcesManager.textSource[ResourcesManager.ACTIVATE_SOUND], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
		Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, 60, Ktext.CENTER_ALINGMENT);
	}
	
	private static void paintExitConfirmMenu (Graphics g) {
		g.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

		// Draw options menu
		if(topY==-1)
			topY = 132-(visButtonSpace>>1);
		
		int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
		for(int i=0; i<visNumOp; i++) {
			if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
				g.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			} else {
				g.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			}
	
			//Draw text
			setAlertOptionText(visBase+i);
			Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
		}
		
		//Paint scroll arrows
		paintScrollArrows(g);
		
		Ktext.setText(ResourcesManager.textSource[ResourcesManager.EXIT_CONFIRM], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
		Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, 60, Ktext.CENTER_ALINGMENT);
	}

	private static void paintNewGameWarn (Graphics g) {
		g.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

		Ktext.setText(ResourcesManager.textSource[ResourcesManager.NEW_GAME_WARN], ResourcesManager.dialogFont, 143, Define.SCR_HEIGHT);
		paintDialogFrame(g, WIDTH_20+3, 60, (WIDTH_2<<1)-((WIDTH_20+3)<<1), 10+Ktext.textHeight+3);
		
		Ktext.setText(ResourcesManager.textSource[ResourcesManager.ATTENTION], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
		Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, 60, Ktext.CENTER_ALINGMENT);
		
		
		// The text is set again because the title replaced Ktext's text, and topY below reads this
		// text's textHeight. The shift binds after the subtractions. With textHeight 40 the frame
		// is 53 px high, and the button block is centred on 70+40+13+((138-40-26)>>1) = 159.
		Ktext.setText(ResourcesManager.textSource[ResourcesManager.NEW_GAME_WARN], ResourcesManager.dialogFont, 143, Define.SCR_HEIGHT);
		Ktext.drawText(g, ResourcesManager.dialogFont, WIDTH_2, 70, Ktext.CENTER_ALINGMENT);
		
		// Draw options menu below the dialog
		if(topY==-1)
			topY = 70+Ktext.textHeight+13+(138-Ktext.textHeight-26>>1)-(visButtonSpace>>1);

		int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
		for(int i=0; i<visNumOp; i++) {
			if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
				g.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			} else {
				g.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			}
			//Draw text
			setAlertOptionText(visBase+i);
			Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
		}
		
		//Paint scroll arrows
		paintScrollArrows(g);
	}

	private static void paintLoseProgressWarn (Graphics g) {
		g.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

		Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK_TO_MENU_WARN], ResourcesManager.dialogFont, 143, Define.SCR_HEIGHT);
		paintDialogFrame(g, WIDTH_20+3, 60, (WIDTH_2<<1)-((WIDTH_20+3)<<1), 10+Ktext.textHeight+3);
		
		Ktext.setText(ResourcesManager.textSource[ResourcesManager.ATTENTION], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
		Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, 60, Ktext.CENTER_ALINGMENT);
		
		
		// The text is set again as in paintNewGameWarn, so topY below uses this text's height.
		Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK_TO_MENU_WARN], ResourcesManager.dialogFont, 143, Define.SCR_HEIGHT);
		Ktext.drawText(g, ResourcesManager.dialogFont, WIDTH_2, 70, Ktext.CENTER_ALINGMENT);
		
		// Draw options menu below the dialog
		if(topY==-1)
			topY = 70+Ktext.textHeight+13+(138-Ktext.textHeight-26>>1)-(visButtonSpace>>1);

		int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
		for(int i=0; i<visNumOp; i++) {
			if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
				g.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			} else {
				g.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			}
	
			//Draw text
			setAlertOptionText(visBase+i);
			Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
		}
		
		//Paint scroll arrows
		paintScrollArrows(g);
	}

	private static void paintSelectLanguageMenu (Graphics g) {
		g.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

		// Draw options menu
		if(topY==-1)
			topY = 126-(visButtonSpace>>1);
				
		int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
		for(int i=0; i<visNumOp; i++) {
			if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
				g.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			} else {
				g.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			}
			//Draw text
			switch (visBase+i) {
				case 0: //selected language name
					Ktext.setText(ResourcesManager.textSource[ResourcesManager.LANGUAGE_BASE+languageIndex], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
				break;
				case 1: //cancel/back
					Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
				break;
			}
			Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
		}
		
		//Paint scroll arrows
		paintScrollArrows(g);
		
		//Left arrow, highlighted when the language option is selected
		ResourcesManager.arrowHor.setFrame(0+((getSelectedOption()==0)?2:0));
		ResourcesManager.arrowHor.setPosition(WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1)+(ResourcesManager.ibuttonSel.getWidth()>>4), topY+offsetY+(buttonHeight>>1)-(ResourcesManager.arrowHor.getHeight()>>1));
		ResourcesManager.arrowHor.paint(g);
		//Right Arrow
		ResourcesManager.arrowHor.setFrame(1+((getSelectedOption()==0)?2:0));
		// The right arrow reuses the Y just set for the left arrow, so these calls must stay in
		// this order. Both arrows sit 1/16 of the button width inside its edges.
		ResourcesManager.arrowHor.setPosition(WIDTH_2+(ResourcesManager.ibuttonSel.getWidth()>>1)-(ResourcesManager.ibuttonSel.getWidth()>>4)-ResourcesManager.arrowHor.getWidth(), ResourcesManager.arrowHor.getY());
		ResourcesManager.arrowHor.paint(g);
		
		//Title
		Ktext.setText(ResourcesManager.textSource[ResourcesManager.SELECT_LAN], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
		Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, 60, Ktext.CENTER_ALINGMENT);
	}
	
	private static void paintMissionMenu (Graphics g) {
		g.drawImage(ResourcesManager.imenuBackground, 0, 0, Graphics.TOP|Graphics.LEFT);

		// Draw options menu
		if(topY==-1)
			topY = 126-(visButtonSpace>>1);
	
		int offsetY = ((paintDownArrow || paintUpArrow)? (arrowHeight+interSpace) : 0);
		for(int i=0; i<visNumOp; i++) {
			if(i==visOpSel && (System.currentTimeMillis()%Define.TWINKLE_CICLE)>119) {
				g.drawImage(ResourcesManager.ibuttonSel, WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			} else {
				g.drawImage(ResourcesManager.ibuttonNor, WIDTH_2-(ResourcesManager.ibuttonNor.getWidth()>>1), topY+offsetY+(interSpace+buttonHeight)*i, 0);
			}
			//Draw text
			switch (visBase+i) {
				case 0: //mission name
					//" <  Mission XX  >"  - arrows left and right for mission
					Ktext.setText(ResourcesManager.textSource[ResourcesManager.SELECT_MISSION]+" "+Game.currentMission, ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight());
				break;
				case 1: //back
					Ktext.setText(ResourcesManager.textSource[ResourcesManager.BACK], ResourcesManager.menuFont, Define.SCR_WIDTH, ResourcesManager.menuFont.getHeight()); 
				break;
			}
			Ktext.drawText(g, ResourcesManager.menuFont, WIDTH_2, topY+offsetY+(interSpace+buttonHeight)*i + typeHeightCorrection, Ktext.CENTER_ALINGMENT);
		}				

		//Paint scroll arrows
		paintScrollArrows(g);

		//Draw left right ONLY IF MISSION > 2 (if you have finished 2 missions or more already)
		if(Game.nextMission>2) {
			//Left arrow, highlighted when the mission option is selected
			ResourcesManager.arrowHor.setFrame(0+((getSelectedOption()==0)?2:0));
			ResourcesManager.arrowHor.setPosition(WIDTH_2-(ResourcesManager.ibuttonSel.getWidth()>>1)+(ResourcesManager.ibuttonSel.getWidth()>>4), topY+offsetY+(buttonHeight>>1)-(ResourcesManager.arrowHor.getHeight()>>1));
			ResourcesManager.arrowHor.paint(g);
			//Right Arrow
			ResourcesManager.arrowHor.setFrame(1+((getSelectedOption()==0)?2:0));
			ResourcesManager.arrowHor.setPosition(WIDTH_2+(ResourcesManager.ibuttonSel.getWidth()>>1)-(ResourcesManager.ibuttonSel.getWidth()>>4)-ResourcesManager.arrowHor.getWidth(), ResourcesManager.arrowHor.getY());
			ResourcesManager.arrowHor.paint(g);
		}
	}

	//Get the soft buton icon according to the icon index
	private static Image getIconImage (byte currentByteIcon) {
		// Codes match those set in update(). 0 or any unknown code gives null, so callers test for
		// 0 first.
		switch (currentByteIcon) {
			case 1: //ok
				return ResourcesManager.iokIcon;
			case 2: //back
				return ResourcesManager.ibackIcon;
			case 3: //next
				return ResourcesManager.inextIcon;
			case 4: //exit
				return ResourcesManager.iexitIcon;
			case 5: //pause
				return ResourcesManager.ipauseIcon;
			case 6: //message
				return ResourcesManager.imessageIcon;
			default: //none
				return null;
		}
	}

	
	/*************************** changeMenu - it changes the menu after a certain time *****************************/
	public static void changeMenu (byte newMenu, int timeInMs) {
		changeMenuCalls++;
		// The switch happens only once this method has been called more than timeInMs/1000 times
		// in a row. Any delay under 1000 ms switches on the first call. With 1000, the first call
		// only counts up to 1, and the second call (2 > 1) switches after sleeping 1000 ms.
		if (changeMenuCalls>(timeInMs/1000)) {
			try {
				// The sleep blocks whichever thread called changeMenu(): the game loop, or the thread
				// that delivered hideNotify.
				Thread.sleep(timeInMs);
			} catch (Exception e) {}
	
			//Change the status menu immediately
			menuState = newMenu;
			// Every switch reloads the graphics set, and the option layout below is measured from
			// images loaded here.
			ResourcesManager.deleteGraphics();
			ResourcesManager.loadGraphics();
			//Init menu - set default values
			byte numOpTemp = 0;
	
			switch (menuState) {
				case MAIN_MENU:
					numOpTemp = (byte) (N_OP_MAIN_MENU-(UserInput.touchSupported?0:1)); //last option only shown on touch devices
				break;
				case SELECT_LAN_MENU:
					numOpTemp = (previousMenuState==OPTION_MENU) ? (byte) (N_OP_SELECT_LAN_MENU-(UserInput.touchSupported?0:1)) : N_OP_SELECT_LAN_MENU_INI;
				break;
				case EXIT_CONFIRMATION:
					numOpTemp = N_OP_EXIT_CONFIRM;
				break;
				case ACT_SOUND_MENU:
					numOpTemp = N_OP_ACT_SOUND_MENU;
				break;
				case LOSE_PROGRESS_WARN_SCREEN:
					numOpTemp = N_OP_LOSE_PROGRESS_WARN_SCREEN;
				break;
				case NEW_GAME_WARN_SCREEN:
					numOpTemp = N_OP_NEW_GAME_WARN_SCREEN;
				break;
				case OPTION_MENU:
					numOpTemp = (byte) (N_OP_OPTION_MENU-(UserInput.touchSupported?0:1)); //last option only shown on touch devices
				break;
				case INSTRUCTION_MENU:
				break;
				case ABOUT_MENU:
				break;
				case PLAY_PAUSE:
					numOpTemp = N_OP_PLAY_PAUSE;
				break;
	
				case PLAY_MENU:
					// These counts follow the same progress tests as the PLAY_MENU input and paint
					// code. On key devices the last entry, back, is dropped, and the left soft key
					// or back key leaves instead.
					if(Game.nextMission>ResourcesManager.NUM_MISSIONS) 
						numOpTemp = (byte) (N_OP_PLAY_MENU_FINISHED -(UserInput.touchSupported?0:1)); 
					else if(Game.nextMission>1) 
						numOpTemp = (byte) (N_OP_PLAY_MENU_FULL-(UserInput.touchSupported?0:1)); 
					else
						numOpTemp = (byte) (N_OP_PLAY_MENU_NEW-(UserInput.touchSupported?0:1)); 
				break;
				
				case MISSION_MENU:
					numOpTemp = (byte) (N_OP_MISSION_MENU-(UserInput.touchSupported?0:1)); 
				break;
				case LOGO_RENROLIA:
				case PLAY:
	
				break;
			}
	
			numOp = numOpTemp;
			// Measurements are taken once, from the first skin loaded, and later reloads keep
			// them. interSpace is half a button height on touch devices and an eighth on key
			// devices; 24 px buttons give 12 or 3.
			if (!meassuresInit) {
				//Load skin and set the measurement for the options draw
				buttonHeight = ResourcesManager.ibuttonNor.getHeight();
				typeHeightCorrection = (buttonHeight-ResourcesManager.menuFont.getHeight())>>1;
				interSpace = ResourcesManager.ibuttonNor.getHeight()>>(UserInput.touchSupported?1:3);
				arrowHeight = ResourcesManager.arrowVer.getHeight();
				arrowWidth = ResourcesManager.arrowVer.getWidth();
				visSpace = 112;
				meassuresInit = true;
			}
			topY = -1; //To set the topY after the modification of visButtonSpaces in the next sentence
			visOpSel = visBase = 0;
	
			//Set initial arrow status
			paintUpArrow = false;
			
			// This is the height of all options. For 5 options, 20 px buttons and 10 px gaps it is
			// 5*20+4*10 = 140.
			buttonSpace = (numOp*buttonHeight // Height of complete buttons
										+(numOp-1)*interSpace); //space between them
			// When the buttons do not all fit in visSpace, the visible count leaves room for one
			// arrow row above and one below. The +1 counts the first button, which needs no gap of
			// its own. With 20 px buttons, 10 px gaps and 8 px arrows, a 5-option menu
			// (buttonSpace 140 > 112) shows (112-20-36)/30+1 = 2 rows.
			if (visSpace<buttonSpace){
				// visible space is the buttonSpace removing room for the scrolls, one up and one down, + 1 buttonSpace to get eliminated
				// the rounded by default due to int types.
				visNumOp = (byte) (((visSpace-buttonHeight-((arrowHeight+interSpace)<<1))/(buttonHeight+interSpace))+1);
			} else
				visNumOp = numOp;
			
			// In the scrolled case the block also holds both arrows and a gap at each end. For the
			// 2 rows in the example above that is 2*20+2*8+3*10 = 86.
			if (visNumOp==numOp)
				visButtonSpace = buttonSpace;
			else
				visButtonSpace = visNumOp*buttonHeight+(arrowHeight<<1)+interSpace*(visNumOp+1); // + interSpace*2 to draw arrows
	
			// Only the down arrow can show at first, because the selection restarts at the top.
			paintDownArrow = (visNumOp!=numOp);
	
			resetOptionSelected();
			UserInput.eventReceived();
	
			// Icons and touched soft-key flags are cleared so the soft-key press that caused this
			// switch is not read again by the new screen. update() assigns the new screen's icons
			// on a later pass.
			rightSoftIcon = 0;
			leftSoftIcon = 0;
			Game.tPressSoftR = false;
			Game.tPressSoftL = false;
			changeMenuCalls = 0;
		}
	}
	
	/************************************
	 * Paint board for dialog: shade, borders and corners
	 */
	private static void paintDialogFrame (Graphics g, int x, int y, int width, int height) {
		//Paint shade - set clip rect to prevent images over the border
		g.setClip(x, y, width, height);
		// The shade image is tiled from (x, y) through the far edges, and the clip cuts tiles that
		// pass the frame. For the frame most screens use, x = 8+3 = 11 and width = 176-22 = 154,
		// so tiles run to 165.
		for(int i=x;i<=((x+width));i+=ResourcesManager.ishade.getWidth()) { 
			for(int j=y;j<=((y+height));j+=ResourcesManager.ishade.getHeight()) {
				g.drawImage(ResourcesManager.ishade, i, j, 0); 
			}
		}
		//Reset clip
		g.setClip(0, 0, Define.SCR_WIDTH, Define.SCR_HEIGHT);

		//Paint top/bottom borders - set clip rect to prevent images over the border
		g.setClip(x, g.getClipY(), width, g.getClipHeight());
		// The clip set just above comes after a full-screen reset, so it keeps full height and
		// trims only bars that run past the frame's sides. The bars sit just outside the top and
		// bottom edges.
		for(int i=x;i<=((x+width));i+=ResourcesManager.ihorBar.getWidth()) { 
			//top
			g.drawImage(ResourcesManager.ihorBar, i, y-ResourcesManager.ihorBar.getHeight(), 0);
			g.drawImage(ResourcesManager.ihorBar, i, y+height, 0); //bottom
		}
		//Reset clip
		g.setClip(0, 0, Define.SCR_WIDTH, Define.SCR_HEIGHT);
		
		//Paint left/right borders - set clip rect to prevent images over the border
		g.setClip(g.getClipX(), y, g.getClipWidth(), height);
		// Here the clip keeps full width and trims only bars that run past the frame's top and
		// bottom.
		for(int i=y;i<=((y+height));i+=ResourcesManager.iverBar.getHeight()) { 
			//left
			g.drawImage(ResourcesManager.iverBar, x-ResourcesManager.iverBar.getWidth(), i, 0);
			g.drawImage(ResourcesManager.iverBar, x+width, i, 0); //right
		}
		//Reset clip
		g.setClip(0, 0, Define.SCR_WIDTH, Define.SCR_HEIGHT);

		//Corners
		int ds = 3*ResourcesManager.ihorBar.getHeight()>>1;
		// Corners are pushed outward by ds, 1.5 bar heights; 3*h is taken before the shift, so a 4
		// px bar gives 6.
		ResourcesManager.corner.setFrame(3);
		ResourcesManager.corner.setPosition(x-ds, y-ds);
		ResourcesManager.corner.paint(g);
		ResourcesManager.corner.setFrame(2);
		ResourcesManager.corner.setPosition(x+width-(ResourcesManager.corner.getWidth())+ds, y-ds);
		ResourcesManager.corner.paint(g);

		ResourcesManager.corner.setFrame(1);
		ResourcesManager.corner.setPosition(x-ds, y+height-(ResourcesManager.corner.getWidth())+ds);
		ResourcesManager.corner.paint(g);
		ResourcesManager.corner.setFrame(0);
		ResourcesManager.corner.setPosition(x+width-(ResourcesManager.corner.getWidth())+ds, y+height-(ResourcesManager.corner.getWidth())+ds);
		ResourcesManager.corner.paint(g);
	}

	/********************************************* user input ***********************************/
	protected void keyPressed(int keyCode) {
		UserInput.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		UserInput.keyReleased(keyCode);
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerDragged(int x, int y) {
		UserInput.pointerDragged(x, y);
	}

	protected void pointerPressed(int x, int y) {
		UserInput.pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y) {
		UserInput.pointerReleased(x, y);
	}
	
	public void commandAction( Command c, Displayable d ) {
	}
	
	public void showNotify() {
		Sound.resumeSound();
	}

	public void hideNotify() {
		Sound.pauseSound(false);
		//If no dialog and not pause Menu goto (game pause)
		if (menuState==PLAY && !Game.onConversation) {
			// The volume is halved here; Continue and the lose-progress exit double it back.
			Sound.setVolume(Sound.getVolume()>>1);
			//Pause without asking to the user
			Game.pressSoftL = false;
			// 1 ms is under 1000 ms, so the switch to PLAY_PAUSE happens at once.
			changeMenu(PLAY_PAUSE,1);
			//Load the menu texts
			ResourcesManager.loadTextSource(ResourcesManager.TEXT_MENU);
		}
	}
}
