package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.input.UserInput;
import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.AStar;
import com.renrolia.thiefrunner.tools.FFloat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Game state lives in static fields shared by input handling, map loading and civilian setup.
 */
public class Game
{
	public static Random genRandom;

	/**
	 * A full circle is 64 in FFloat precision; the named fractions are shifts and sums of it.
	 */
	public static final int CIRCLE_N_DEGREES				= FFloat.addPrecision( 64 );
	public static final int CIRCLE_1_64						= CIRCLE_N_DEGREES>>6;
	public static final int CIRCLE_1_32						= CIRCLE_N_DEGREES>>5;
	public static final int CIRCLE_1_16						= CIRCLE_N_DEGREES>>4;
	public static final int CIRCLE_1_8						= CIRCLE_N_DEGREES>>3;
	public static final int CIRCLE_2_8						= CIRCLE_N_DEGREES>>2;
	public static final int CIRCLE_3_8						= CIRCLE_1_8+CIRCLE_2_8;
	public static final int CIRCLE_4_8						= CIRCLE_N_DEGREES>>1;
	public static final int CIRCLE_5_8						= CIRCLE_4_8+CIRCLE_1_8;
	public static final int CIRCLE_6_8						= CIRCLE_3_8<<1;
	public static final int CIRCLE_7_8						= CIRCLE_6_8+CIRCLE_1_8;

	/* high level flags mapping players commands */

	public static boolean finishGame = false, pauseGame = false, endingScreen = false;

	public static boolean pressUp = false, pressDown = false, pressLeft = false, pressRight = false;
	public static boolean pressGas = false, pressBrake = false, pressSoftL = false, pressSoftR = false, pressFire = false, pressBack = false;

	public static boolean tPressUp = false, tPressDown = false, tPressLeft = false, tPressRight = false;
	public static boolean tPressGas = false, tPressBrake = false, tPressSoftL = false, tPressSoftR = false, tPressFire = false;

	private static boolean cameraFollowEnabled=true,downKeyWasDown=true,collisionEnabled=true,missionReady=true,civilInterrupted=true,
	                       backKeyWasDown=true,civiliansReady=true,conversationReady=true,paused=false;
	private static boolean cameraLocked=false, spareFlagK=false, loaded=false;

	/* map data */
	public static byte mapNumber;
	public static final byte MAP_1 = 1;
	public static final byte MAP_2 = 2;
	public static final byte MAP_3 = 3;
	public static final byte MAP_4 = 4;
	public static final byte MAP_5 = 5;

	public static byte[] tilemapMatrix;
	public static int N_TILES_WIDTH;
	public static int N_TILES_HEIGHT;
	public static int frameNumber;
	public static boolean mapLoaded=false;
	public static int iPaintLeftLimit, iPaintingWidth, iPaintUpperLimit, iPaintingHeight;
	public static int N_CROSSINGS;
	public static final int CROSSING_TILE_RADIUS = 1; /* radius in tiles around each crossing */
	public static int [][] CrossingsLinks;

	public static int XPlayerPos;
	public static int YPlayerPos;
	public static long playerLastTime;
	public static byte framePlayer;
	public static byte framePlayerStep; // step for animations of the chosen frame (a few frames for each direction)
	public static int [] auxCarPlayerPos = new int[2];
	public static int carPlayerLife;
	public static int carPlayerMaxAccel = 250;
	public static int carPlayerMinAccel = 100;
	public static int carPlayerMaxRotSpeed = 32;
	public static int carPlayerSpeed = 5;
	public static int carPlayerAngle = 0;
	public static int carPlayerAccel=0;
	public static int carPlayerLastCrossing;
	public static long holdTime, noActionTime;
	public static boolean dead=false;
	public static byte playerState=0;
	public static final byte PLAYER_WALKING = 0;
	public static final byte PLAYER_DRIVING = 1;
	public static final byte PLAYER_WALKING_DEAD = 2;
	public static final byte PLAYER_DRIVING_DEAD = 3;

	public static boolean onConversation;
	public static Image face;
	public static final int dialogHeight =45;
	public static final int dialogYPos=143;

	public static int dialogCounter;

	public static boolean missionPointActive;
	public static int posXmission;
	public static int posYmission;
	public static int circleMissionWidth = 22;
	public static int missionPhase;
	public static boolean unreadMessage;
	public static int points;

	public static int[][][] humanTarget;
	public static byte missionEndState;
	public static final byte ACCOMPLISHED =0;
	public static final byte TIME_UP = 1;
	public static final byte OVER_RUN = 2;
	public static final byte CRASH = 3;
	public static byte currentMission = 1;
	public static byte nextMission;
	public static boolean freeMode;
	public static int missionPoints;
	public static long lastTimeRead;
	public static int timer;
	public static boolean chronoActive;

