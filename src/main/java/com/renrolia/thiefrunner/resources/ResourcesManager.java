/*
 * Loads and frees the game's images, sprites and localized texts, keeping them all in static
 * fields that the rest of the program reads directly. loadGraphics decides what to create from
 * TRCanvas.menuState, Game.mapNumber, Define.resQuality and UserInput.touchSupported. It skips
 * most fields that already hold a value, then sets loadedGraphics so later calls do nothing until
 * deleteGraphics clears the image and sprite fields and the flag. Character portraits are loaded
 * one at a time by loadFace and dropped by deleteFace. loadTextSource reads a binary text file,
 * picked by language and file ID, into textSource, with a parallel diagPhoto array for mission
 * files; deleteTextSource drops both.
 */
package com.renrolia.thiefrunner.resources;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.input.UserInput;
import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;
import com.renrolia.thiefrunner.porting.Define;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public  class ResourcesManager
{
	//Textos	
	
	public static final byte NUM_LANGUAGES            = 3;
	public static String[]					textSource;
	/**
	 * Indexed by the SPANISH, ENGLISH and BRASILIAN constants; loadTextSource puts the chosen
	 * prefix at the start of the resource file name.
	 */
	private static final String[]	languagePrefixes = { "ESP-", "ENG-", "BRA-" };
	/**
	 * Entry 0 is used alone for the menu file; entry 1 gets the numeric file ID appended, so
	 * fileID 3 becomes "mission3".
	 */
	private static final String[]		textFileNames           = new String[] { "menu", "mission" };
	public static final byte NO_LANG            = -1;
	public static final byte SPANISH               = 0;
	public static final byte ENGLISH               = 1;
	public static final byte BRASILIAN           = 2;
	/**
	 * While this is NO_LANG, loadTextSource falls back to the Spanish prefix; obtainLanguage
	 * replaces it with a real language index.
	 */
	public static byte language = NO_LANG;
	/**
	 * The TEXT_ values are passed as fileID to loadTextSource: 0 selects the menu file and 1 to 9
	 * select a mission file whose name ends in that number.
	 */
	public static final byte TEXT_MENU = 0;
	public static final byte TEXT_MISSION_1 = 1;
	public static final byte TEXT_MISSION_2 = 2;
	public static final byte TEXT_MISSION_3 = 3;
	public static final byte TEXT_MISSION_4 = 4;
	public static final byte TEXT_MISSION_5 = 5;
	public static final byte TEXT_MISSION_6 = 6;
	public static final byte TEXT_MISSION_7 = 7;
	public static final byte TEXT_MISSION_8 = 8;
	public static final byte TEXT_MISSION_9 = 9;
	/**
	 * Compared against Game.nextMission in loadGraphics to decide whether the ending image is
	 * needed.
	 */
	public static final byte NUM_MISSIONS = 9;
	public static boolean vibration;
	//Mensaje del menu
	public static final byte PLAY          = 0;
    public static final byte OPTIONS       = 1;
    public static final byte INTRUCTIONS   = 2;
    public static final byte ABOUT         = 3;
	public static final byte EXIT          = 4;
	
	public static final byte CONTINUE      = 5;
	public static final byte NEW_GAME      = 6;
	public static final byte FREE_MODE     = 7;
	
	//Menu opciones
	public static final byte BACK          = 8;
	public static final byte SOUND         = 9;
	public static final byte LANGUAGE      = 10;
	public static final byte VIBRATION     = 11;	
	public static final byte INFO_TEXT     = 12;
	public static final byte ABOUT_LINE1     = 13;
	public static final byte ABOUT_LINE2     = 14;
	public static final byte ABOUT_LINE3     = 15;
	public static final byte ABOUT_LINE4     = 16;
	
	public static final byte BACK_TO_MENU     = 17;
	public static final byte NEW_GAME_WARN     = 18;
	public static final byte SELECT_MISSION     = 19;
	public static final byte NO_ALERT     = 20;
	public static final byte YES_ALERT     = 21;
	public static final byte BACK_TO_MENU_WARN     = 22;
	public static final byte ACTIVATE_SOUND     = 23;
	public static final byte SELECT_LAN     = 24;
	public static final byte LOADING     = 25;
	public static final byte MIS_ACC     = 26;
	public static final byte MIS_FAIL     = 27;
	public static final byte MIS_TIME_UP     = 28;
	public static final byte MIS_OVER_RUN     = 29;
	public static final byte MIS_CRASH     = 30;
	public static final byte MIS_POINTS     = 31;
	public static final byte ATTENTION     = 32;
	public static final byte EXIT_CONFIRM     = 33;
	public static final byte INFO_TOUCH_TEXT     = 34;
	public static final byte LANGUAGE_BASE     = 35;	
	
	//-------------------------	
	// Imagenes Menu	
	//-------------------------
	public static Image logoRenrolia;
	public static Image imenuBackground;
	public static Image igameEnding;
	public static Image iskyline;
	public static Image ishade;
	public static Image ibuttonNor;
	public static Image ibuttonSel;
	public static Image iarrowHor;
	public static Sprite arrowHor;
	public static Image iarrowVer;
	public static Sprite arrowVer;
	public static Image imenuFont;
	public static Sprite menuFont;	
	public static Image idialogFont;
	public static Sprite dialogFont;
	public static Image iphoneFont;
	public static Sprite phoneFont;
	public static Image iBilly_nor;
	public static Image iBilly_sca;
	public static Image iHector_nor;
	public static Image iHector_sus;
	public static Image iHector_fsm;
	public static Image iHector_ang;
	public static Image iJimmy_nor;
	public static Image iJimmy_pun;
	public static Image iKeanu_nor;
	public static Image iKeanu_pun;
	public static Image iPaolo_nor;
	public static Image iPaolo_pun;
	public static Image iRoger_nor;
	public static Image iRoger_sho;
	public static Image iTim_nor;
	public static Image iAlberto_nor;
	public static Image imobilePhone;
	public static Image inextIcon;
	public static Image iokIcon;
	public static Image ibackIcon;
	public static Image iexitIcon;
	public static Image imessageIcon;
	public static Image ipauseIcon;
	public static Image ihorBar;
	public static Image iverBar;
	public static Image icorner;
	public static Sprite corner;
	public static Image iplayer;
	public static Sprite player;
	public static Image iwalker;
	public static Sprite walker;
	//-------------------------
	
	//-------------------------
	// Imagenes Game
	//-------------------------
	public static Image itilemap;
	public static Sprite tilemap;
	/**
	 * Stays -1 until loadGraphics builds a tileset for maps 1 to 5; then it is the tile frame
	 * height, and TILEWIDTH_2 is half of it, e.g. 32 gives 16.
	 */
	public static int TILEWIDTH = -1;
	public static int TILEWIDTH_2 = -1;
	public static Image 					icarPlayerDiag;
	public static Image 					icarPlayerHor;
	public static Image 					icarPlayerVer;
	public static Sprite 					carPlayerDiag;
	public static Sprite 					carPlayerHor;
	public static Sprite 					carPlayerVer;
	/**
	 * Points at one of the three directional sprites rather than owning its own image;
	 * loadGraphics starts it on the horizontal one.
	 */
	public static Sprite 					carPlayer;
	public static Image 					itrafficCarDiag;
	public static Image 					itrafficCarHor;
	public static Image 					itrafficCarVer;
	public static Sprite 					trafficCarDiag;
	public static Sprite 					trafficCarHor;
	public static Sprite 					trafficCarVer;
	public static Sprite 					trafficCar;
	public static Image 					ipoliceCarDiag;
	public static Image 					ipoliceCarHor;
	public static Image 					ipoliceCarVer;
	public static Sprite 					policeCarDiag;
	public static Sprite 					policeCarHor;
	public static Sprite 					policeCarVer;
	public static Sprite 					policeCar;	
	public static Image 					icompas;
	public static Sprite 					compas;
	public static Image 					igas;
	public static Sprite 					gas;
	public static Image 					ibrake;
	public static Sprite 					brake;
	public static Image 					iturn ;
	public static Sprite 					turn ;
	public static Image 					ijoystickOut;
	public static Image 					ijoystickIn;
	/**
	 * Width of one of the eight compass frames, set only when the compass sprite is first built.
	 */
	public static int compasWidth ;
	
	/**
	 * For each text read from a mission file, this holds the first integer of that record at the
	 * same index; no new array is made when the menu file is read.
	 */
	public static int[] diagPhoto;
	/**
	 * FACE_ codes are the switch values of loadFace and deleteFace; FACE_NONE, FACE_SMS and
	 * FACE_SMS_DES have no case there, so loadFace returns null for them.
	 */
	public static final byte FACE_NONE           = 0;
	public static final byte FACE_SMS            = 1;
	public static final byte FACE_HECTOR_NOR     = 2;
	public static final byte FACE_HECTOR_SUS     = 3;
	public static final byte FACE_HECTOR_FSM     = 4;
	public static final byte FACE_HECTOR_ANG     = 5;
	public static final byte FACE_TIM            = 6;
	public static final byte FACE_BILLY_NOR      = 7;
	public static final byte FACE_BILLY_SCA      = 8;
	public static final byte FACE_ROGER_NOR      = 9;
	public static final byte FACE_ROGER_SHO      = 10;
	public static final byte FACE_PAOLO_NOR      = 11;
	public static final byte FACE_PAOLO_PUN      = 12;
	public static final byte FACE_JIMMY_NOR      = 13;
	public static final byte FACE_JIMMY_PUN      = 14;
	public static final byte FACE_ALBERTO        = 15;
	public static final byte FACE_KEANU_NOR      = 16;
	public static final byte FACE_KEANU_PUN      = 17;
	public static final byte FACE_SMS_DES        = 18;
	
	
		
	/**
	 * Guard for loadGraphics: while true, calls return at once, so the resources of a new menu
	 * state or map are only added after deleteGraphics resets it.
	 */
	public static boolean loadedGraphics = false;
	public static void loadGraphics()
	{
		if (loadedGraphics == false)
		{			
			// Resets the canvas tick count to 1 and stamps the current time before any image is
			// created.
			TRCanvas.ms_iFrameTicks    = 1;
			TRCanvas.ms_lLastFrameTime = System.currentTimeMillis();
			// The logo image is only created while the canvas is in the logo state.
			if(TRCanvas.menuState == TRCanvas.LOGO_RENROLIA)
			{
				try
				{
					if (logoRenrolia == null)
						logoRenrolia = Image.createImage("/renrolia.png");
				}
				catch (Exception e)
				{
					// A failed load is only printed; logoRenrolia stays null and loading carries
					// on with the soft key icons.
					e.printStackTrace();
				}
			}
			
			// Menu states (everything except the logo and the in-game states 7 and 8)
			if(TRCanvas.menuState != TRCanvas.LOGO_RENROLIA && TRCanvas.menuState != TRCanvas.PLAY && TRCanvas.menuState != TRCanvas.PLAY_PHONE)
			{
				
				// One try covers the whole menu block, so the first failing createImage skips
				// every load after it and leaves those fields null.
				try
				{
					
					if (imenuBackground == null)
						imenuBackground = Image.createImage("/menu_bg.png");
					if (ishade == null)
						ishade = Image.createImage("/shade.png");
					if (ibuttonNor == null)
						ibuttonNor = Image.createImage("/button-nor.png");
					if (ibuttonSel == null)
						ibuttonSel = Image.createImage("/button-sel.png");
					if (iarrowHor == null)
						iarrowHor = Image.createImage("/arrow-hor.png");
					if (arrowHor == null)
						arrowHor = new Sprite(iarrowHor, iarrowHor.getWidth()>>2, iarrowHor.getHeight());
					if (iarrowVer == null)
						iarrowVer = Image.createImage("/arrow-ver.png");
					if (arrowVer == null)
						arrowVer = new Sprite(iarrowVer, iarrowVer.getWidth(), iarrowVer.getHeight()>>1);
					if (ihorBar == null)
						ihorBar = Image.createImage("/hor-bar.png");
					if (iverBar == null)
						iverBar = Image.createImage("/ver-bar.png");
					
					
					// In low resolution one font image and sprite serve both menu and dialog text;
					// in both branches each font strip is cut into 55 equal glyph frames.
					if (Define.resQuality == Define.LOW_RES)
					{
						imenuFont = idialogFont = Image.createImage("/font.png");
						menuFont = dialogFont = new Sprite(idialogFont, idialogFont.getWidth()/55, idialogFont.getHeight());
					}
					else
					{
						// The skyline is only created in high resolution, so in low resolution
						// iskyline stays null.
						iskyline = Image.createImage("/skyline.png");
						
						imenuFont = Image.createImage("/menu_font.png");
						menuFont = new Sprite(imenuFont, imenuFont.getWidth()/55, imenuFont.getHeight());
						
						
						idialogFont = Image.createImage("/dialog_font.png");
						dialogFont = new Sprite(idialogFont, idialogFont.getWidth()/55, idialogFont.getHeight());
					}
					if (icorner == null)
						icorner = Image.createImage("/corner.png");
					if (corner == null)
						corner = new Sprite(icorner, icorner.getWidth()>>1, icorner.getHeight()>>1);
					
					
					
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Only the two in-game states load the driving, map and vehicle graphics.
			if(TRCanvas.menuState == TRCanvas.PLAY || TRCanvas.menuState == TRCanvas.PLAY_PHONE)
			{
				try
				{
					// On-screen driving controls are only created when the device reports touch
					// support; otherwise these fields stay null.
					if (UserInput.touchSupported)
					{
						if (ibrake == null)
							ibrake = Image.createImage("/brake.png");
						if (brake == null)
							brake = new Sprite(ibrake, ibrake.getWidth()>>1, ibrake.getHeight());
						
						if (igas == null)
							igas = Image.createImage("/gas.png");
						if (gas == null)
							gas = new Sprite(igas, igas.getWidth()>>1, igas.getHeight());
						
						if (iturn == null)
							iturn = Image.createImage("/turn.png");
						if (turn == null)
							turn = new Sprite(iturn, iturn.getWidth()/4, iturn.getHeight());
						
						if (ijoystickOut == null)
							ijoystickOut = Image.createImage("/joystick-border.png");
						if (ijoystickIn == null)
							ijoystickIn = Image.createImage("/joystick-pad.png");
					}
					// Loaded here as well because the menu block does not run in the in-game
					// states, so after deleteGraphics the bar would otherwise be missing.
					if (ihorBar == null)
						ihorBar = Image.createImage("/hor-bar.png");
					if (imobilePhone == null)
						imobilePhone = Image.createImage("/phone.png");						
					//Define la fuente para TELEF_MESS
					if (Define.resQuality == Define.LOW_RES)
					{
						// The null guards keep a dialog font the menu block already created in an
						// earlier load cycle rather than loading it twice.
						if (idialogFont == null)
							idialogFont = Image.createImage("/font.png");
						if (dialogFont == null)
							dialogFont = new Sprite(idialogFont, idialogFont.getWidth()/55, idialogFont.getHeight());
						if (iphoneFont == null)
							iphoneFont = idialogFont;
						if (phoneFont == null)
							phoneFont = dialogFont;
					}
					else
					{
						if (idialogFont == null)
							idialogFont = Image.createImage("/dialog_font.png");
						if (dialogFont == null)
							dialogFont = new Sprite(idialogFont, idialogFont.getWidth()/55, idialogFont.getHeight());

						if (iphoneFont == null)
							iphoneFont = Image.createImage("/phone_font.png");
						if (phoneFont == null)
							phoneFont = new Sprite(iphoneFont, iphoneFont.getWidth()/55, iphoneFont.getHeight());
					}
					if (iplayer == null)
						iplayer = Image.createImage("/player.png");
					if (player == null)
					{
						// The player and the walker images are strips of 25 equal frames each.
						player = new Sprite(iplayer, iplayer.getWidth()/25, iplayer.getHeight());
					}
						
					if (iwalker == null)
						iwalker = Image.createImage("/citizen.png");
					if (walker == null)
					{
						walker = new Sprite(iwalker, iwalker.getWidth()/25, iwalker.getHeight());
					}
						
					// Maps 1 and 3 share tileset1, maps 2 and 4 share tileset2 and map 5 uses
					// tileset3; any other number leaves tilemap and TILEWIDTH unchanged. Because
					// of the null guards, a different map's tileset is only loaded after
					// deleteGraphics has cleared itilemap and tilemap.
					switch (Game.mapNumber)
					{
						case 1:
						case 3:
						
							if (itilemap == null)
								itilemap = Image.createImage("/tileset1.png");
							// The low resolution tileset is a grid of 8 columns and 13 rows; the
							// high resolution one is a single row of 102 tiles, e.g. a 256-by-416
							// grid image gives 32-by-32 tiles.
							if (Define.resQuality == Define.LOW_RES)
							{
								if (tilemap == null)
									tilemap = new Sprite(itilemap, itilemap.getWidth()/8, itilemap.getHeight()/13);
							}
							else
							{
								if (tilemap == null)
									tilemap = new Sprite(itilemap, itilemap.getWidth()/102, itilemap.getHeight());
							}
							if (tilemap != null)
							{
								// The frame height serves as the tile size used elsewhere through
								// TILEWIDTH.
								TILEWIDTH = tilemap.getHeight();
								TILEWIDTH_2 = TILEWIDTH >> 1;
							}
							break;
							
						case 2:
						case 4:
							if (itilemap == null)
								itilemap = Image.createImage("/tileset2.png");
							// Tileset2 is an 8 by 15 grid in low resolution and a row of 118 tiles
							// in high resolution.
							if (Define.resQuality == Define.LOW_RES)
							{
								if (tilemap == null)
									tilemap = new Sprite(itilemap, itilemap.getWidth()/8, itilemap.getHeight()/15);
							}
							else
							{
								if (tilemap == null)
									tilemap = new Sprite(itilemap, itilemap.getWidth()/118, itilemap.getHeight());
							}
							if (tilemap != null)
							{
								TILEWIDTH = tilemap.getHeight();
								TILEWIDTH_2 = TILEWIDTH >> 1;
							}
							break;
							
						case 5:
							if (itilemap == null)
								itilemap = Image.createImage("/tileset3.png");
							// Tileset3 is a 9 by 4 grid in low resolution and a row of 33 tiles in
							// high resolution.
							if (Define.resQuality == Define.LOW_RES)
							{
								if (tilemap == null)
									tilemap = new Sprite(itilemap, itilemap.getWidth()/9, itilemap.getHeight()/4);
							}
							else
							{
								if (tilemap == null)
									tilemap = new Sprite(itilemap, itilemap.getWidth()/33, itilemap.getHeight());
							}
							if (tilemap != null)
							{
								TILEWIDTH = tilemap.getHeight();
								TILEWIDTH_2 = TILEWIDTH>>1;
							}
							break;
					}

							
					if (itrafficCarDiag == null)
						itrafficCarDiag = Image.createImage("/traffic-diag.png");
					if (itrafficCarHor == null)
						itrafficCarHor = Image.createImage("/traffic-hor.png");
					if (itrafficCarVer == null)
						itrafficCarVer = Image.createImage("/traffic-ver.png");
					
					// Each vehicle has a diagonal strip of four frames and horizontal and vertical
					// strips of six frames; the police and player cars below follow the same
					// layout.
					if (trafficCarDiag == null)
						trafficCarDiag = new Sprite(itrafficCarDiag, itrafficCarDiag.getWidth()>>2, itrafficCarDiag.getHeight());
					if (trafficCarHor == null)
						trafficCarHor = new Sprite(itrafficCarHor, itrafficCarHor.getWidth()/6, itrafficCarHor.getHeight());
					if (trafficCarVer == null)
						trafficCarVer = new Sprite(itrafficCarVer, itrafficCarVer.getWidth()/6, itrafficCarVer.getHeight());

					// The active traffic sprite starts as the horizontal one; the other two are
					// kept so it can be switched later.
					if (trafficCarHor != null)
					{
						trafficCar = trafficCarHor;
					}
					
					//Imagenes del auto policia
					if (ipoliceCarDiag == null)
						ipoliceCarDiag = Image.createImage("/police-diag.png");
					if (ipoliceCarHor == null)
						ipoliceCarHor = Image.createImage("/police-hor.png");
					if (ipoliceCarVer == null)
						ipoliceCarVer = Image.createImage("/police-ver.png");
					
					if (policeCarDiag == null)
						policeCarDiag = new Sprite(ipoliceCarDiag, ipoliceCarDiag.getWidth()>>2, ipoliceCarDiag.getHeight());
					if (policeCarHor == null)
						policeCarHor = new Sprite(ipoliceCarHor, ipoliceCarHor.getWidth()/6, ipoliceCarHor.getHeight());
					if (policeCarVer == null)
						policeCarVer = new Sprite(ipoliceCarVer, ipoliceCarVer.getWidth()/6, ipoliceCarVer.getHeight());
					if (policeCarHor != null)
					{
						policeCar = policeCarHor;
					}
					//Imagenes del auto de Hector
					if (icarPlayerDiag == null)
						icarPlayerDiag = Image.createImage("/carplayer-diag.png");
					if (icarPlayerHor == null)
						icarPlayerHor = Image.createImage("/carplayer-hor.png");
					if (icarPlayerVer == null)
						icarPlayerVer = Image.createImage("/carplayer-ver.png");
					
					if (carPlayerDiag == null)
						carPlayerDiag = new Sprite(icarPlayerDiag, icarPlayerDiag.getWidth()>>2, icarPlayerDiag.getHeight());
					if (carPlayerHor == null)
						carPlayerHor = new Sprite(icarPlayerHor, icarPlayerHor.getWidth()/6, icarPlayerHor.getHeight());
					if (carPlayerVer == null)
						carPlayerVer = new Sprite(icarPlayerVer, icarPlayerVer.getWidth()/6, icarPlayerVer.getHeight());
					
					if (carPlayerHor != null)
					{
						carPlayer = carPlayerHor;
					}
					// The player's car starts on frame 3 of the horizontal strip; the frame index
					// must be below the six frames that strip holds.
					if(carPlayer != null)
						carPlayer.setFrame(3);
					
					
					if (icompas == null)
						icompas = Image.createImage("/compas.png");
					if (compas == null)
					{
						// The compass is an eight-frame strip placed so its right edge sits at x
						// 168 and its top at y 8; e.g. a 128-pixel image gives 16-pixel frames and
						// x 152.
						compas = new Sprite(icompas, icompas.getWidth()>>3, icompas.getHeight());
						if(compas != null)
						{
							compasWidth = icompas.getWidth()>>3;
							compas.setPosition(168-compasWidth, 8);
						}
					}
												
					// The ending image is only needed once Game.nextMission has reached the nine
					// missions.
					if(Game.nextMission >= NUM_MISSIONS)
					{
						if (igameEnding == null)
							igameEnding = Image.createImage("/ending.png");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Soft key icons are loaded in every state, outside the state-specific blocks, with
			// their own try so an earlier failure does not skip them.
			try
			{
			if (inextIcon == null)
				inextIcon = Image.createImage("/soft_next.png");
			if (iexitIcon == null)
				iexitIcon = Image.createImage("/soft_exit.png");
			if (ibackIcon == null)
				ibackIcon = Image.createImage("/soft_back.png");
			if (imessageIcon == null)
				imessageIcon = Image.createImage("/soft_message.png");
			if (ipauseIcon == null)
				ipauseIcon = Image.createImage("/soft_pause.png");
			if (iokIcon == null)
				iokIcon = Image.createImage("/soft_ok.png");
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			
	   // Set even when some loads failed, so a missing image stays null until deleteGraphics runs
	   // and a later call retries.
	   loadedGraphics = true;
	  }
    	}
	
	/**
	 * Always creates a fresh image with no null check, stores it in the field for that face and
	 * returns it. In low resolution each alternate expression reuses the matching _nor file. An
	 * unknown code or a failed load returns null.
	 */
	public static Image loadFace(int type)
	{
		try
		{
			switch (type)
			{
				case ResourcesManager.FACE_BILLY_NOR:
					iBilly_nor = Image.createImage("/Billy_nor.png");
					return iBilly_nor;
					
				case ResourcesManager.FACE_BILLY_SCA:
					iBilly_sca = Image.createImage(Define.resQuality == Define.LOW_RES ? "/Billy_nor.png" : "/Billy_sca.png");
					return iBilly_sca;
					
				case ResourcesManager.FACE_HECTOR_NOR:
					iHector_nor = Image.createImage("/Hector_nor.png");
					return iHector_nor;
					
				case ResourcesManager.FACE_HECTOR_SUS:
					iHector_sus = Image.createImage(Define.resQuality == Define.LOW_RES ? "/Hector_nor.png" : "/Hector_sus.png");
					return iHector_sus;
					
				case ResourcesManager.FACE_HECTOR_FSM:
					iHector_fsm = Image.createImage(Define.resQuality == Define.LOW_RES ? "/Hector_nor.png" : "/Hector_fsm.png");
					return iHector_fsm;
					
				case ResourcesManager.FACE_HECTOR_ANG:
					iHector_ang = Image.createImage(Define.resQuality == Define.LOW_RES ? "/Hector_nor.png" : "/Hector_ang.png");
					return iHector_ang;
					
				case ResourcesManager.FACE_JIMMY_NOR:
					iJimmy_nor = Image.createImage("/Jimmy_nor.png");
					return iJimmy_nor;
					
				case ResourcesManager.FACE_JIMMY_PUN:
					iJimmy_pun = Image.createImage(Define.resQuality == Define.LOW_RES ? "/Jimmy_nor.png" : "/Jimmy_pun.png");
					return iJimmy_pun;
					
				case ResourcesManager.FACE_KEANU_NOR:
					iKeanu_nor = Image.createImage("/Keanu_nor.png");
					return iKeanu_nor;
					
				case ResourcesManager.FACE_KEANU_PUN:
					iKeanu_pun = Image.createImage(Define.resQuality == Define.LOW_RES ? "/Keanu_nor.png" : "/Keanu_pun.png");
					return iKeanu_pun;
					
				case ResourcesManager.FACE_PAOLO_NOR:
					iPaolo_nor = Image.createImage("/Paolo_nor.png");
					return iPaolo_nor;
					
				case ResourcesManager.FACE_PAOLO_PUN:
					iPaolo_pun = Image.createImage(Define.resQuality == Define.LOW_RES ? "/Paolo_nor.png" : "/Paolo_pun.png");
					return iPaolo_pun;
					
				case ResourcesManager.FACE_ROGER_NOR:
					iRoger_nor = Image.createImage("/Roger_nor.png");
					return iRoger_nor;
					
				case ResourcesManager.FACE_ROGER_SHO:
					iRoger_sho = Image.createImage(Define.resQuality == Define.LOW_RES ? "/Roger_nor.png" : "/Roger_sho.png");
					return iRoger_sho;
					
				case ResourcesManager.FACE_TIM:
					iTim_nor = Image.createImage("/Tim.png");
					return iTim_nor;
					
				case ResourcesManager.FACE_ALBERTO:
					iAlberto_nor =  Image.createImage("/Alberto.png");
					return iAlberto_nor;
                
                default:
                    return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Only drops the reference held in the matching field; an image already handed out by loadFace
	 * stays usable by its holder, and an unknown code does nothing.
	 */
	public static void deleteFace(int type)
	{
		switch (type)
		{
			case ResourcesManager.FACE_BILLY_NOR:
				iBilly_nor = null;
				break;
            case ResourcesManager.FACE_BILLY_SCA:
				iBilly_sca = null;
				break;
            case ResourcesManager.FACE_HECTOR_NOR:
                iHector_nor = null;
                break;
            case ResourcesManager.FACE_HECTOR_SUS:
                iHector_sus = null;
                break;
            case ResourcesManager.FACE_HECTOR_FSM:
                iHector_fsm = null;
                break;
            case ResourcesManager.FACE_HECTOR_ANG:
                iHector_ang = null;
                break;
            case ResourcesManager.FACE_JIMMY_NOR:
                iJimmy_nor = null;
                break;
            case ResourcesManager.FACE_JIMMY_PUN:
                iJimmy_pun = null;
                break;
            case ResourcesManager.FACE_KEANU_NOR:
                iKeanu_nor = null;
                break;
            case ResourcesManager.FACE_KEANU_PUN:
                iKeanu_pun = null;
                break;
            case ResourcesManager.FACE_PAOLO_NOR:
                iPaolo_nor = null;
                break;
            case ResourcesManager.FACE_PAOLO_PUN:
                iPaolo_pun = null;
                break;
            case ResourcesManager.FACE_ROGER_NOR:
                iRoger_nor = null;
                break;
            case ResourcesManager.FACE_ROGER_SHO:
                iRoger_sho = null;
                break;
            case ResourcesManager.FACE_TIM:
                iTim_nor = null;
                break;
            case ResourcesManager.FACE_ALBERTO:
                iAlberto_nor = null;
                break;              
        }
	}	
	
	/**
	 * Drops the references to the image and sprite fields, including the portraits, and clears
	 * loadedGraphics so the next loadGraphics call loads again for the current state and map.
	 * TILEWIDTH and compasWidth keep their last values.
	 */
	public static void deleteGraphics()
	{
		turn = null;
		gas = null;
		brake = null;
		arrowVer = null;
		arrowHor = null;
		compas= null;
		policeCarVer= null;
		policeCarHor= null;
		policeCarDiag= null;
		policeCar= null;
		carPlayer= null;
		carPlayerVer= null;
		carPlayerHor= null;
		carPlayerDiag= null;
		trafficCar= null;
		trafficCarVer= null;
		trafficCarHor= null;
		trafficCarDiag= null;
		tilemap= null;
		walker= null;
		player= null;
		menuFont= null;
		dialogFont= null;
		corner= null;
		phoneFont= null;
		iexitIcon= null;
		iskyline= null;
		imenuFont= null;
		idialogFont= null;
		ijoystickIn= null;
		ijoystickOut= null;
		iturn= null;
		igas= null;
		ibrake= null;
		iarrowVer= null;
		ibackIcon= null;
		iarrowHor= null;
		ibuttonNor= null;
		ipauseIcon= null;
		imessageIcon= null;
		igameEnding= null;
		imenuBackground= null;
		icompas= null;
		icarPlayerVer= null;
		icarPlayerHor= null;
		icarPlayerDiag= null;
		ipoliceCarVer= null;
		ipoliceCarHor= null;
		ipoliceCarDiag= null;
		itrafficCarVer= null;
		itrafficCarHor= null;
		itrafficCarDiag= null;
		iverBar= null;
		itilemap= null;
		iwalker= null;
		iplayer= null;
		icorner= null;
		ihorBar= null;
		imobilePhone= null;
		iAlberto_nor= null;
		iTim_nor= null;
		iRoger_sho= null;
		iRoger_nor= null;
		iPaolo_pun= null;
		iPaolo_nor= null;
		iokIcon= null;
		inextIcon= null;
		iKeanu_pun= null;
		iphoneFont= null;
		ishade= null;
		iKeanu_nor= null;
		iJimmy_pun= null;
		iJimmy_nor= null;
		iHector_ang= null;
		iHector_fsm= null;
		iHector_sus= null;
		iHector_nor= null;
		iBilly_sca= null;
		iBilly_nor= null;
		ibuttonSel= null;
		logoRenrolia= null;
		loadedGraphics = false;
		// The selected option is reset unless the canvas is still in the option menu.
		if(TRCanvas.menuState != TRCanvas.OPTION_MENU)
			TRCanvas.resetOptionSelected();
		// Asks the VM to reclaim the dropped images right away.
		System.gc();
	}	
	
	/**
	 * Clears both text arrays together, so diagPhoto never outlives the mission texts it belongs
	 * to.
	 */
	public static void deleteTextSource() //Borra los textos de la memoria
	{
		textSource= null;
		diagPhoto = null;
        System.gc();
	}
	
	 //obtiene el lenguaje en el que se mostraran los textos
	public static void obtainLanguage() 
	{
		// The language is always set to Spanish here.
		language = SPANISH;
	}
	
	/**
	 * Builds the resource name from the language prefix and file ID: ENGLISH with fileID 3 opens
	 * "/ENG-mission3.txt", and fileID 0 opens "/ENG-menu.txt". It then reads a header and one
	 * record per text.
	 */
	public static void loadTextSource(int fileID) //Carga los textos en memoria
	{
		// Previous texts are dropped first, so a failed read below leaves textSource null rather
		// than holding the old file.
		if (textSource != null)
		{
			deleteTextSource();
		}

		InputStream is;

		// Loading before a language is set uses the Spanish files.
		if (language == NO_LANG)
		{
			is = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream( "/" + languagePrefixes[ SPANISH ] + (fileID==TEXT_MENU?textFileNames[0]:textFileNames[1]+fileID) + ".txt" );
		}
		else
		{
			is = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream( "/" + languagePrefixes[ language ] + (fileID==TEXT_MENU?textFileNames[0]:textFileNames[1]+fileID) + ".txt" );
		}

		try
		{
			// The header holds the text count, followed by a second integer that is read only to
			// skip it.
			int iTextsRead = Game.readInt(is);
			Game.readInt(is);
			// The count sizes both arrays; if reading the header fails, textSource stays null and
			// the record loop below is skipped.
			textSource = new String[ iTextsRead ];
			if (fileID != TEXT_MENU)
			{
				diagPhoto = new int[ iTextsRead ];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (textSource != null)
		{
			try
			{
				for( int iId=0 ; iId<textSource.length ; ++iId )
				{
					// A mission record is two integers and a line: the first integer goes into
					// diagPhoto and the second is skipped. A menu record is only the line.
					if (fileID != TEXT_MENU)
					{
						diagPhoto[iId] =  Game.readInt(is);
						Game.readInt(is);
					}
					textSource[iId] = Game.readLine(is);
				}
				// The stream is only closed after every record has been read; if a read fails
				// partway, the remaining entries of textSource stay null.
				is.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
