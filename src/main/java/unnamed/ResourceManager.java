/*
 * Loads and caches the game's images, sprite sheets and localized text tables in static fields
 * that the rest of the game reads directly. loadImages chooses which groups to load from
 * GameCanvas.gameState: the logo in state 0, menu assets outside states 0, 7 and 8, and in-game
 * assets in states 7 and 8. It builds each field only while it is still null and cuts sprite
 * sheets into frames using fixed column and row counts. A flag blocks further loading until
 * unloadImages drops the image and sprite fields. loadTexts reads one per-language resource into
 * texts, and for mission sets also into textIds, after discarding any previous table.
 */
package unnamed;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ResourceManager {
	
	// - INSTANCES -
	public static String [] texts;
	/**
	 * Indexed by languageIndex; index 0 is also used when no language has been chosen. For
	 * example, languageIndex 1 with text set 3 opens "/ENG-mission3.txt", and text set 0 opens
	 * "/ENG-menu.txt".
	 */
	private static final String [] languagePrefixes = new String [] { "ESP-", "ENG-", "BRA-"};
	private static final String [] textFileNames = new String [] { "menu", "mission" };
	
	/**
	 * -1 means no language has been picked, and loadTexts then falls back to prefix 0;
	 * useDefaultLanguage sets it to 0 explicitly.
	 */
	public static byte languageIndex = -1;
		
	public static boolean soundOn;
	
	public static Image logoImage;
	
	public static Image menuBackground;
	public static Image frameImage;
	public static Image overlayImage;
	public static Image shadeImage;
	public static Image buttonNorImage;
	public static Image buttonSelImage;
	private static Image arrowHorImage;
	public static Sprite arrowHorSprite;
	private static Image arrowVerImage;
	public static Sprite arrowVerSprite;
	private static Image fontImageAlt;
	public static Sprite fontSprite;
	private static Image fontImage;
	public static Sprite fontSpriteAlt;
	private static Image cornerImage;
	public static Sprite cornerSprite;
	public static Sprite hudFontSprite;
	
	public static Image phoneImage;
	
	public static Image softNextImage;
	public static Image softOkImage;
	public static Image softBackImage;
	public static Image softExitImage;
	public static Image softMessageImage;
	public static Image softPauseImage;
	public static Image horBarImage;
	public static Image verBarImage;
	private static Image hudFontImage;	
	
	public static Image playerImage;
	public static Sprite playerSprite;
	
	private static Image citizenImage;
	public static Sprite citizenSprite;
	
	private static Image tilesetImage;
	public static Sprite tilesetSprite;
	
	/**
	 * Stays -1 until loadImages builds a tileset sprite, then holds one tile frame's height;
	 * unloadImages does not reset it.
	 */
	public static int tileHeight = -1;
	public static int tileHalfHeight = -1;
	
	private static Image carDiagImage;
	private static Image carHorImage;
	private static Image carVerImage;
	public static Sprite carDiagSprite;
	public static Sprite carHorSprite;
	public static Sprite carVerSprite;
	public static Sprite carDefaultSprite;
	
	private static Image trafficDiagImage;
	private static Image trafficHorImage;
	private static Image trafficVerImage;
	public static Sprite trafficDiagSprite;
	public static Sprite trafficHorSprite;
	public static Sprite trafficVerSprite;
	public static Sprite trafficDefaultSprite;
	
	private static Image policeDiagImage;
	private static Image policeHorImage;
	private static Image policeVerImage;
	public static Sprite policeDiagSprite;
	public static Sprite policeHorSprite;
	public static Sprite policeVerSprite;
	public static Sprite policeDefaultSprite;
	
	private static Image compassImage;
	public static Sprite compassSprite;

	private static Image gasImage;
	public static Sprite gasSprite;
	
	private static Image brakeImage;
	public static Sprite brakeSprite;
	
	private static Image turnImage;
	public static Sprite turnSprite;
	
	public static Image joystickBorderImage;
	public static Image joystickPadImage;
	
	/**
	 * One eighth of the compass image width, i.e. one compass frame, used to right-align the
	 * compass.
	 */
	private static int compassSpriteWidth;
	
	/**
	 * Parallel to texts, holding the first number of each entry; only allocated for mission sets,
	 * so it stays null after loading the menu set.
	 */
	public static int [] textIds;	
	/**
	 * Set after any loadImages pass, even one where loads failed; only unloadImages clears it.
	 */
	private static boolean imagesLoaded = false;			
	
	// - METHODS -
	
	public static void loadImages () {		
		
		// Because the flag blocks every later call, changing gameState after a load does not bring
		// in the other state's images until unloadImages has run.
		if (!imagesLoaded) {
			// Restarts GameCanvas frame timing at the current clock before the image decoding
			// below.
			GameCanvas.frameTicks = 1;
			GameCanvas.nextFrameTime = System.currentTimeMillis();
			
			// logo image (loading state)			
			if (GameCanvas.gameState == 0)
			try {
				// Each group sits in its own try, so a missing file in one group prints a trace
				// but does not stop the later groups.
				if (logoImage == null) logoImage = Image.createImage("/renrolia.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// menu images
			if (GameCanvas.gameState != 0 && GameCanvas.gameState != 7 && GameCanvas.gameState != 8)
			try {				
				if (menuBackground == null) menuBackground = Image.createImage("/menu_bg.png");
				if (shadeImage == null) shadeImage = Image.createImage("/shade.png");					
				if (buttonNorImage == null) buttonNorImage = Image.createImage("/button-nor.png");
				if (buttonSelImage == null) 	buttonSelImage = Image.createImage("/button-sel.png"); 
				if (arrowHorImage == null) 	arrowHorImage = Image.createImage("/arrow-hor.png");				
				// The horizontal arrow sheet holds four frames side by side (a 64 px wide sheet
				// gives 16 px frames), while the vertical arrow sheet stacks two frames.
				if (arrowHorSprite == null) 	arrowHorSprite = new Sprite(arrowHorImage, arrowHorImage.getWidth() >> 2, arrowHorImage.getHeight());
				if (arrowVerImage == null) 	arrowVerImage = Image.createImage("/arrow-ver.png");
				if (arrowVerSprite == null) 	arrowVerSprite = new Sprite(arrowVerImage, arrowVerImage.getWidth(), arrowVerImage.getHeight() >> 1);				
				if (horBarImage == null) 	horBarImage = Image.createImage("/hor-bar.png");			    	
				if (verBarImage == null) 	verBarImage = Image.createImage("/ver-bar.png");						
				
				// Loaded with no null check, so every menu pass decodes the font again, and both
				// image fields point to the same Image.
				fontImageAlt = fontImage = Image.createImage("/font.png");
				// The font sheet is a single row of 55 glyph frames (550 px wide gives 10 px
				// glyphs); fontSprite and fontSpriteAlt are one shared Sprite, so a frame set
				// through either is seen by both.
				fontSprite = fontSpriteAlt = new Sprite(fontImage, fontImage.getWidth()/55, fontImage.getHeight());
				
				if (cornerImage == null) 		cornerImage = Image.createImage("/corner.png");
				// The corner sheet is a 2x2 grid, each frame half the image width and height.
				if (cornerSprite == null)  	cornerSprite = new Sprite (cornerImage, cornerImage.getWidth() >> 1, cornerImage.getHeight() >> 1);
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			// in-game images
			if (GameCanvas.gameState == 7 || GameCanvas.gameState == 8)
			try {
				
				// Touch-control images exist only in joystick mode; otherwise these fields stay
				// null and drawing code must not rely on them.
				if (InputHandler.joystickMode) {
					if (brakeImage == null) brakeImage = Image.createImage("/brake.png");
					if (brakeSprite == null) brakeSprite = new Sprite(brakeImage, brakeImage.getWidth() >> 1, brakeImage.getHeight());
					
					if (gasImage == null) 	   gasImage = Image.createImage("/gas.png");					
				 		// The gas and brake sheets hold two frames each, and the turn sheet holds
				 		// four.
				 		if (gasSprite == null) 	   gasSprite = new Sprite(gasImage, gasImage.getWidth() >> 1, gasImage.getHeight());
				 		if (turnImage == null)    turnImage = Image.createImage("/turn.png");					
				 		if (turnSprite == null)   turnSprite = new Sprite(turnImage, turnImage.getWidth() / 4, turnImage.getHeight());
				 		if (joystickBorderImage == null) joystickBorderImage = Image.createImage("/joystick-border.png");
				 		if (joystickPadImage == null) joystickPadImage = Image.createImage("/joystick-pad.png");
				}
				if (horBarImage == null) 	horBarImage = Image.createImage("/hor-bar.png");
				if (phoneImage == null) 	phoneImage = Image.createImage("/phone.png");
				// Only decoded here if nothing has set fontImage yet, for instance when the game
				// enters state 7 or 8 right after unloadImages.
				if (fontImage == null) {
					fontImage = Image.createImage("/font.png");
				}
				
				if (fontSpriteAlt == null) {
					fontSpriteAlt = new Sprite(fontImage, fontImage.getWidth()/55, fontImage.getHeight());
				}
				
				// hudFontImage and hudFontSprite are aliases of the same font Image and Sprite,
				// not copies, so HUD text shares frame state with fontSpriteAlt.
				if (hudFontImage == null) {
					hudFontImage = fontImage;
				}
				
				if (hudFontSprite == null) {
					hudFontSprite = fontSpriteAlt;
				}
				
				if (playerImage == null) {
					playerImage = Image.createImage("/player.png");
				}
				if (playerSprite == null) {
					// The player and citizen sheets are a single row of 25 frames.
					playerSprite = new Sprite(playerImage, playerImage.getWidth()/25, playerImage.getHeight());
				}
				
				if (citizenImage == null) {
					citizenImage = Image.createImage("/citizen.png");
				}
				if (citizenSprite == null) {
					citizenSprite = new Sprite(citizenImage, citizenImage.getWidth()/25, citizenImage.getHeight());
				}
				
				// The tileset id chooses both the file and the grid: ids 1 and 3 use an 8x13 grid,
				// ids 2 and 4 an 8x15 grid, and id 5 a 9x4 grid. Any other id loads no tileset and
				// leaves tileHeight as it was. An existing tilesetImage is kept, so switching sets
				// needs unloadImages first.
				switch (StreamUtil.tilesetId) {
				case 1: case 3:
					if (tilesetImage == null) {
						tilesetImage = Image.createImage("/tileset1.png");
					}
					if (tilesetSprite == null) {
						tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth()/8, tilesetImage.getHeight()/13);
					}
					if (tilesetSprite != null) {
						tileHeight = tilesetSprite.getHeight();
						// Half the tile height by shift, for example 32 gives 16.
						tileHalfHeight = tileHeight >> 1;
					}
					
					break;
				case 2: case 4:
					if (tilesetImage == null) {
						tilesetImage = Image.createImage("/tileset2.png");
					}
					if (tilesetSprite == null) {
						tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth()/8, tilesetImage.getHeight()/15);
					}
					if (tilesetSprite != null) {
						tileHeight = tilesetSprite.getHeight();
						tileHalfHeight = tileHeight >> 1;
					}
					
					break;
				case 5:
					if (tilesetImage == null) {
						tilesetImage = Image.createImage("/tileset3.png");
					}
					if (tilesetSprite == null) {
						tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth()/9, tilesetImage.getHeight()/4);
					}
					if (tilesetSprite != null) {
						tileHeight = tilesetSprite.getHeight();
						tileHalfHeight = tileHeight >> 1;
					}
					
					break;
				}
				
				// Each vehicle type has a diagonal sheet of four frames and horizontal and
				// vertical sheets of six frames.
				if ( trafficDiagImage == null) trafficDiagImage = Image.createImage("/traffic-diag.png");
				if ( trafficHorImage == null) trafficHorImage = Image.createImage("/traffic-hor.png");
				if ( trafficVerImage == null) trafficVerImage = Image.createImage("/traffic-ver.png");				
				if ( trafficDiagSprite == null) trafficDiagSprite = new Sprite(trafficDiagImage, trafficDiagImage.getWidth() >> 2, trafficDiagImage.getHeight());
				if ( trafficHorSprite == null) trafficHorSprite = new Sprite(trafficHorImage, trafficHorImage.getWidth() / 6, trafficHorImage.getHeight());
				if ( trafficVerSprite == null) trafficVerSprite = new Sprite(trafficVerImage, trafficVerImage.getWidth() / 6, trafficVerImage.getHeight());			
				// The default sprite is the horizontal sprite itself, not a copy.
				if (trafficHorSprite != null) 	trafficDefaultSprite = trafficHorSprite; 
				
				if ( policeDiagImage == null) policeDiagImage = Image.createImage("/police-diag.png");
				if ( policeHorImage == null) policeHorImage = Image.createImage("/police-hor.png");
				if ( policeVerImage == null) policeVerImage = Image.createImage("/police-ver.png");				
				if ( policeDiagSprite == null) policeDiagSprite = new Sprite(policeDiagImage, policeDiagImage.getWidth() >> 2, policeDiagImage.getHeight());
				if ( policeHorSprite == null) policeHorSprite = new Sprite(policeHorImage, policeHorImage.getWidth() / 6, policeHorImage.getHeight());
				if ( policeVerSprite == null) policeVerSprite = new Sprite(policeVerImage, policeVerImage.getWidth() / 6, policeVerImage.getHeight());
				if (policeHorSprite != null) 	policeDefaultSprite = policeHorSprite; 
				
				if ( carDiagImage == null) carDiagImage = Image.createImage("/carplayer-diag.png");
				if ( carHorImage == null) carHorImage = Image.createImage("/carplayer-hor.png");
				if ( carVerImage == null) carVerImage = Image.createImage("/carplayer-ver.png");				
				if ( carDiagSprite == null) carDiagSprite = new Sprite(carDiagImage, carDiagImage.getWidth() >> 2, carDiagImage.getHeight());
				if ( carHorSprite == null) carHorSprite = new Sprite(carHorImage, carHorImage.getWidth() / 6, carHorImage.getHeight());
				if ( carVerSprite == null) carVerSprite = new Sprite(carVerImage, carVerImage.getWidth() / 6, carVerImage.getHeight());
				if (carHorSprite != null) 	carDefaultSprite = carHorSprite;
				// Because carDefaultSprite is carHorSprite, this also puts the horizontal player
				// car on frame 3.
				if (carDefaultSprite != null) carDefaultSprite.setFrame(3);
				
				if ( compassImage == null)	compassImage = Image.createImage("/compas.png");
				if ( compassSprite == null) {
					// The compass sheet has eight frames in one row.
					compassSprite = new Sprite(compassImage, compassImage.getWidth() >> 3, compassImage.getHeight());
				   
					if ( compassSprite != null ) {
						compassSpriteWidth = compassImage.getWidth() >> 3;
						
						// Places the compass one frame width left of x 168 at y 8; for example, a
						// 128 px sheet gives 16 px frames, so x is 152. This runs only when the
						// sprite is first created.
						compassSprite.setPosition(168 - compassSpriteWidth, 8);
					}			    
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			// The soft-key images sit outside any state check, so they are loaded in every state.
			try {
				if (softNextImage == null)  		softNextImage = Image.createImage("/soft_next.png");
				if (softExitImage == null) 		softExitImage = Image.createImage("/soft_exit.png");
				if (softBackImage == null) 	softBackImage = Image.createImage("/soft_back.png");
				if (softMessageImage == null) 	softMessageImage = Image.createImage("/soft_message.png");
				if (softPauseImage == null) 	softPauseImage = Image.createImage("/soft_pause.png");
				if (softOkImage == null)		softOkImage = Image.createImage("/soft_ok.png");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Marked as loaded even if some images above failed, leaving those fields null.
			imagesLoaded = true;
		}
	}		

	/**
	 * Decodes a fresh portrait on every call with no caching, and several mission indexes share
	 * one file. Indexes outside 2 to 17 match no case and return null, as does any load failure.
	 */
	public static Image getCharacterImage (int missionIndex) {		
		
		Image img = null;
		
		try {
			
			switch (missionIndex) {
			case 2:
				img = Image.createImage("/Hector_nor.png");
				break;
			case 3:
				img = Image.createImage("/Hector_nor.png");
				break;
			case 4:
				img = Image.createImage("/Hector_nor.png");
				break;
			case 5:
				img = Image.createImage("/Hector_nor.png");
				break;
			case 6:
				img = Image.createImage("/Tim.png");
				break;
			case 7:
				img = Image.createImage("/Billy_nor.png");
				break;
			case 8:
				img = Image.createImage("/Billy_nor.png");
				break;
			case 9:
				img = Image.createImage("/Roger_nor.png");
				break;	
			case 10:
				img = Image.createImage("/Roger_nor.png");
				break;
			case 11:
				img = Image.createImage("/Paolo_nor.png");
				break;
			case 12:
				img = Image.createImage("/Paolo_nor.png");
				break;
			case 13:
				img = Image.createImage("/Jimmy_nor.png");
				break;
			case 14:
				img = Image.createImage("/Jimmy_nor.png");
				break;
			case 15:
				img = Image.createImage("/Alberto.png");
				break;
			case 16:
				img = Image.createImage("/Keanu_nor.png");
				break;
			case 17:
				img = Image.createImage("/Keanu_nor.png");
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			img = null;
		}
		
		return img;
	}
	
	/**
	 * Nulls every image and sprite field and clears imagesLoaded, so the next loadImages call
	 * reloads whatever the current gameState needs. texts, textIds and tileHeight are left
	 * untouched.
	 */
	public static void unloadImages () {
	    
	    policeVerSprite = null;
	    policeHorSprite = null;
	    policeDiagSprite = null;
	    
	    trafficDefaultSprite = null;
	    
	    arrowHorSprite = null;
	    compassSprite = null;
	    policeDefaultSprite = null;
	    
	    carDefaultSprite = null;
	    carVerSprite = null;
	    carHorSprite = null;
	    carDiagSprite = null;
	    
	    trafficVerSprite = null;
	    trafficHorSprite = null;
	    trafficDiagSprite = null;
	    tilesetSprite = null;
	    citizenSprite = null;
	    playerSprite = null;
	    fontSprite = null;
	    fontSpriteAlt = null;
	    cornerSprite = null;
	    hudFontSprite = null;
	    arrowVerSprite = null;
	    
	    brakeSprite = null;
	    gasSprite = null;
	    turnSprite = null;
	    
	    softBackImage = null;
	    compassImage = null;
	    brakeImage = null;
	    gasImage = null;
	    turnImage = null;
	    arrowVerImage = null;
	    softNextImage = null;
	    arrowHorImage = null;
	    buttonNorImage = null;
	    softPauseImage = null;
	    softMessageImage = null;
	    frameImage = null;
	    menuBackground = null;
	    
	    carVerImage = null;
	    carHorImage = null;
	    carDiagImage = null;
	    
	    policeVerImage = null;
	    policeHorImage = null;
	    policeDiagImage = null;
	    
	    trafficVerImage = null;
	    trafficHorImage = null;
	    trafficDiagImage = null;	    
	    verBarImage = null;
	    horBarImage = null;
	    tilesetImage = null;
	    citizenImage = null;
	    playerImage = null;
	    cornerImage = null;
	    phoneImage = null;
	    softOkImage = null;
	    softExitImage = null;
	    hudFontImage = null;
	    overlayImage = null;
	    fontImageAlt = null;
	    fontImage = null;
	    joystickPadImage = null;
	    joystickBorderImage = null;
	    
	    shadeImage = null;
	    buttonSelImage = null;
	    
	    logoImage = null;
	    
	    imagesLoaded = false;
	    // Scroll is reset in every state except 3.
	    if (GameCanvas.gameState != 3)
	    	GameCanvas.resetScroll();
	
	    // Only asks the VM to collect the released images; it does not force it.
	    System.gc();
	}
		
	
	/**
	 * Drops both text tables, so any code still reading texts must handle null until loadTexts
	 * runs again.
	 */
	public static void clearTexts() {
		texts = null;		
		textIds = null;
		
		System.gc();
	}
	
	
	/**
	 * Selects prefix 0 for later loadTexts calls; texts that are already loaded are not reloaded.
	 */
	public static void useDefaultLanguage() {
		languageIndex = 0;
	}
	
	
	/**
	 * Reads two header numbers, of which the first is the entry count and the second is discarded.
	 * Each menu entry (set 0) is one line; each mission entry is two numbers and then a line. For
	 * example, a mission file with count 2 reads number, number, line, twice.
	 */
	public static void loadTexts(int textSetIndex)  {
		// 0 = Menu, simple
		// 1-... = Mission
		
		if (texts != null)
			clearTexts();
		
		InputStream is = null;
		// No chosen language reads the same file as language 0.
		if (languageIndex == -1) {
			is = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + languagePrefixes[0] + (textSetIndex == 0 ? textFileNames[0] : textFileNames[1] + textSetIndex) + ".txt");
		} else {
			is = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + languagePrefixes[languageIndex] + (textSetIndex == 0 ? textFileNames[0] : textFileNames[1] + textSetIndex) + ".txt");
		}
		
		
		// If the header read throws, texts is left null, because it was either cleared above or
		// never set, and the string loop below is skipped.
		try {
			// Line count			
			int textCount = StreamUtil.readNumber(is);
			// second header number is skipped
			StreamUtil.readNumber(is);
			
			texts = new String [textCount];
			
			if (textSetIndex != 0) {
				// Sized like texts so that textIds[i] labels texts[i].
				textIds = new int [textCount];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// When the header could not be read, texts stays null and no entries are read.
		if (texts != null) {			
			try {
				// Strings
				for (int i = 0; i < texts.length; i++) {
					if (textSetIndex != 0)
					{
						// Only the first number of an entry is kept as its id.
						textIds[i] = StreamUtil.readNumber(is);
						// second number of each entry is skipped
						StreamUtil.readNumber(is); 
					}
					
					// If a read fails part way, the entries already read are kept and the
					// remaining slots stay null.
					texts [i] = StreamUtil.readLine(is);
				}
				
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