	private static int carPlayerWidth;
	private static int carPlayerQuarterHeight;
	private static int aimCounter;
	private static int carPlayerHalfHeight;
	private static int throttleFraction;
	private static int fadeOffset;
	private static long fadeStartTime;
	private static int[] fadeLineOffsets;
	public static long [] trafficLastTime;
	public static byte N_TRAFFIC_CARS; /* Traffic cars */

	public static boolean []trafficCarActive ;
	public static int [][] trafficCarPos ;
	public static int [] trafficCarAngle;
	public static int [] trafficCarSpeed;
	public static int [] trafficLastCrossing;
	public static int [] trafficNextCrossing;

	public static long [] policeLastTime;
	public static byte N_POLICE_CARS; /* Police cars */
	public static int policeCarsActive;
	public static int [][] policeCarPos;
	public static int [] policeCarAngle;
	public static int [] policeCarSpeed;
	public static int [] policeLastCrossing;
	public static int [] policeNextCrossing;

	public static final int MINIMUM_COLLISION_DISPLACEMENT = FFloat.addPrecision( 5 );
	public static final int MINIMUM_COLLISION_DAMAGE = FFloat.addPrecision( 10 );

	public static int MAXIMUM_DISPLACEMENT_EVER;

	public static int basePosition;
	public static byte N_CIVILIANS;

	public static int[][] civilPos;
	public static long [] civilLastTime;
	public static long [] civilActionTime;
	public static byte [] frameCivil;
	public static byte [] frameCivilStep;
	public static byte [] civilState ;
	public static boolean civilEscape;

	public static final byte WALK_STOP = 0;
	public static final byte WALK_NORTH = 1;
	public static final byte WALK_SOUTH = 2;
	public static final byte WALK_EAST = 3;
	public static final byte WALK_WEST = 4;
	public static final byte WALK_NORTH_EAST = 5;
	public static final byte WALK_SOUTH_EAST = 6;
	public static final byte WALK_SOUTH_WEST = 7;
	public static final byte WALK_NORTH_WEST = 8;
	public static final byte CITIZIEN_BUSTED = 9;

	public static AStar algorithm;

	private static void handleTouchInput() {
		int trackAngle;
		// Drag angles are on the 64-unit circle. The dead zone is 0 when walking and a quarter of
		// the joystick image height otherwise. Sectors overlap by a sixteenth so diagonals set two
		// flags: down spans 1/16 to 7/16, up 9/16 to 15/16, left 5/16 to 11/16, and right is below
		// 3/16 or above 13/16. A result of -1 fails every test and clears them all.
		if(UserInput.touchSupported) {
			// Update slide pad pressing flags
			tPressDown = tPressBrake = ((trackAngle=UserInput.getDraggedDir((byte) 1, (playerState==PLAYER_WALKING)?0:(ResourcesManager.ijoystickOut.getHeight()>>2))) > Game.CIRCLE_1_16) &&
					(trackAngle < Game.CIRCLE_3_8+Game.CIRCLE_1_16);
			tPressUp = tPressGas = (trackAngle > Game.CIRCLE_5_8-Game.CIRCLE_1_16) && (trackAngle < Game.CIRCLE_7_8+Game.CIRCLE_1_16);
			tPressLeft = (trackAngle > Game.CIRCLE_3_8-Game.CIRCLE_1_16) && (trackAngle < Game.CIRCLE_5_8+Game.CIRCLE_1_16);
			tPressRight = (trackAngle > 0 && trackAngle < Game.CIRCLE_1_8+Game.CIRCLE_1_16) || (trackAngle > Game.CIRCLE_7_8-Game.CIRCLE_1_16);

			if(playerState==PLAYER_DRIVING && trackAngle!=-1) {
				int[] pressPos = {0,0};
				int[] touchPos = {0,0};

				int dy=0,rx=0;
				// Full strength needs a drag of twice the joystick height beyond a quarter-height
				// dead zone. With a 40-pixel image the dead zone is 10 and radix 80, so a 50-pixel
				// vertical drag gives dy 40, half of UNIT, and carPlayerMaxAccel 125.
				int radix = (ResourcesManager.ijoystickOut.getHeight()<<1);
				if(tPressGas || tPressBrake || tPressLeft || tPressRight) {
					UserInput.getPressedPos(pressPos);
					UserInput.getDraggedPos(touchPos);
					if((pressPos[1]-touchPos[1]) < 0) dy = -(pressPos[1]-touchPos[1]);
					else dy = (pressPos[1]-touchPos[1]);
					dy -= (ResourcesManager.ijoystickOut.getHeight()>>2);
					if(dy<0) dy=0;
					if((pressPos[0]-touchPos[0]) < 0) rx = -(pressPos[0]-touchPos[0]);
					else rx = (pressPos[0]-touchPos[0]);
					rx -= (ResourcesManager.ijoystickOut.getHeight()>>2);
					if(rx<0) rx=0;
				}

				// Update player speed according to pressing area
				int radius = 0;
				if(tPressGas) {
					radius = FFloat.addPrecision(dy);
					radius = radius / radix;
					if(radius>FFloat.UNIT) radius = FFloat.UNIT;
					throttleFraction = radius;
					carPlayerMaxAccel = FFloat.quitPrecision( FFloat.mul(FFloat.addPrecision(250), radius ));
				} else {
					// Without touch gas the full keypad values come back each frame.
					carPlayerMaxAccel = 250;
				}
				if(tPressBrake) {
					radius = FFloat.addPrecision(dy);
					radius = radius / radix;
					if(radius>FFloat.UNIT) radius = FFloat.UNIT;
					throttleFraction = radius;
					carPlayerMinAccel = FFloat.quitPrecision( FFloat.mul(FFloat.addPrecision(100), radius ));
				} else {
					carPlayerMinAccel = 100;
				}
				// Gas and brake sectors never overlap, so with either pressed, radius is the value
				// just computed from dy; only pure steering uses rx.
				if(tPressLeft || tPressRight) {
					// When accelerating or braking, the steering reuses that fraction
					if( !tPressBrake && !tPressGas ) {
						radius = FFloat.addPrecision(rx);
						radius = radius / radix;
						if(radius>FFloat.UNIT) radius = FFloat.UNIT;
					}
					carPlayerMaxRotSpeed = FFloat.quitPrecision( FFloat.mul(FFloat.addPrecision(32), radius ));
				} else {
					carPlayerMaxRotSpeed = 32;
				}
			}
		}
	}

	public static void touchSoftKey() {
		// Reset Touch key pressing flags
		tPressFire = tPressSoftR = tPressSoftL = false;

		UserInput.getClickPos(TRCanvas.touchPos);
		
		// Touches above y 182 release both soft-key latches. Below it, the left 88 pixels are the
		// left soft key and the rest the right. Each latch fires its key once and stays set until
		// the touch moves to the other area or above the bar.
		if(TRCanvas.touchPos[1]<182) {
			civiliansReady = conversationReady = false;
			return;
		}
		if(TRCanvas.touchPos[0]<88) {
			conversationReady = false;
			if(!civiliansReady) {
				civiliansReady = true;
				tPressSoftL = true;
				UserInput.eventReceived();
			}
		} else {
			civiliansReady = false;
			if(!conversationReady) {
				conversationReady = true;
				tPressSoftR = true;
				UserInput.eventReceived();
			}
		}
	}

	public static void checkForInput_PLAY() {
		/* Reading the Keypad and asserting the boolean variables that model the keys */
		if (continueExecution()) {
			if (!onConversation) {
				pressBrake = pressDown = UserInput.isKeyDown();
				pressRight = UserInput.isKeyRight();
				pressUp = pressGas = UserInput.isKeyUp();
				pressLeft = UserInput.isKeyLeft();

	      // Opposite directions cancel in favour of left and up.
	      if (pressRight && pressLeft)
					pressRight = false;
				if (pressUp && pressDown)
					pressDown = false;

				pressBack=pressFire=pressSoftL=false;

				// The flag is true while the key is held and the press flag is set only on the
				// up-to-down transition, so a held key fires once.
				if (!UserInput.isKeyBack()) backKeyWasDown=false;
				else { if (!backKeyWasDown) { backKeyWasDown=true; pressBack=true; } /* Transition triggers event to guarantee keypress Behavior */	}

				if (!UserInput.isKeyFire()) collisionEnabled=false;
				else { if (!collisionEnabled) { collisionEnabled=true; pressFire=true; }	}

				if (!UserInput.isSoftKeyLeft()) missionReady=false;
				else { if (!missionReady) { missionReady=true; pressSoftL=true; }	}

				touchSoftKey();
				handleTouchInput();
			} else { // onConversation
				// During a conversation only the right soft key is read.
				pressBrake = pressGas = pressUp = pressDown = pressLeft = pressRight = pressSoftL = pressBack = false;
				tPressBrake = tPressGas = tPressUp = tPressDown = tPressLeft = tPressRight = tPressSoftL = false;
			}

			pressSoftR=false;
			if (!UserInput.isSoftKeyRight()) civilInterrupted=false;
			else { if (!civilInterrupted) { civilInterrupted=true; pressSoftR=true; } }

		} else { // !continueExecution()
			pressBrake = pressGas = pressUp = pressDown = pressLeft = pressSoftR = pressSoftL = pressRight = pressBack = false;
			tPressBrake = tPressGas = tPressUp = tPressDown = tPressLeft = tPressSoftR = tPressSoftL = tPressRight = false;
			// Latches are set so keys held while execution is suspended must be released before
			// they fire again.
			conversationReady = civiliansReady = civilInterrupted = missionReady = backKeyWasDown = true;
		}
	}

	public static void checkForInput_PLAY_PHONE() {
		// Every key here is edge-triggered, so holding up or down moves one step per press.
		pressBack=pressSoftR=pressSoftL=pressUp=pressDown=false;

		if (!UserInput.isKeyDown()) downKeyWasDown=false;
		else { if (!downKeyWasDown) { downKeyWasDown=true; pressDown=true; }	}

		if (!UserInput.isKeyUp()) cameraFollowEnabled=false;
		else { if (!cameraFollowEnabled) { cameraFollowEnabled=true; pressUp=true; }	}

		if (!UserInput.isKeyBack()) backKeyWasDown=false;
		else { if (!backKeyWasDown) { backKeyWasDown=true; pressBack=true; }	}

		if (!UserInput.isSoftKeyLeft()) missionReady=false;
		else { if (!missionReady) { missionReady=true; pressSoftL=true; }	}

		if (!UserInput.isSoftKeyRight()) civilInterrupted=false;
		else { if (!civilInterrupted) { civilInterrupted=true; pressSoftR=true; }	}

		touchSoftKey();
		handleTouchInput();
	}

	public static String readLine (InputStream is) throws IOException {
		String Line = new String("");
		int i;

		while ((i=is.read())!=10 && (i!=13) && (i!=-1))
			Line = Line + (char)i;

		// One more byte is read after the terminator to drop the LF of a CR LF pair, so input is
		// expected to use two-byte line endings.
		is.read();
		return Line;
	}

	public static int readInt (InputStream is) throws IOException {
		String StrAux = "";
		boolean parar=false;
		int i;

		while (!parar) {
			// Only ASCII digits are collected; the first other byte, including '-', ends the
			// number and is consumed.
			parar = !((i=is.read())>=48 && i<=57);
			if (!parar) StrAux = StrAux + (char)i;
		}

		// -1 means no digits while available() still reports bytes; -2 means no digits and none
		// reported, used as end of data.
		if (StrAux.length()>0)
			return Integer.parseInt(StrAux);
		else if (is.available()>0)
			return -1;
		else return -2;
	}

	public static int readIntByte (InputStream is) throws IOException {
		int [] aux = {0,0,0,0};
		aux[0] = is.read();
		aux[1] = is.read();
		aux[2] = is.read();
		aux[3] = is.read();
		// Big-endian: bytes 0, 0, 1, 2 give 258.
		return (aux[0]<<24)|(aux[1]<<16)|(aux[2]<<8)|(aux[3]);
	}

	private static void loadMapData() 
					throws IOException {

		InputStream is;

		is = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/map" + mapNumber + ".map");

		try  {
			// The header is width then height as 4-byte big-endian ints; on failure the previous
			// values stay.
			N_TILES_WIDTH = readIntByte(is);
			N_TILES_HEIGHT = readIntByte(is);
		} catch (Exception e) {e.printStackTrace();}

		int mapsize = N_TILES_WIDTH*N_TILES_HEIGHT;
		tilemapMatrix = new byte [mapsize];

		int pos=0;
		int aux;

		// read may return fewer bytes than asked, so the grid fills in chunks of at most 512 until
		// mapsize bytes are in.
		do {
			aux = (mapsize-pos)<512?(mapsize-pos):512;
			aux = is.read( tilemapMatrix, pos, aux );
			pos+=aux;
		} while (pos<mapsize);

		if (pos != mapsize) throw new IOException ("Error found in map file");

		is.close();

		// Map 5 reads no crossing file, so its crossing data is not rebuilt here.
		if( mapNumber != MAP_5 ) {
			is = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/map" + mapNumber + "_cross" + ".txt");

			try {
				N_CROSSINGS =readInt(is);
			} catch (Exception e) {e.printStackTrace();}

			int numBits = 0;

			CrossingsLinks = new int [N_CROSSINGS][];
			int aux2, i, links, nCrossingLinks=0, indexCrossingLinks=0;

			// basePosition is the bit width of a tile row, the smallest power of two not below
			// N_TILES_HEIGHT; a height of 100 gives 7. initCivilians decodes crossing positions as
			// x<<basePosition | y.
			basePosition=0;
			aux2 = 1;
			while (aux2<(N_TILES_HEIGHT)) {
				aux2<<=1; basePosition++;
			}

			// numBits is the width of one link field; 20 crossings give 5 bits.
			aux2 = 1;
			while (aux2<(N_CROSSINGS)) {
				aux2<<=1; numBits++;
			}

			int [] aux3 = {0,0,0,0};
			do {
				aux = readInt(is);
				if (aux>=0) {
					nCrossingLinks=0;
					// Up to four linked crossings are packed in numBits-wide fields
					links = readInt(is);
					// Each link field holds a crossing index plus one. Fields are taken from the
					// low end into aux3[3], aux3[2] and so on, and a zero remainder ends the list,
					// so at most four links are kept. With numBits 5, links 103 gives fields 3 and
					// 7, stored below as 2 and 6.
					for (i=3; i>=0 && links>0; i--) {
						aux3[i] = (links)&((1<<numBits)-1);
						links>>=numBits;
						nCrossingLinks++;
					}
					CrossingsLinks[indexCrossingLinks] = new int [1+nCrossingLinks];
					CrossingsLinks[indexCrossingLinks][0] = aux;

					// Only aux3 entries filled for this row are read; subtracting one gives a
					// zero-based crossing index.
					for (i=1; i<=nCrossingLinks; i++) {
						CrossingsLinks[indexCrossingLinks][i] = (int)aux3[3-nCrossingLinks+i]-1;
					}
					indexCrossingLinks++;
				}
			} while (aux!=-2 && indexCrossingLinks<N_CROSSINGS);
			is.close();
		}
	}
	
	private static void initCivilians () {
		civilPos = new int [N_CIVILIANS][2];
		civilLastTime = new long[N_CIVILIANS];
		civilActionTime = new long[N_CIVILIANS];
		frameCivil = new byte[N_CIVILIANS];
		frameCivilStep = new byte[N_CIVILIANS];
		civilState = new byte [N_CIVILIANS];
		civilEscape = false;


		int nCrossing, tile;

		// Civilian 0 is a special character that starts off the map
		frameCivil[0] = (byte)13;
		frameCivilStep[0] = 0;
		civilState[0] = Game.WALK_STOP;
		// Fifty tiles up and left of the origin puts this civilian off the map.
		civilPos[0][0] = civilPos[0][1] = -FFloat.addPrecision(50*ResourcesManager.TILEWIDTH);
		for (int i=1; i<N_CIVILIANS; i++) {

			civilActionTime[i] = 0;
			frameCivil[i] = (byte)(1);
			frameCivilStep[i] = 0;
			civilState[i] = Game.WALK_STOP;
			boolean fin=false;
			int radio=1;

			// Search around a random crossing, widening the radius until a free tile is found
			while (!fin) {
				// nextInt() % N_CROSSINGS can be negative, hence the correction; N_CROSSINGS of
				// zero throws ArithmeticException here.
				nCrossing = Game.genRandom.nextInt() % N_CROSSINGS;
				if (nCrossing < 0) nCrossing += N_CROSSINGS;

				int tilePosX = CrossingsLinks[nCrossing][0]>>basePosition;
				int tilePosY = CrossingsLinks[nCrossing][0] & ((1<<basePosition)-1);
				// The square runs from tilePos-radio up to but not including tilePos+radio, and
				// row and column 0 are never used. The bounds checks and the skip of the crossing
				// tile sit in the inner loop condition, so the first failing l ends that column's
				// scan.
				for (int k=tilePosX-radio; k<tilePosX+radio && !fin; k++) {
					for (int l=tilePosY-radio; !fin && l<tilePosY+radio && k>0 && l>0 && k<N_TILES_WIDTH && l<N_TILES_HEIGHT
							&& (k-tilePosX>0 || tilePosX-k>0 || l-tilePosY>0 || tilePosY-l>0); l++) {
						tile = l*N_TILES_WIDTH + k;
						// Civilians go on tiles cars cannot use, stored as fixed-point pixels.
						if (!isTileOpenForCars(tile)) {
							fin = true;
							civilPos[i][0] = FFloat.addPrecision( k*ResourcesManager.TILEWIDTH );
							civilPos[i][1] = FFloat.addPrecision( l*ResourcesManager.TILEWIDTH );
						}
					}
				}
				// Each retry picks a new random crossing with a wider square.
				if (!fin) radio++;
			}
		}
	}
}
