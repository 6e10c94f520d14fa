/*
 * Runs a game session out of shared static state. It loads a tile map and its crossing graph from
 * resources, spawns traffic, police and wandering civilians, and turns keypad and touch input into
 * press flags. It moves the player on foot or by car with tile and car collisions, steps numbered
 * per-mission scripts, and draws each frame. The flow is: checkForInput_PLAY or
 * checkForInput_PLAY_PHONE fill the flags, updateGame, updateGamePhone or updateGamePause consume
 * them, and drawGame paints from the same fields. Positions are FFloat fixed-point pixels with the
 * camera centred on the player, angles are 64ths of a turn, and a fade sweep gates most updates:
 * continueExecution is false while it runs and isTriggerChange marks when the screen is fully
 * black.
 */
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
import com.renrolia.thiefrunner.resources.Ktext;
import com.renrolia.thiefrunner.resources.Sound;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Game
{
	/**
	 * Shared random source, created on first use by initFadeScreen, initTestAStar or init and
	 * seeded with the clock. Callers take nextInt() % n, which is negative for half the draws, and
	 * fold the result back into 0..n-1 themselves.
	 */
	public static Random genRandom;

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

	private static boolean upKeyWasDown=true,downKeyWasDown=true,fireKeyWasDown=true,softLeftWasDown=true,softRightWasDown=true,
	                       backKeyWasDown=true,touchSoftLeftHeld=true,touchSoftRightHeld=true,dragUpHeld=false;
	private static boolean dragDownHeld=false, dragLeftHeld=false, dragRightHeld=false;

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
		
		if(TRCanvas.touchPos[1]<182) {
			touchSoftLeftHeld = touchSoftRightHeld = false;
			return;
		}
		if(TRCanvas.touchPos[0]<88) {
			touchSoftRightHeld = false;
			if(!touchSoftLeftHeld) {
				touchSoftLeftHeld = true;
				tPressSoftL = true;
				UserInput.eventReceived();
			}
		} else {
			touchSoftLeftHeld = false;
			if(!touchSoftRightHeld) {
				touchSoftRightHeld = true;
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

	      if (pressRight && pressLeft)
					pressRight = false;
				if (pressUp && pressDown)
					pressDown = false;

				pressBack=pressFire=pressSoftL=false;

				if (!UserInput.isKeyBack()) backKeyWasDown=false;
				else { if (!backKeyWasDown) { backKeyWasDown=true; pressBack=true; } /* Transition triggers event to guarantee keypress Behavior */	}

				if (!UserInput.isKeyFire()) fireKeyWasDown=false;
				else { if (!fireKeyWasDown) { fireKeyWasDown=true; pressFire=true; }	}

				if (!UserInput.isSoftKeyLeft()) softLeftWasDown=false;
				else { if (!softLeftWasDown) { softLeftWasDown=true; pressSoftL=true; }	}

				touchSoftKey();
				handleTouchInput();
			} else { // onConversation
				pressBrake = pressGas = pressUp = pressDown = pressLeft = pressRight = pressSoftL = pressBack = false;
				tPressBrake = tPressGas = tPressUp = tPressDown = tPressLeft = tPressRight = tPressSoftL = false;
			}

			pressSoftR=false;
			if (!UserInput.isSoftKeyRight()) softRightWasDown=false;
			else { if (!softRightWasDown) { softRightWasDown=true; pressSoftR=true; } }

		} else { // !continueExecution()
			pressBrake = pressGas = pressUp = pressDown = pressLeft = pressSoftR = pressSoftL = pressRight = pressBack = false;
			tPressBrake = tPressGas = tPressUp = tPressDown = tPressLeft = tPressSoftR = tPressSoftL = tPressRight = false;
			touchSoftRightHeld = touchSoftLeftHeld = softRightWasDown = softLeftWasDown = backKeyWasDown = fireKeyWasDown = true;
		}
	}

	public static void checkForInput_PLAY_PHONE() {
		pressBack=pressSoftR=pressSoftL=pressUp=pressDown=false;

		if (!UserInput.isKeyDown()) downKeyWasDown=false;
		else { if (!downKeyWasDown) { downKeyWasDown=true; pressDown=true; }	}

		if (!UserInput.isKeyUp()) upKeyWasDown=false;
		else { if (!upKeyWasDown) { upKeyWasDown=true; pressUp=true; }	}

		if (!UserInput.isKeyBack()) backKeyWasDown=false;
		else { if (!backKeyWasDown) { backKeyWasDown=true; pressBack=true; }	}

		if (!UserInput.isSoftKeyLeft()) softLeftWasDown=false;
		else { if (!softLeftWasDown) { softLeftWasDown=true; pressSoftL=true; }	}

		if (!UserInput.isSoftKeyRight()) softRightWasDown=false;
		else { if (!softRightWasDown) { softRightWasDown=true; pressSoftR=true; }	}

		touchSoftKey();
		handleTouchInput();
	}

	public static String readLine (InputStream is) throws IOException {
		String Line = new String("");
		int i;

		while ((i=is.read())!=10 && (i!=13) && (i!=-1))
			Line = Line + (char)i;

		is.read();
		return Line;
	}

	public static int readInt (InputStream is) throws IOException {
		String StrAux = "";
		boolean parar=false;
		int i;

		while (!parar) {
			parar = !((i=is.read())>=48 && i<=57);
			if (!parar) StrAux = StrAux + (char)i;
		}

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
		return (aux[0]<<24)|(aux[1]<<16)|(aux[2]<<8)|(aux[3]);
	}

	private static void loadMapData() 
					throws IOException {

		InputStream is;

		is = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/map" + mapNumber + ".map");

		try  {
			N_TILES_WIDTH = readIntByte(is);
			N_TILES_HEIGHT = readIntByte(is);
		} catch (Exception e) {e.printStackTrace();}

		int mapsize = N_TILES_WIDTH*N_TILES_HEIGHT;
		tilemapMatrix = new byte [mapsize];

		int pos=0;
		int aux;

		do {
			aux = (mapsize-pos)<512?(mapsize-pos):512;
			aux = is.read( tilemapMatrix, pos, aux );
			pos+=aux;
		} while (pos<mapsize);

		if (pos != mapsize) throw new IOException ("Error found in map file");

		is.close();

		if( mapNumber != MAP_5 ) {
			is = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/map" + mapNumber + "_cross" + ".txt");

			try {
				N_CROSSINGS =readInt(is);
			} catch (Exception e) {e.printStackTrace();}

			int numBits = 0;

			CrossingsLinks = new int [N_CROSSINGS][];
			int aux2, i, links, nCrossingLinks=0, indexCrossingLinks=0;

			basePosition=0;
			aux2 = 1;
			while (aux2<(N_TILES_HEIGHT)) {
				aux2<<=1; basePosition++;
			}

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
					for (i=3; i>=0 && links>0; i--) {
						aux3[i] = (links)&((1<<numBits)-1);
						links>>=numBits;
						nCrossingLinks++;
					}
					CrossingsLinks[indexCrossingLinks] = new int [1+nCrossingLinks];
					CrossingsLinks[indexCrossingLinks][0] = aux;

					for (i=1; i<=nCrossingLinks; i++) {
						CrossingsLinks[indexCrossingLinks][i] = aux3[3-nCrossingLinks+i]-1;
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
				nCrossing = Game.genRandom.nextInt() % N_CROSSINGS;
				if (nCrossing < 0) nCrossing += N_CROSSINGS;

				int tilePosX = CrossingsLinks[nCrossing][0]>>basePosition;
				int tilePosY = CrossingsLinks[nCrossing][0] & ((1<<basePosition)-1);
				for (int k=tilePosX-radio; k<tilePosX+radio && !fin; k++) {
					for (int l=tilePosY-radio; !fin && l<tilePosY+radio && k>0 && l>0 && k<N_TILES_WIDTH && l<N_TILES_HEIGHT
							&& (k-tilePosX>0 || tilePosX-k>0 || l-tilePosY>0 || tilePosY-l>0); l++) {
						tile = l*N_TILES_WIDTH + k;
						if (!isTileOpenForCars(tile)) {
							fin = true;
							civilPos[i][0] = FFloat.addPrecision( k*ResourcesManager.TILEWIDTH );
							civilPos[i][1] = FFloat.addPrecision( l*ResourcesManager.TILEWIDTH );
						}
					}
				}
				if (!fin) radio++;
			}
		}
	}
	
	//Player states
	static final byte PLAYER_ST_INIT = 0;
	static final byte PLAYER_ST_GAME = 1;
	
	
	/**
	 * Allocate and initialize the arrays associated with traffic cars
	 */
	private static void initTrafficCars(){
		trafficCarActive=new boolean[N_TRAFFIC_CARS];
		trafficCarPos=new int[N_TRAFFIC_CARS][2];
		trafficCarAngle= new int[N_TRAFFIC_CARS];
		trafficCarSpeed= new int[N_TRAFFIC_CARS];
		trafficLastCrossing= new int[N_TRAFFIC_CARS];
		trafficNextCrossing = new int[N_TRAFFIC_CARS];
		trafficLastTime= new long[N_TRAFFIC_CARS];
		int aux;
		for(int i=0; i<N_TRAFFIC_CARS; i++){
			trafficLastTime[i]=System.currentTimeMillis();
			trafficCarActive[i]= false;
			trafficCarPos[i][0]=(CrossingsLinks[(i<<1)%N_CROSSINGS][0]>>basePosition);
			trafficCarPos[i][1]=(CrossingsLinks[(i<<1)%N_CROSSINGS][0]&((1<<basePosition)-1));
			trafficLastCrossing[i]=(i<<1)%N_CROSSINGS;
			
				aux=(genRandom.nextInt() % (CrossingsLinks[(i<<1)%N_CROSSINGS].length-1));
				if (aux<0)
					aux=CrossingsLinks[(i<<1)%N_CROSSINGS].length-1+aux;
				aux+=1;	
			
			
			trafficNextCrossing[i]=CrossingsLinks[(i<<1)%N_CROSSINGS][aux];
			//colocar posición inicial real, coge el coche centrado con la línea correspondiente
			int diff=CrossingsLinks[trafficNextCrossing[i]][0]-CrossingsLinks[trafficLastCrossing[i]][0];
			trafficCarPos[i][0] = trafficCarPos[i][0] * FFloat.addPrecision(ResourcesManager.TILEWIDTH);
			trafficCarPos[i][1] = trafficCarPos[i][1] * FFloat.addPrecision(ResourcesManager.TILEWIDTH);

			if(diff>0){
				if(diff>(1<<basePosition)){
					trafficCarAngle[i]=0;
					trafficCarPos[i][1]+= FFloat.addPrecision(1*ResourcesManager.TILEWIDTH);
				}
				else{
					trafficCarAngle[i]=CIRCLE_2_8;
					trafficCarPos[i][0]-= FFloat.addPrecision(1*ResourcesManager.TILEWIDTH);
				}
					
			}
			else{
				if(-diff>(1<<basePosition)){
					trafficCarAngle[i]=CIRCLE_4_8;
					trafficCarPos[i][1]-= FFloat.addPrecision(1*ResourcesManager.TILEWIDTH);
				}
					
				else{
					trafficCarAngle[i]=CIRCLE_6_8;
					trafficCarPos[i][0]+= FFloat.addPrecision(1*ResourcesManager.TILEWIDTH);
				}
					
			}
			trafficCarSpeed[i]= FFloat.addPrecision(4*ResourcesManager.TILEWIDTH);

		}
	}
	
	private static void clearPoliceCars(){
		policeNextCrossing=null;
		policeLastCrossing=null;
		policeCarSpeed=null;
		policeCarAngle=null;
		policeLastTime=null;
		policeCarPos=null;
		policeCarsActive=0;		
	}
	
	private static void initPoliceCars(){
		try{
			switch(freeMode? currentMission:nextMission){
			case 3:
				N_POLICE_CARS=1;
			break;
			case 4:
				N_POLICE_CARS=1;
				break;
			case 5:
				N_POLICE_CARS=1;
				break;
			case 8:
				N_POLICE_CARS=1;
				break;
			case 9:
				N_POLICE_CARS=2;
				break;				
			}
			policeCarsActive=N_POLICE_CARS;
			policeCarAngle= new int[policeCarsActive];
			policeCarPos= new int[policeCarsActive][2];
			policeCarSpeed= new int[policeCarsActive];
			policeLastCrossing=new int[policeCarsActive];
			policeNextCrossing=new int[policeCarsActive];
			policeLastTime=new long[policeCarsActive];
			for(int i=0; i<policeCarsActive; i++){
				policeLastTime[i]=System.currentTimeMillis();	
				policeCarSpeed[i] = 0;
			}
			switch(freeMode? currentMission:nextMission){
			case 3:
				policeCarPos[0][0]= FFloat.addPrecision((CrossingsLinks[93][0]>>basePosition)*ResourcesManager.TILEWIDTH);
				policeCarPos[0][1]= FFloat.addPrecision((CrossingsLinks[93][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH);
				policeLastCrossing[0]=93;
				policeNextCrossing[0]=92;
				policeCarAngle[0]=CIRCLE_6_8;	
			break;
			case 4:
				policeCarPos[0][0]= FFloat.addPrecision((CrossingsLinks[5][0]>>basePosition)*ResourcesManager.TILEWIDTH);
				policeCarPos[0][1]= FFloat.addPrecision((CrossingsLinks[5][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH);
				policeLastCrossing[0]=5;
				policeNextCrossing[0]=3;
				policeCarAngle[0]=CIRCLE_4_8;	
				break;
			case 5:
				policeCarPos[0][0] = FFloat.addPrecision((CrossingsLinks[70][0]>>basePosition)*ResourcesManager.TILEWIDTH);
				policeCarPos[0][1] = FFloat.addPrecision((CrossingsLinks[70][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH);
				policeLastCrossing[0]=70;
				policeNextCrossing[0]=86;
				policeCarAngle[0]=0;	
				break;
			case 8:
				policeCarPos[0][0] = FFloat.addPrecision((CrossingsLinks[99][0]>>basePosition)*ResourcesManager.TILEWIDTH);
				policeCarPos[0][1] = FFloat.addPrecision((CrossingsLinks[99][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH);
				policeLastCrossing[0]=99;
				policeNextCrossing[0]=89;
				policeCarAngle[0]=CIRCLE_4_8;	
				break;
			case 9:
				
				policeCarPos[0][0]=FFloat.addPrecision((CrossingsLinks[21][0]>>basePosition)*ResourcesManager.TILEWIDTH);
				policeCarPos[0][1]=FFloat.addPrecision((CrossingsLinks[21][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH);
				policeLastCrossing[0]=21;
				policeNextCrossing[0]=11;
				policeCarAngle[0]=CIRCLE_4_8;
				policeCarPos[1][0]=FFloat.addPrecision((CrossingsLinks[26][0]>>basePosition)*ResourcesManager.TILEWIDTH);
				policeCarPos[1][1]=FFloat.addPrecision((CrossingsLinks[26][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH);
				policeLastCrossing[1]=26;
				policeNextCrossing[1]=25;
				policeCarAngle[1]=CIRCLE_6_8;
				break;				
			}
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	public static void initFadeScreen() {
		if (fadeLineOffsets == null) {
			if (genRandom == null)
				genRandom=new Random(System.currentTimeMillis());
			fadeLineOffsets = new int[208];
			
			for (int i = 0; i < 208; i++) {
				int r = (genRandom.nextInt() % (i + 1));
				if(r < 0) r = i + 1 + r;
				r %= i + 1;
				r *= 176;
				r /= 208;
				
				fadeLineOffsets[i] = r;
			}
			
			fadeOffset = 176;
		}
	}
	
	public static void freeStructures() {
		
		algorithm			= null;
		tilemapMatrix		= null;
		
		trafficCarActive	= null;
		trafficCarPos		= null;
		trafficCarAngle		= null;
		trafficCarSpeed		= null;
		trafficLastCrossing	= null;
		trafficNextCrossing	= null;
		
		policeCarsActive 	= 0;
		policeCarAngle		= null;
		policeCarPos		= null;
		policeCarSpeed		= null;
		policeLastCrossing	= null;
		policeNextCrossing	= null;
		
		civilPos			= null;
		civilLastTime		= null;
		frameCivil			= null;
		frameCivilStep		= null;
		
		
		humanTarget			= null;
	}
	
	public static byte selectMap() {
		switch(freeMode ? currentMission:nextMission){
		case 1:
		case 2:
			return 1;
		case 3:
		case 7:
		case 9:
			return 2;
		case 4:
		case 5:
			return 3;
		case 6:
		case 8:
			return 4;
		case 10:
			nextMission=9;
			return 2;
		}
		return -1;
	}
	

/*--------------------------------------------- INICIALIZADORES DEL JUEGO ----------------------------------------------------------------*/

	public static void initTestAStar(byte map){
		if(map==-1){
			System.out.println("Fail obtaining map number");
			TRCanvas.changeMenu(TRCanvas.MAIN_MENU,100);
			return;
		}
		if(genRandom==null)
			genRandom = new Random(System.currentTimeMillis());
		points=0;
		missionEndState = ACCOMPLISHED;
		Game.mapNumber = map;
		ResourcesManager.loadGraphics();
		algorithm = new AStar();
		try {
			loadMapData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(freeMode)
			ResourcesManager.loadTextSource(currentMission);
		else
			ResourcesManager.loadTextSource(nextMission);
		missionPoints=0;
		finishGame=false;
		pauseGame=false;
		
		endingScreen= false;
		touchSoftRightHeld = false;
		touchSoftLeftHeld = false;
		softRightWasDown = false;
		softLeftWasDown = false;
		onConversation=false;
		missionPhase = 0;
		
		lastTimeRead=0;
		timer= 0;
		chronoActive = false;
		
		initFadeScreen();
		
		int i,j;
		switch(freeMode? currentMission: nextMission){
		case 1:
		case 2:{
			i= 28;
			j= 46;
			
										break;}
		case 3:
		case 7:{
			i= 2;
			j= 65;
			break;}
		case 4:{
			i= 58;
			j= 9;
			break;}
		case 5:{
			i= 5;
			j= 29;
			break;}
		case 6:
		case 8:{
			i= 3;
			j= 13;
			break;}
		default:{
			i= 82;
			j= 75;
			break;
		}
		}
		//load tileMap;
		try{
			switch(Game.mapNumber){
			case 1:
			case 3:
				if(ResourcesManager.itilemap==null)
					ResourcesManager.itilemap = Image.createImage("/tileset1.png");
				if(ResourcesManager.tilemap==null)
					ResourcesManager.tilemap = new Sprite(ResourcesManager.itilemap,ResourcesManager.itilemap.getWidth()/102,ResourcesManager.itilemap.getHeight());
				if(ResourcesManager.tilemap!=null)
					ResourcesManager.TILEWIDTH=ResourcesManager.itilemap.getHeight();
				break;
			case 2:
			case 4:
				if(ResourcesManager.itilemap==null)
					ResourcesManager.itilemap = Image.createImage("/tileset2.png");
				if(ResourcesManager.tilemap==null)
					ResourcesManager.tilemap = new Sprite(ResourcesManager.itilemap,ResourcesManager.itilemap.getWidth()/118,ResourcesManager.itilemap.getHeight());
				if(ResourcesManager.tilemap!=null)
					ResourcesManager.TILEWIDTH=ResourcesManager.itilemap.getHeight();
				break;
			case 5:
				if(ResourcesManager.itilemap==null)
					ResourcesManager.itilemap = Image.createImage("/tileset3.png");
				if(ResourcesManager.tilemap==null)
					ResourcesManager.tilemap = new Sprite(ResourcesManager.itilemap,ResourcesManager.itilemap.getWidth()/33,ResourcesManager.itilemap.getHeight());
				if(ResourcesManager.tilemap!=null)
					ResourcesManager.TILEWIDTH=ResourcesManager.itilemap.getHeight();
				break;
			}
		}catch(Exception e){e.printStackTrace();}
		XPlayerPos = FFloat.addPrecision(i * ResourcesManager.TILEWIDTH);
		YPlayerPos = FFloat.addPrecision(j * ResourcesManager.TILEWIDTH);
		playerLastTime=System.currentTimeMillis();
		carPlayerLastCrossing= -1;
		carPlayerLife = 5000;	
		
		dead = false;
		auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(ResourcesManager.TILEWIDTH*50);
		iPaintingWidth = (176 / ResourcesManager.TILEWIDTH) + 4;
		if (iPaintingWidth % 2 == 1) iPaintingWidth++;
		iPaintingHeight = (208 / ResourcesManager.TILEWIDTH) + 4;
		if (iPaintingHeight % 2 == 1) iPaintingHeight++;
		playerState=PLAYER_ST_GAME;
	}
	public static void init(byte map){
		if(map==-1){
			System.out.println("Fail obtaining map number");
			TRCanvas.changeMenu(TRCanvas.MAIN_MENU,100);
			return;
		}
		if(genRandom==null)
			genRandom = new Random(System.currentTimeMillis());
		points=0;
		missionEndState = ACCOMPLISHED;
		Game.mapNumber = map;
		ResourcesManager.loadGraphics();
		algorithm = new AStar();
		try {
			loadMapData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(freeMode)
			ResourcesManager.loadTextSource(currentMission);
		else
			ResourcesManager.loadTextSource(nextMission);
		missionPoints=0;
		finishGame=false;
		pauseGame=false;
		
		endingScreen= false;
		touchSoftRightHeld = false;
		touchSoftLeftHeld = false;
		softRightWasDown = false;
		softLeftWasDown = false;
		onConversation=false;
		missionPhase = 0;
		
		lastTimeRead=0;
		timer= 0;
		chronoActive = false;
		
		initFadeScreen();
		
		int i,j;
		switch(freeMode? currentMission: nextMission){
		case 1:
		case 2:{
													i= 28;
													j= 46;
													
										break;}
		case 3:
		case 7:{
													i= 2;
													j= 65;
										  break;}
		case 4:{
													i= 58;
													j= 9;
										  break;}
		case 5:{
													i= 5;
													j= 29;
										  break;}
		case 6:
		case 8:{
													i= 3;
													j= 13;
										  break;}
		default:{
													i= 82;
													j= 75;
										  break;}
		}
		XPlayerPos = FFloat.addPrecision(i * ResourcesManager.TILEWIDTH);
		YPlayerPos = FFloat.addPrecision(j * ResourcesManager.TILEWIDTH);
		
		playerLastTime=System.currentTimeMillis();
		carPlayerLastCrossing= -1;
		carPlayerLife = 5000;
		aimCounter = carPlayerWidth = ResourcesManager.carPlayerHor.getWidth();
		carPlayerHalfHeight = (carPlayerQuarterHeight = ResourcesManager.carPlayerHor.getHeight() >> 2) >> 1;
		framePlayer = 1;
		
		dead = false;
		auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(ResourcesManager.TILEWIDTH*50);
		iPaintingWidth = (176 / ResourcesManager.TILEWIDTH) + 4;
		if (iPaintingWidth % 2 == 1) iPaintingWidth++;
		iPaintingHeight = (208 / ResourcesManager.TILEWIDTH) + 4;
		if (iPaintingHeight % 2 == 1) iPaintingHeight++;
	
		missionPointActive = false;
		posXmission=0;
		posYmission=0;
		humanTarget = new int[4][3][2];
		if(Game.mapNumber!=MAP_5){
			N_TRAFFIC_CARS = ((N_CROSSINGS>>2)>20? 20:(byte)(N_CROSSINGS>>2));
			try{
				initTrafficCars();
			}catch(Exception e){e.printStackTrace();}
		
			N_CIVILIANS = ((N_CROSSINGS>>1)>20? 20:(byte)(N_CROSSINGS>>1));
			initCivilians();
		}
		else{
			N_CIVILIANS=0;
			N_TRAFFIC_CARS=0;
		}
		playerState=PLAYER_ST_INIT;
		MAXIMUM_DISPLACEMENT_EVER = FFloat.addPrecision(ResourcesManager.TILEWIDTH)-1;
	
	}
    private static boolean auxFlag;

    //===========================
    //								Methods for render Game
    //===========================
    //..Draw background  and foreground layers
    public static void drawGame(Graphics g) {
        //..background for all frame painted
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);

                /*painting tilemap..*/
        for (int row = iPaintUpperLimit; row <= iPaintUpperLimit + iPaintingHeight; row++) {
            for (int col = iPaintLeftLimit; col <= iPaintLeftLimit + iPaintingWidth; col++) {
                //..clamp the tile index to the map bounds
                int rp = (row < 0 ? 0 : row);
                int cp = (col < 0 ? 0 : col);
                rp = (rp >= N_TILES_HEIGHT ? N_TILES_HEIGHT - 1 : rp);
                cp = (cp >= N_TILES_WIDTH ? N_TILES_WIDTH - 1 : cp);

                //..frame index position in tilemapMatrix
                frameNumber = tilemapMatrix[rp * N_TILES_WIDTH + cp] - 1;

                if(mapNumber == MAP_5)
                {
                    //..on map 5 the tiles out of the map are not painted
                    if(row < 0 || col < 0 || row >= N_TILES_HEIGHT || col >= N_TILES_WIDTH)
                    {
                        frameNumber = -1;
                    }
                }

                //..draw only visible tiles
                if (frameNumber != -1) {
                    ResourcesManager.tilemap.setFrame(frameNumber);
                    ResourcesManager.tilemap.
                    setPosition(col * ResourcesManager.TILEWIDTH - FFloat.quitPrecision(XPlayerPos)	+ 88 - (ResourcesManager.tilemap.getWidth() >> 1),
                                row * ResourcesManager.TILEWIDTH - FFloat.quitPrecision(YPlayerPos)	+ 104 - (ResourcesManager.tilemap.getHeight() >> 1));
                    ResourcesManager.tilemap.paint(g);
                }
            }
        }

        //..Mission point draw it while is activated...
        drawMissionCircle(g);

                /*painting civilians.....*/
        //..only draw the civilians if they are not in map 5
        if(mapNumber != MAP_5)
        {
            for (int c = 0; c < N_CIVILIANS; c++) {
                //..civilian 0 is only animated once it escapes
                if (c != 0 || civilEscape) {
                    animationCivil(c);
                }

                //..find current frame and set position
                ResourcesManager.walker.setFrame(frameCivil[c] + frameCivilStep[c]);
                //..set the position based on the player position
                ResourcesManager.walker.setPosition(FFloat.quitPrecision(civilPos[c][0] - XPlayerPos)  + 88  - (ResourcesManager.walker.getWidth() >> 1),
                                                    FFloat.quitPrecision(civilPos[c][1] - YPlayerPos)  + 104 - (ResourcesManager.walker.getHeight() >> 1));
                //..paint the character
                ResourcesManager.walker.paint(g);
            }
        }

        //==========================
        //		painting player.....
        //==========================
        if (playerState == PLAYER_WALKING || playerState == PLAYER_WALKING_DEAD) {
            //..update the iplayer...
            animationPlayer();
            //..iplayer side....of movement ..
            if (playerState == PLAYER_WALKING) {
                ResourcesManager.player.setFrame(framePlayer + framePlayerStep);
            } else if (playerState == PLAYER_WALKING_DEAD) {
                ResourcesManager.player.setFrame(24);
            }
            ResourcesManager.player.setPosition(88		- (ResourcesManager.iplayer.getHeight() >> 1),
                                                104 	- (ResourcesManager.iplayer.getHeight() >> 1));
            ResourcesManager.player.paint(g);

            //..paint the car in the old place (auxCarPlayerPos i.e. x and y in car's coordinates...
            animationCarPlayer();
            ResourcesManager.carPlayer.setPosition(FFloat.quitPrecision(auxCarPlayerPos[0] - XPlayerPos)	+ 88 - (ResourcesManager.carPlayer.getWidth() >> 1),
                                                   FFloat.quitPrecision(auxCarPlayerPos[1] - YPlayerPos) + 104 - (ResourcesManager.carPlayer.getHeight() >> 1));
            ResourcesManager.carPlayer.paint(g);

        }

        //..in car we just paint the car of the user
        if(playerState == PLAYER_DRIVING)
        {
            animationCarPlayer();
            //..paint the fixed car in the middle of the screen
            ResourcesManager.carPlayer.setPosition(88		- (ResourcesManager.carPlayer.getWidth() >> 1),
                                                   104 - (ResourcesManager.carPlayer.getHeight() >> 1));
            ResourcesManager.carPlayer.paint(g);
        }

        //...when player dead paint the car...still moving but only one time...
        if (playerState == PLAYER_DRIVING_DEAD) {
            if (!dead) {
                auxCarPlayerPos[0] = XPlayerPos;
                auxCarPlayerPos[1] = YPlayerPos;
                XPlayerPos += FFloat.cos(carPlayerAngle, FFloat.addPrecision(ResourcesManager.TILEWIDTH));
                YPlayerPos += FFloat.sin(carPlayerAngle, FFloat.addPrecision(ResourcesManager.TILEWIDTH));
                dead = true;
            }
            ResourcesManager.carPlayer.setPosition(FFloat.quitPrecision(auxCarPlayerPos[0] - XPlayerPos)	+ 88 - (ResourcesManager.carPlayer.getWidth() >> 1),
                                                   FFloat.quitPrecision(auxCarPlayerPos[1] - YPlayerPos) + 104 - (ResourcesManager.carPlayer.getHeight() >> 1));
            ResourcesManager.carPlayer.paint(g);

            //..player drawn outside the car
            ResourcesManager.player.setFrame(24);
            ResourcesManager.player.setPosition(88		- (ResourcesManager.iplayer.getHeight() >> 1),
                                                104 	- (ResourcesManager.iplayer.getHeight() >> 1));
            ResourcesManager.player.paint(g);
        }

        //==========================
        //		painting traffic cars in front..
        //==========================
        for (int c = 0; c < N_TRAFFIC_CARS && mapNumber != MAP_5; c++) {
            //..only draw the traffic cars if they are active
            if (trafficCarActive[c]) {
                //..update loop
                animationTrafficCar(c);
                //..set the position based on the player position
                ResourcesManager.trafficCar.setPosition(FFloat.quitPrecision(trafficCarPos[c][0] - XPlayerPos)   + 88	- (ResourcesManager.trafficCar.getWidth() >> 1),
                                                        FFloat.quitPrecision(trafficCarPos[c][1] - YPlayerPos) + 104 - (ResourcesManager.trafficCar.getHeight() >> 1));
                ResourcesManager.trafficCar.paint(g);
            }
        }

        //==========================
        //		painting police cars in front..
        //==========================
        for (int c = 0; c < policeCarsActive && mapNumber != MAP_5 ; c++) {
            //..little optimization only paint if is near the player...
            if(   policeCarPos[c][0] - XPlayerPos > FFloat.addPrecision(-N_TILES_WIDTH * ResourcesManager.TILEWIDTH)
               && policeCarPos[c][0] - XPlayerPos < FFloat.addPrecision( N_TILES_WIDTH * ResourcesManager.TILEWIDTH)
               && policeCarPos[c][1] - YPlayerPos > FFloat.addPrecision(-N_TILES_HEIGHT * ResourcesManager.TILEWIDTH)
               && policeCarPos[c][1] - YPlayerPos < FFloat.addPrecision( N_TILES_HEIGHT * ResourcesManager.TILEWIDTH))
            {
                animationPoliceCar(c);
                //..set the position based on the player position
                ResourcesManager.policeCar.setPosition(FFloat.quitPrecision(policeCarPos[c][0] - XPlayerPos)  	+ 88	- (ResourcesManager.policeCar.getWidth() >> 1),
                                                       FFloat.quitPrecision(policeCarPos[c][1] - YPlayerPos)  	+ 104 - (ResourcesManager.policeCar.getHeight() >> 1));
                ResourcesManager.policeCar.paint(g);
            }
        }

        //==========================
        //		Painting control buttons
        //==========================
        //..draw virtual joystick ...
        if (   TRCanvas.menuState == TRCanvas.PLAY
            && !onConversation)
        {
            int[] pressPos = new int[2];
            int[] dragPos = new int[2];
            UserInput.getPressedAndDragged(pressPos, dragPos);
            if ((pressPos[0] != -1) && (pressPos[1] < 182)) {
                //..controls depend on the player state
                if (playerState == PLAYER_DRIVING) {
                    int mid = ResourcesManager.ijoystickOut.getHeight() / 3;

                    //..paint the gas and brake...
                    ResourcesManager.brake.setFrame((tPressBrake) ? (1) : (0));
                    ResourcesManager.gas.setFrame((tPressGas) ? (1) : (0));
                    ResourcesManager.brake.setPosition(pressPos[0] - (ResourcesManager.brake.getWidth() >> 1), pressPos[1] + mid);
                    ResourcesManager.gas.setPosition(pressPos[0] - (ResourcesManager.gas.getWidth() >> 1), pressPos[1] - mid - ResourcesManager.gas.getHeight());
                    ResourcesManager.gas.paint(g);
                    ResourcesManager.brake.paint(g);

                    //..paint the turn left
                    ResourcesManager.turn.setFrame((tPressLeft) ? (1) : (0));
                    ResourcesManager.turn.setPosition(pressPos[0] - mid - ResourcesManager.turn.getWidth(), pressPos[1] - (ResourcesManager.turn.getHeight() >> 1));
                    ResourcesManager.turn.paint(g);

                    //..paint the turn right
                    ResourcesManager.turn.setFrame((tPressRight) ? (3) : (2));
                    ResourcesManager.turn.setPosition(pressPos[0] + mid, pressPos[1] - (ResourcesManager.turn.getHeight() >> 1));
                    ResourcesManager.turn.paint(g);
                } else if (playerState == PLAYER_WALKING) {

                    g.drawImage(ResourcesManager.ijoystickOut, pressPos[0] - (ResourcesManager.ijoystickOut.getWidth() >> 1), pressPos[1] - (ResourcesManager.ijoystickOut.getHeight() >> 1), 0);
                    //..take the angle direction...
                    int direc = UserInput.getDraggedDir((byte) 1, 0);
                    //..radius of the outer joystick
                    int radius = FFloat.addPrecision(ResourcesManager.ijoystickOut.getWidth() >> 1);
                    int joyXCoord	= FFloat.quitPrecision(FFloat.cos(direc, radius));
                    int joyYCoord 	= FFloat.quitPrecision(FFloat.sin(direc, radius));
                    int xCoord 	= dragPos[0] - pressPos[0];
                    int yCoord 	= dragPos[1] - pressPos[1];
                    //..keep the inner joystick inside the outer one
                    xCoord = ((xCoord > joyXCoord  && joyXCoord >= 0) ?  joyXCoord : ((xCoord < joyXCoord  && joyXCoord <= 0) ? joyXCoord : xCoord));
                    yCoord = ((yCoord > joyYCoord  && joyYCoord >= 0) ?  joyYCoord : ((yCoord < joyYCoord  && joyYCoord <= 0) ? joyYCoord : yCoord));

                    g.drawImage(ResourcesManager.ijoystickIn, pressPos[0] +  xCoord - (ResourcesManager.ijoystickIn.getWidth() >> 1),
                                pressPos[1] +  yCoord - (ResourcesManager.ijoystickIn.getHeight() >> 1), 0);
                }
            }
        }

        //..draw the compass indizate where is the immportant places
        if (missionPointActive) {
            ResourcesManager.compas.paint(g);
        }

        //..Overlays are used for dialogs and other interface elements
        if (onConversation) {
            g.setColor(58, 37, 10);
            g.fillRect(0, 143, 176, 45);

            //..upper and lower border...
            for (int c = 0; c < 176; c += ResourcesManager.ihorBar.getWidth()) {
                g.drawImage(ResourcesManager.ihorBar, c, 143 - ResourcesManager.ihorBar.getHeight(), 0);
                g.drawImage(ResourcesManager.ihorBar, c, 188, 0);
            }
            //..if there is a face print both the face and the text dialog
            if(face != null)
            {
                g.drawImage(face, 0, 188 - face.getHeight(), 20);
                Ktext.drawText(g, ResourcesManager.dialogFont, ((176 - face.getWidth() - Ktext.textWidth) >> 1) + face.getWidth(),
                               143 + ((45 - Ktext.textHeight) >> 1), (byte) 0);
            }
            //..draw only the text at mid...
            else
            {
                Ktext.drawText(g, ResourcesManager.dialogFont,  (176 - Ktext.textWidth) >> 1,
                               143 + ((45 - Ktext.textHeight) >> 1), (byte) 0);
            }
            //..blinking sign for more text
            if (!Ktext.isEnd()) {
                if ((System.currentTimeMillis()) % 500 < 250) {
                    g.setColor(0xcfe0e0);
                    g.fillTriangle(161, 183, 169, 183, 165, 188);
                }
            }
        }

        //..paint timecounter during all game
        if (chronoActive && TRCanvas.menuState == TRCanvas.PLAY) {
            int counter = timer / 1000 + 1;//..seconds
            int m 		= counter / 60;
            int s 		= counter % 60;
            //..create string
            String mm = Integer.toString(m);
            if (m < 10) {
                mm = "0" + mm;
            }
            String ss = Integer.toString(s);
            if (s < 10) {
                ss = "0" + ss;
            }
            //..paint to screen elapsed time mm:ss
            Ktext.setText(mm + ":" + ss, ResourcesManager.dialogFont, 176, (ResourcesManager.dialogFont.getHeight() << 1));
            Ktext.drawText(g, ResourcesManager.dialogFont, 4, 4, (byte) 0);
        }

        //..while is driving paint life car and especial aims..
        if (playerState == PLAYER_DRIVING)
        {
            int colorStep = (carPlayerLife  * (carPlayerWidth - 2)) / 5000;
            g.setColor(0x000000);
            g.fillRect(88    		    - (carPlayerWidth >> 1),
                       104 	- (carPlayerQuarterHeight << 2),
                        carPlayerWidth, carPlayerQuarterHeight);
            if (carPlayerLife > 3750) {
                g.setColor(0, 128, 0);
            } else if (carPlayerLife > 2500) {
                g.setColor(200, 200, 0);
            } else if (carPlayerLife > 1250) {
                g.setColor(200, 100, 0);
            } else {
                g.setColor(200, 0, 0);
            }

            g.fillRect(88		    - (carPlayerWidth >> 1) + 1,
                       104 	- (carPlayerQuarterHeight << 2) + 1,
                        colorStep, carPlayerQuarterHeight - 2);

            //..paint the moving bars...indicating acceleration and break...
            if (tPressBrake || tPressGas) {

                g.setColor(0x000000);
                g.fillRect(88		    - (aimCounter >> 1),
                           104 	- (carPlayerQuarterHeight << 2) - (carPlayerHalfHeight << 1),
                            aimCounter, carPlayerHalfHeight);

                //..color intensity follows the throttle
                colorStep = FFloat.quitPrecision(255*throttleFraction);
                if (tPressGas) {
                    g.setColor(0, colorStep, 0);
                } else if (tPressBrake) {
                    g.setColor(colorStep, 0, 0);
                }

                //..draw the moving bars close depend of the acceleration or breaking....
                g.fillRect(88		    - (FFloat.quitPrecision(aimCounter * throttleFraction)>> 1),
                           104 	- (carPlayerQuarterHeight << 2) - (carPlayerHalfHeight << 1),
                           FFloat.quitPrecision(aimCounter * throttleFraction), carPlayerHalfHeight);
            }
        }

        //..paint phone or other item...
        if (TRCanvas.menuState == TRCanvas.PLAY_PHONE) {
            g.drawImage(ResourcesManager.imobilePhone, 0, 0, 20);
            Ktext.drawText(g, ResourcesManager.phoneFont, 88, 71, (byte) 1);
            //..sign to indicate the scroll up...
            if (!Ktext.isBegin()) {
                if ((System.currentTimeMillis() + 125) % 500 < 250) {
                    g.setColor(0xcfe0e0);
                    g.fillTriangle(84, 68, 92, 68, 88, 65);
                }
            }
            //..sign for the next text..
            if (!Ktext.isEnd()) {
                if ((System.currentTimeMillis()) % 500 < 250) {
                    g.setColor(0xcfe0e0);
                    g.fillTriangle(84, 71 + Ktext.textHeight + 3, 92, 71 + Ktext.textHeight + 3, 88, 71 + Ktext.textHeight + 6);
                }
            }
        }

        //..final endind screen
        if (endingScreen) {
            g.drawImage(ResourcesManager.igameEnding, 0, 0, 0);
        }

        /* Always draw the Fade Screen if it's doing it */
        drawFadeScreen(g);
    }

    public static void drawFadeScreen(Graphics g) {
        if (!continueExecution()) {
            g.setColor(0);
            for (int i = 0; i < fadeLineOffsets.length; i++) {
                g.fillRect(fadeOffset + fadeLineOffsets[i], i, 528, 1);
            }
        }
    }

    //==|=== Conversation variables and methods ===============================================================================
    private static void updateDialogText() {	//..sets the current dialog string as phone text
        Ktext.setText(ResourcesManager.textSource[dialogCounter], ResourcesManager.phoneFont, 118, 104);
    }


    public static void freeFadeScreen() {
        fadeLineOffsets = null;
    }


    public static void startFadeScreen() {
        fadeOffset = -704;
        fadeStartTime = System.currentTimeMillis();
    }

    //..the fade moves 880 px in 2000 ms
    public static void updateFadeScreen() {
        if (fadeOffset < 176) {
            fadeOffset = -704 + (int) (((System.currentTimeMillis() - fadeStartTime) * 880L) / 2000L);
        }
    }

    public static boolean isTriggerChange() {
        if (fadeOffset > -352) {
            return true;
        }
        return false;
    }

    public static boolean continueExecution() {
        if (fadeOffset >= 176) {
            return true;
        }

        return false;
    }

    private static void showDialog(Image img, String text) {
        if (img != null) {
            Ktext.setText(text, ResourcesManager.dialogFont, 176 - img.getWidth() - 17, 45);
        } else {
            Ktext.setText(text, ResourcesManager.dialogFont, 159, 45);
        }

        face = img;
    }

    //==|=== Util methods ==================================================================================

    private static byte getFrameIndex(byte state) {
        // States that are not listed, including WALK_STOP and WALK_NORTH_EAST, fall back to frame 4.
        byte index = 4; //..default frame
        switch (state) {
            case WALK_NORTH:
                index = 7;
                break;
            case WALK_SOUTH:
                index = 19;
                break;
            case WALK_EAST:
                index = 1;
                break;
            case WALK_WEST:
                index = 13;
                break;
            case WALK_SOUTH_EAST:
                index = 22;
                break;
            case WALK_SOUTH_WEST:
                index = 16;
                break;
            case WALK_NORTH_WEST:
                index = 10;
                break;
            case CITIZIEN_BUSTED:
                index = 24;
                break;
        }

        return index;
    }

	/** Updates the position and status of all civilians. */
	private static void updateCivilians() {
		if (TRCanvas.menuState != TRCanvas.PLAY) {
			// Don't execute anything.
			return;
		}

		if (civilEscape) {
			/*
			 * The civilian in position 0 uses this separate mechanism to
			 * react to the player.
			 */
			if (civilState[0] != CITIZIEN_BUSTED) {
				// If the civilian still can see the player...
				int maxDist = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 4);
				if ((XPlayerPos - civilPos[0][0]) > (-maxDist)
						&& (XPlayerPos - civilPos[0][0]) < (maxDist)
						&& (YPlayerPos - civilPos[0][1]) > (-maxDist)
						&& (YPlayerPos - civilPos[0][1]) < (maxDist)) {
					// Get the direction from the player to the civilian.
					int directionAngle = (FFloat.atan2(XPlayerPos, YPlayerPos,
							civilPos[0][0], civilPos[0][1], (byte) 1)
							+ CIRCLE_1_16)
							% CIRCLE_N_DEGREES;
					int xDiff, yDiff;

					if (directionAngle > CIRCLE_7_8) {
						civilState[0] = WALK_NORTH_EAST;
						yDiff = -1;
						xDiff = 1;
					} else if (directionAngle > CIRCLE_6_8) {
						civilState[0] = WALK_NORTH;
						yDiff = -1;
						xDiff = 0;
					} else if (directionAngle > CIRCLE_5_8) {
						civilState[0] = WALK_NORTH_WEST;
						yDiff = -1;
						xDiff = -1;
					} else if (directionAngle > CIRCLE_4_8) {
						civilState[0] = WALK_WEST;
						yDiff = 0;
						xDiff = -1;
					} else if (directionAngle > CIRCLE_3_8) {
						civilState[0] = WALK_SOUTH_WEST;
						yDiff = 1;
						xDiff = -1;
					} else if (directionAngle > CIRCLE_2_8) {
						civilState[0] = WALK_SOUTH;
						yDiff = 1;
						xDiff = 0;
					} else if (directionAngle > CIRCLE_1_8) {
						civilState[0] = WALK_SOUTH_EAST;
						yDiff = 1;
						xDiff = 1;
					} else {
						civilState[0] = WALK_EAST;
						yDiff = 0;
						xDiff = 1;
					}

					frameCivil[0] = getFrameIndex(civilState[0]);

					// Update the position of the civilian!!
					if (xDiff != 0 || yDiff != 0) {
						int movX, movY;
						int distance = (int) (System.currentTimeMillis()
								- civilLastTime[0])
								* FFloat.addPrecision(ResourcesManager.TILEWIDTH * 3)
								/ 1000;
						if (distance > MAXIMUM_DISPLACEMENT_EVER) { 
							distance = MAXIMUM_DISPLACEMENT_EVER;
						}

						// Get the displacements of the civilian
						movX = FFloat.cos(FFloat.atan2(0, 0, xDiff, yDiff,
								(byte) 1), distance);
						movY = FFloat.sin(FFloat.atan2(0, 0, xDiff, yDiff,
								(byte) 1), distance);

						// Detect collisions.
						int newTileIndex, oldTileIndex;
						oldTileIndex = (FFloat.quitPrecision(civilPos[0][1])
								+ (ResourcesManager.walker
										.getWidth() >> 1))
								/ ResourcesManager.TILEWIDTH
								* N_TILES_WIDTH
								+ (FFloat.quitPrecision(civilPos[0][0])
										+ (ResourcesManager.walker
												.getHeight() >> 1))
								/ ResourcesManager.TILEWIDTH;
						newTileIndex = (FFloat
								.quitPrecision(civilPos[0][1] + movY)
								+ (ResourcesManager.walker
										.getWidth() >> 1))
								/ ResourcesManager.TILEWIDTH
								* N_TILES_WIDTH
								+ (FFloat.quitPrecision(civilPos[0][0] + movX)
										+ (ResourcesManager.walker
												.getHeight() >> 1))
								/ ResourcesManager.TILEWIDTH;

						if (newTileIndex != oldTileIndex) {
							if (movY == 0 || movX == 0) {
								if (isTileOpenForCars(newTileIndex)) {
									if (movY != 0) {
										movY = 0;
									} else if (movX != 0) {
										movX = 0;
									}
								}
							} else {
								boolean verticalBlocked, horizontalBlocked;
								verticalBlocked = isTileOpenForCars(newTileIndex
										- xDiff);
								horizontalBlocked = isTileOpenForCars(newTileIndex
										- (N_TILES_WIDTH * yDiff));
								if (verticalBlocked) {
									movY = 0;
								}
								if (horizontalBlocked) {
									movX = 0;
								}

								if (verticalBlocked == horizontalBlocked) {
									// Both sides alike: check the target tile itself.
									if (isTileOpenForCars(newTileIndex)) {
										movX = movY = 0;
									}
								}
							}
						}

						civilPos[0][0] += movX;
						civilPos[0][1] += movY;
					}

					// If the civilian is out of the scene
					if (civilPos[0][0] < 0) {
						civilPos[0][0] = 0;
					} else if (civilPos[0][0] > FFloat
							.addPrecision(N_TILES_WIDTH * ResourcesManager.TILEWIDTH)) {
						civilPos[0][0] = FFloat
								.addPrecision(N_TILES_WIDTH * ResourcesManager.TILEWIDTH);
					}

					if (civilPos[0][1] < 0) {
						civilPos[0][1] = 0;
					} else if (civilPos[0][1] > FFloat
							.addPrecision(N_TILES_HEIGHT * ResourcesManager.TILEWIDTH)) {
						civilPos[0][1] = FFloat
								.addPrecision(N_TILES_HEIGHT * ResourcesManager.TILEWIDTH);
					}
				} else {
					// The player is out of the vision range.
					civilState[0] = WALK_STOP;
				}

				civilLastTime[0] = System.currentTimeMillis();
			} else {
				frameCivil[0] = getFrameIndex(civilState[0]);
			}
		}

		for (int i = 1; i < N_CIVILIANS; i++) {
			long currentTime = System.currentTimeMillis();
			if (continueExecution()) {

				// Civilian walking in a random direction. Check if it hit
				// anything.
				boolean collision = false;
				if (civilState[i] != WALK_STOP) {
					// Tile column and row ahead of the civilian.
					int tileColumn, tileRow;
					int directionAngle;

					if (civilState[i] == WALK_EAST) {
						directionAngle = 0;
					} else if (civilState[i] == WALK_SOUTH) {
						directionAngle = CIRCLE_N_DEGREES >> 2;
					} else if (civilState[i] == WALK_WEST) {
						directionAngle = CIRCLE_N_DEGREES >> 1;
					} else {
						directionAngle = CIRCLE_N_DEGREES
								- (CIRCLE_N_DEGREES >> 2);
					}

					int walk = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 1) * (int) (currentTime - civilLastTime[i]) / 1000;
					int walkDetection = walk + (FFloat.addPrecision(ResourcesManager.walker.getWidth()) >> 2);

					if (walk > MAXIMUM_DISPLACEMENT_EVER) {
						walk = MAXIMUM_DISPLACEMENT_EVER;
					}

					int movX, movY;

					movX = FFloat.cos(directionAngle, walkDetection);
					movY = FFloat.sin(directionAngle, walkDetection);
					int realMovX, realMovY;
					realMovX = FFloat.cos(directionAngle, walk);
					realMovY = FFloat.sin(directionAngle, walk);
					// Both are offset by TILEWIDTH_2 before dividing.
					tileColumn = (FFloat.quitPrecision(civilPos[i][0] + movX) + ResourcesManager.TILEWIDTH_2)
							/ ResourcesManager.TILEWIDTH;
					tileRow = (FFloat.quitPrecision(civilPos[i][1] + movY) + ResourcesManager.TILEWIDTH_2)
							/ ResourcesManager.TILEWIDTH;

					// Collision?
					if (((civilPos[i][0] + movX) < 0
							|| tileColumn >= N_TILES_WIDTH
							|| (civilPos[i][1] + movY) < 0
							|| tileRow >= N_TILES_HEIGHT || isTileOpenForCars(tileRow
							* N_TILES_WIDTH + tileColumn))) {
						collision = true;
					}

					if (!collision) {
						// Move
						civilPos[i][0] += realMovX;
						civilPos[i][1] += realMovY;
					}
				}

				// Generate another state.
				civilActionTime[i] += currentTime - civilLastTime[i];

				if ((civilState[i] == WALK_STOP) && (civilActionTime[i] > 1500)) {
					// Create a different random start state.
					byte randNum = (byte) (genRandom.nextInt() % 4);
					if (randNum < 0) {
						randNum += 4;
					}
					civilState[i] = (byte) (randNum + 1);
					frameCivil[i] = getFrameIndex(civilState[i]);
					civilActionTime[i] = 0;
				} else if ((civilState[i] != WALK_STOP)
						&& ((civilActionTime[i] > 3000) || collision)) {
					// The civilian has walked too long or it has collided.
					// Stop it.
					civilState[i] = WALK_STOP;
					civilActionTime[i] = 0;
				}
			}
			civilLastTime[i] = currentTime;
		}
	}

	/**
	 * Applies a Sine function to the car speed to compute the rotation of the
	 * car.
	 * 
	 * @return rotation of the car.
	 */
	private static int computeCarRotation() {
		int offsetX;
		int maxSpeed = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
		// Rotate according to car maximum speed?
		if (carPlayerSpeed < -(maxSpeed) / 30) {
			offsetX = FFloat.sineF(-carPlayerSpeed, (maxSpeed << 4) / 10,
					-8,
					FFloat.addPrecision(carPlayerMaxRotSpeed) >> 1,
					(FFloat.addPrecision(carPlayerMaxRotSpeed) >> 1));
			if (offsetX < 0){
				offsetX = 0;
			}
		} else if (carPlayerSpeed < (maxSpeed) / 30) {
			offsetX = 0;
		} else {
			if (carPlayerSpeed < (maxSpeed) / 2) {
				offsetX = FFloat.sineF(carPlayerSpeed, (maxSpeed << 4) / 10,
						-8,
						(FFloat.addPrecision(carPlayerMaxRotSpeed) >> 1),
						(FFloat.addPrecision(carPlayerMaxRotSpeed) >> 1));
				if (offsetX < 0){
					offsetX = 0;
				}
			} else {
				offsetX = FFloat.sineF(carPlayerSpeed,
						(maxSpeed),
						-2,
						(475 * FFloat.addPrecision(carPlayerMaxRotSpeed)) / 1000,
						(525 * FFloat.addPrecision(carPlayerMaxRotSpeed)) / 1000);
			}
		}
		return offsetX;
	}

	/**
	 * Computes the accleration that the car should have.
	 * 
	 * @param elapsedTime
	 *            the time elapsed between two frames.
	 * @param direction
	 *            the up or down acceleration.
	 * @return car acceleration.
	 */
	private static int computeCarAcceleration(long elapsedTime, byte direction) {
		int relation;
		// The value of the acceleration curve.
		int curve;
		// The acceleration.
		int accel;

		// If the car is movig in the same direction of the acceleration...
		relation = (direction * carPlayerSpeed) > 0 ? (int) (elapsedTime <<  1)
				: (int) (-elapsedTime);
		if (relation < 0) {
			// Slow down using a hyperbola to make the curve.
			curve = FFloat.hyperbola(relation,
					1,
					-1550,
					-20,
					-13000);
		} else {
			if (relation < (0x08 * 252)) {
				// Accelerate using a hyperbola to make the curve.
				curve = FFloat.hyperbola(relation,
						3,
						-7000,
						-2,
						-222);
			} else {
				// Keep the same speed
				curve = FFloat.hyperbola(relation,
						2,
						-2950,
						-5,
						6500);
			}
		}
		if (relation < 0) {
			accel = (direction * (curve * carPlayerMinAccel) / -12);
		} else {
			accel = (direction * (curve * carPlayerMaxAccel) / 6);
		}
		return accel;
	}

	/** Updates the status of every traffic car. */
	private static void updateTrafficCarStates() {
		for (int i = 0; i < N_TRAFFIC_CARS; i++) {
			int maxXDist, maxYDist;

			// Should it be drawn?
			if (TRCanvas.menuState == TRCanvas.PLAY) {
				maxXDist = FFloat
						.addPrecision(176);
				maxYDist = FFloat
						.addPrecision(208);
				// Only if it's near the player.
				trafficCarActive[i] = (XPlayerPos - trafficCarPos[i][0]) > (-maxXDist)
						&& (XPlayerPos - trafficCarPos[i][0]) < (maxXDist)
						&& (YPlayerPos - trafficCarPos[i][1]) > (-maxYDist)
						&& (YPlayerPos - trafficCarPos[i][1]) < (maxYDist);
			}

			if (trafficCarActive[i]) {
				trafficLastTime[i] = System.currentTimeMillis();
			}

		}
	}

	private static boolean gameRunning = true;
	private static boolean gamePaused;
	private static boolean gameOver;
	private static boolean levelFinished;

	/*************************************************************************************
	 * Moves the traffic cars on the map
	 *************************************************************************************/
	private static void updateTrafficCars() {
		// Traffic cars only move in menu state 7
		if (TRCanvas.menuState == TRCanvas.PLAY) {
			boolean canMove = true;
			int carDist = 0;
			int destCrossingPos = 0;
			int destCrossingAngle = 0;
			int timeDiffFP = 0; // Time between last car computation and now
			int displacement = 0;
			int displaceX = 0, displaceY = 0;

			// For every car
			for (int t = 0; t < Game.N_TRAFFIC_CARS; t++) {

				if (trafficCarActive[t]) {
					canMove = true;
					// We obtain the time between the last iteration of car
					// and now
					timeDiffFP = FFloat.addPrecision((int) (System.currentTimeMillis() - trafficLastTime[t]));

					// The car moves forward only if it does not collide with
					// the player, any traffic car or any police car

					int otherCar = -1;
					int carXPos = 0;
					int carYPos = 0;

					// We calculate next position of the car
					displacement = (FFloat.mul(trafficCarSpeed[t], timeDiffFP) / 1000);

					displaceX = FFloat.cos(trafficCarAngle[t], displacement
							+ (FFloat.addPrecision(ResourcesManager.trafficCarHor.getWidth()) >> 1));
					displaceY = FFloat.sin(trafficCarAngle[t], displacement
							+ (FFloat.addPrecision(ResourcesManager.trafficCarHor.getWidth()) >> 1));
					carXPos = trafficCarPos[t][0] + displaceX;
					carYPos = trafficCarPos[t][1] + displaceY;

					// ****************************************************************
					// TRAFFIC CAR AND PLAYER COLLISSION
					// ****************************************************************

					if ((Game.playerState == PLAYER_DRIVING)) {
						int collisionWidth = FFloat.addPrecision((ResourcesManager.carPlayer.getWidth() >> 1)
								+ (ResourcesManager.trafficCar.getWidth() >> 1)
								- (ResourcesManager.trafficCar.getWidth() >> 2));
						int collisionHeight = FFloat.addPrecision((ResourcesManager.carPlayer.getHeight() >> 1)
								+ (ResourcesManager.trafficCar.getHeight() >> 1)
								- (ResourcesManager.trafficCar.getWidth() >> 2));

						// If it collides with the player
						if ((carXPos - XPlayerPos > -collisionWidth && carXPos - XPlayerPos < collisionWidth)
								&& (carYPos - YPlayerPos > -collisionHeight
										&& carYPos - YPlayerPos < collisionHeight)) {
							canMove = false;
						}
					}

					// ****************************************************************
					// TRAFFIC CAR AND TRAFFIC CAR COLLISSION
					// ****************************************************************

					// For every car
					while (otherCar < (N_TRAFFIC_CARS - 1) && canMove) {
						// otherCar starts at -1 and is increased before use, covering cars
						// 0..N_TRAFFIC_CARS-1 and stopping at the first blocker.
						otherCar++;// Next traffic car to check
						if (ResourcesManager.trafficCar.getWidth() > ResourcesManager.trafficCar.getHeight())
							displacement = FFloat.addPrecision(ResourcesManager.trafficCar.getWidth()
									- (ResourcesManager.trafficCar.getWidth() >> 2));
						else
							displacement = FFloat.addPrecision(ResourcesManager.trafficCar.getHeight()
									- (ResourcesManager.trafficCar.getHeight() >> 2));

						// If this traffic car is not actually "this" car
						if (otherCar != t) {
							// And it colliddes with another traffic car
							if ((carXPos - trafficCarPos[otherCar][0] > -displacement
									&& carXPos - trafficCarPos[otherCar][0] < displacement)
									&& (carYPos - trafficCarPos[otherCar][1] > -displacement
											&& carYPos - trafficCarPos[otherCar][1] < displacement)) {
								canMove = false;
							}
						}
					}
					int cop = -1;

					// ****************************************************************
					// TRAFFIC CAR AND POLICE CAR COLLISSION
					// ****************************************************************

					while (cop < (policeCarsActive - 1) && canMove) {
						cop++;// Next police car to check
						// And it colliddes with any police car
						if ((carXPos - policeCarPos[cop][0] < FFloat.addPrecision(
								(ResourcesManager.policeCar.getWidth() >> 1)
										+ (ResourcesManager.trafficCar.getWidth() >> 1))
								&& carXPos - policeCarPos[cop][0] > -FFloat.addPrecision(
										(ResourcesManager.policeCar.getWidth() >> 1)
												+ (ResourcesManager.trafficCar.getWidth() >> 1)))
								&& (carYPos - policeCarPos[cop][1] < FFloat.addPrecision(
										(ResourcesManager.policeCar.getHeight() >> 1)
												+ (ResourcesManager.trafficCar.getHeight() >> 1))
										&& carYPos - policeCarPos[cop][1] > -FFloat.addPrecision(
												(ResourcesManager.policeCar.getHeight() >> 1)
														+ (ResourcesManager.trafficCar.getHeight() >> 1)))) {
							canMove = false;
						}
					}

					if (canMove) {
						// ****************************************************************
						// TRAFFIC CAR STATUS IN CROSSING
						// ****************************************************************

						if ((findNearCrossing(t, false)) != -1) {// Car is near a crossing
							// It chooses its next crossing

							int otherLinks = 0;

							int linkedCrossingsAux[] = new int[CrossingsLinks[trafficNextCrossing[t]].length
									- 1];

							// The crossing the car came from
							linkedCrossingsAux[0] = trafficLastCrossing[t];

							trafficLastCrossing[t] = trafficNextCrossing[t];

							// For each crossing adjacent to the crossing the
							// car has reached
							for (int link = 1; link < CrossingsLinks[trafficNextCrossing[t]].length; link++) {

								// If this adjacent crossing is not the one the
								// car came from
								if (CrossingsLinks[trafficNextCrossing[t]][link] != linkedCrossingsAux[0]) {

									// This adjacent crossing may be crossing of
									// destination
									linkedCrossingsAux[otherLinks + 1] = CrossingsLinks[trafficNextCrossing[t]][link];
									otherLinks++;

								}
							}

							// 0 - 100 to define next crossing
							int choice = (genRandom.nextInt() % 100);

							if ((choice % 100) < 0)
								choice += 100;

							/*********************************************************
							 * 
							 * Here the car chooses what destination crossing it
							 * will travel to: 10% of the time it goes back where it
							 * came from, otherwise one of the other adjacent
							 * crossings.
							 *********************************************************/

							if ((choice < 10) || ((linkedCrossingsAux.length - 1) == 0)) {
								trafficNextCrossing[t] = linkedCrossingsAux[0];
							} else {
								int escogido;
								int share = 100 / (linkedCrossingsAux.length - 1);

								// The last neighbour also takes the draws left over by the rounding.
								for (escogido = 1; escogido <= (linkedCrossingsAux.length - 1); escogido++) {
									if (choice < (escogido * share) || escogido == (linkedCrossingsAux.length - 1)) {
										trafficNextCrossing[t] = linkedCrossingsAux[escogido];
										break;
									}
								}

							}
						}

						int straightSpeed = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
						destCrossingPos = 0;
						destCrossingAngle = 0;
						carDist = CrossingsLinks[trafficNextCrossing[t]][0] - CrossingsLinks[trafficLastCrossing[t]][0];

						if (carDist > 0) {// El crucero destino es mas
											// abajo del origen
							if ((carDist > (1 << basePosition))) {
								destCrossingAngle = 0;

								destCrossingPos = FFloat.addPrecision(
										(((Game.CrossingsLinks[trafficNextCrossing[t]][0] & (((1 << basePosition) - 1)))
												+ 1)
												* ResourcesManager.TILEWIDTH));

							} else {
								destCrossingAngle = Game.CIRCLE_2_8;
								destCrossingPos = FFloat
										.addPrecision((((Game.CrossingsLinks[trafficNextCrossing[t]][0] >> basePosition) - 1) * ResourcesManager.TILEWIDTH));
							}
						} else {// El crucero destino es mas arriba del
								// origen

							if ((carDist < -(1 << basePosition))) {
								destCrossingAngle = Game.CIRCLE_4_8;
								destCrossingPos = FFloat.addPrecision((

										((Game.CrossingsLinks[trafficNextCrossing[t]][0] & (((1 << basePosition) - 1))) - 1)

												* ResourcesManager.TILEWIDTH));
							} else {
								destCrossingAngle = Game.CIRCLE_6_8;

								destCrossingPos = FFloat.addPrecision((((Game.CrossingsLinks[trafficNextCrossing[t]][0] >> (basePosition))
										+ 1) * ResourcesManager.TILEWIDTH));
							}
						}

						int carSide = 0, destAngleAux = 0;
						/**********************************************************************
						 * 
						 * carSide values:
						 * 1: the car turns by increasing its angle
						 * -1: the car turns by decreasing its angle
						 * destAngleAux: the angle between the car and the
						 * direction of its destination
						 * 
						 **********************************************************************/
						if (destCrossingAngle > trafficCarAngle[t]) {
							destAngleAux = destCrossingAngle - trafficCarAngle[t];
							if (destAngleAux < (Game.CIRCLE_N_DEGREES - destAngleAux))
								carSide = 1;
							else
								carSide = -1;
						} else {
							destAngleAux = trafficCarAngle[t] - destCrossingAngle;

							if (destAngleAux > (Game.CIRCLE_N_DEGREES - destAngleAux))
								carSide = 1;
							else
								carSide = -1;
						}

						// We are not at the correct angle of crossing yet
						if (trafficCarAngle[t] != destCrossingAngle) {
							// A car at full speed slows down for the turn
							if (trafficCarSpeed[t] == straightSpeed) {

								if (carSide == 1)
									trafficCarSpeed[t] = (trafficCarSpeed[t] >> 1)
											- (trafficCarSpeed[t] >> 2)
											- (trafficCarSpeed[t] >> 4);
								else
									trafficCarSpeed[t] = (trafficCarSpeed[t] >> 1)
											- (trafficCarSpeed[t] >> 2)
											+ (trafficCarSpeed[t] >> 4);
							}
						}
						// We are at correct turn angle: back to full speed
						else if (trafficCarSpeed[t] != straightSpeed) {

							trafficCarSpeed[t] = straightSpeed;
						}

						int tiempoPasado;
						int vueltas;

						tiempoPasado = (FFloat.addPrecision(((int) (System.currentTimeMillis() - trafficLastTime[t]))));
						vueltas = FFloat.mul(FFloat.addPrecision(16), tiempoPasado) / 1000;// Turn in this update

						// The turn never goes past the destination angle
						if (vueltas < destAngleAux)
							destAngleAux = vueltas;

						// Turns the car..
						if (carSide == 1) {
							trafficCarAngle[t] += destAngleAux;
							trafficCarAngle[t] %= Game.CIRCLE_N_DEGREES;
						} else if (carSide == -1) {

							int crossingPosX = FFloat.addPrecision((((CrossingsLinks[trafficLastCrossing[t]][0]) >> basePosition) * ResourcesManager.TILEWIDTH));
							int crossingPosY = FFloat.addPrecision((((CrossingsLinks[trafficLastCrossing[t]][0]) & (((1 << basePosition)) - 1)) * ResourcesManager.TILEWIDTH));

							if (destCrossingAngle == 0) {

								if (trafficCarAngle[t] > Game.CIRCLE_2_8
										&& trafficCarPos[t][0] < crossingPosX) {
									trafficCarAngle[t] -= destAngleAux;
								} else if ((trafficCarPos[t][1] > crossingPosY)) {
									trafficCarAngle[t] -= destAngleAux;
								}

							} else if (destCrossingAngle == Game.CIRCLE_2_8) {
								if (trafficCarAngle[t] > Game.CIRCLE_4_8
										&& trafficCarPos[t][1] < crossingPosY) {
									trafficCarAngle[t] -= destAngleAux;
								} else if ((trafficCarPos[t][0] < crossingPosX)) {
									trafficCarAngle[t] -= destAngleAux;
								}
							} else if (destCrossingAngle == Game.CIRCLE_4_8) {
								if ((trafficCarAngle[t] > Game.CIRCLE_6_8 || trafficCarAngle[t] < Game.CIRCLE_2_8)
										&& trafficCarPos[t][0] > crossingPosX) {
									trafficCarAngle[t] -= destAngleAux;

								} else if ((trafficCarPos[t][1] < crossingPosY)) {
									trafficCarAngle[t] -= destAngleAux;

								}

							} else if (destCrossingAngle == Game.CIRCLE_6_8) {
								if (trafficCarAngle[t] > 0
										&& trafficCarPos[t][1] > crossingPosY) {
									trafficCarAngle[t] -= destAngleAux;
								} else if ((trafficCarPos[t][0] > crossingPosX)) {
									trafficCarAngle[t] -= destAngleAux;
								}

							}

							if (trafficCarAngle[t] < 0) trafficCarAngle[t] += Game.CIRCLE_N_DEGREES;
						}

						// We are at the correct turn angle for the crossing
						if (trafficCarAngle[t] == destCrossingAngle) {// Car is
																		// correctly
																		// aligned with
																		// crossing
							destAngleAux = FFloat.addPrecision(ResourcesManager.TILEWIDTH);
							/***************************************************
							 * 
							 * The allowed deviation from the lane is an eighth of
							 * a tile (width>>3); beyond it the car steers back
							 * towards the lane.
							 ***************************************************/
							destAngleAux = (destAngleAux >> 3);
							if (destCrossingAngle == 0) {
								if ((trafficCarPos[t][1] - destCrossingPos) > destAngleAux
										|| (trafficCarPos[t][1] - destCrossingPos) < (-1 * destAngleAux)) {

									if ((trafficCarPos[t][1] - destCrossingPos) > 0) {
										trafficCarAngle[t] += Game.CIRCLE_N_DEGREES
												- Game.CIRCLE_1_32;

									} else {
										trafficCarAngle[t] += Game.CIRCLE_1_32;
									}
								}
							} else if (destCrossingAngle == Game.CIRCLE_2_8) {
								if ((trafficCarPos[t][0] - destCrossingPos) > destAngleAux
										|| (trafficCarPos[t][0] - destCrossingPos) < (-1 * destAngleAux)) {
									if ((trafficCarPos[t][0] - destCrossingPos) > 0) {
										trafficCarAngle[t] += Game.CIRCLE_1_32;
									} else {
										trafficCarAngle[t] += Game.CIRCLE_N_DEGREES
												- Game.CIRCLE_1_32;

									}
								}
							} else if (destCrossingAngle == Game.CIRCLE_4_8) {
								if ((trafficCarPos[t][1] - destCrossingPos) > destAngleAux
										|| (trafficCarPos[t][1] - destCrossingPos) < (-1 * destAngleAux)) {
									if ((trafficCarPos[t][1] - destCrossingPos) > 0) {
										trafficCarAngle[t] += Game.CIRCLE_1_32;
									} else {
										trafficCarAngle[t] += Game.CIRCLE_N_DEGREES
												- Game.CIRCLE_1_32;
									}
								}
							} else if (destCrossingAngle == Game.CIRCLE_6_8) {

								if ((trafficCarPos[t][0] - destCrossingPos) > destAngleAux
										|| (trafficCarPos[t][0] - destCrossingPos) < (-1 * destAngleAux)) {

									if ((trafficCarPos[t][0] - destCrossingPos) > 0) {
										trafficCarAngle[t] += Game.CIRCLE_N_DEGREES
												- Game.CIRCLE_1_32;

									} else {
										trafficCarAngle[t] += Game.CIRCLE_1_32;
									}
								}
							}

							trafficCarAngle[t] %= Game.CIRCLE_N_DEGREES;
						}
						if ((displacement = (FFloat.mul(trafficCarSpeed[t], tiempoPasado) / 1000)) > MAXIMUM_DISPLACEMENT_EVER)
							displacement = MAXIMUM_DISPLACEMENT_EVER;

						// Calculate its sine and cosine for angle position
						trafficCarPos[t][0] += FFloat.cos(trafficCarAngle[t], displacement);
						trafficCarPos[t][1] += FFloat.sin(trafficCarAngle[t], displacement);
					}
				}
			}
		}
		updateTrafficCarStates();
	}

  private static boolean	initialized;

  private static boolean	finished;

  private static void updatePolice()
  {
    if (TRCanvas.menuState == TRCanvas.PLAY)
    {
      int cops = 0;
      int diff = 0, targetAngle = 0, turnStep = 0;
      boolean toCrossing, toCrossing1, toCrossing2;
      long now = 0;
      int tile = 0;
      int xTemp = 0, yTemp = 0;
      boolean near = false;
      boolean playerNear = false;

      int nextCrossing, lastCrossing, maxDiff = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
      boolean chasing = false;
      int xPlayer = 0, yPlayer = 0;
      int block1, block2;
      int fromCol, fromRow, toCol, toRow;
      boolean inSide = false;

      for (cops = 0; cops < policeCarsActive && playerState == PLAYER_DRIVING; cops++)
      {
        if (continueExecution())
        {
          now = System.currentTimeMillis();
          nextCrossing = -1;

          // see if the cop car is near a crossing
          lastCrossing = findNearCrossing(cops, true);

          // check if player is near
          int dist = FFloat.addPrecision(1 * ResourcesManager.TILEWIDTH);
          inSide = (policeCarPos[cops][0] - XPlayerPos > -dist && policeCarPos[cops][0] - XPlayerPos < dist);
          inSide &= (policeCarPos[cops][1] - YPlayerPos > -dist && policeCarPos[cops][1] - YPlayerPos < dist);
          if (!inSide)
          {
            xTemp = -1;
            yTemp = -1;
            if (policeLastCrossing[cops] == carPlayerLastCrossing)
            {
              xTemp = policeLastCrossing[cops];
              yTemp = carPlayerLastCrossing;
            }
            else
            {
              if (CrossingsLinks[policeLastCrossing[cops]].length > 1)
              {
                boolean end = false;
                for (int cont1 = 1; cont1 < CrossingsLinks[policeLastCrossing[cops]].length && !end; cont1++)
                {
                  if (CrossingsLinks[policeLastCrossing[cops]][cont1] == carPlayerLastCrossing)
                  {
                    xTemp = policeLastCrossing[cops];
                    yTemp = carPlayerLastCrossing;
                    end = true;
                  }
                }
              }
            }
            if (xTemp != -1 && yTemp != -1)
            {
              // player position
              xPlayer = FFloat.quitPrecision(XPlayerPos) / ResourcesManager.TILEWIDTH;
              yPlayer = FFloat.quitPrecision(YPlayerPos) / ResourcesManager.TILEWIDTH;
              // cop position
              int xEnemy = FFloat.quitPrecision(policeCarPos[cops][0]) / ResourcesManager.TILEWIDTH;
              int yEnemy = FFloat.quitPrecision(policeCarPos[cops][1]) / ResourcesManager.TILEWIDTH;

              // crossing positions
              if (xTemp != yTemp)
              {
                // Unpack both crossings into columns and rows.
                fromCol = CrossingsLinks[xTemp][0] >> basePosition;
                fromRow = CrossingsLinks[xTemp][0] & (1 << basePosition) - 1;
                toCol = CrossingsLinks[yTemp][0] >> basePosition;
                toRow = CrossingsLinks[yTemp][0] & (1 << basePosition) - 1;
                // same line
                if (fromCol == toCol)
                {// same column
                  if (fromRow > toRow)
                  {
                    fromRow++;
                    toRow--;
                  }
                  else
                  {
                    fromRow--;
                    toRow++;
                  }

                  toCrossing1 = (xPlayer - fromCol <= 0 && xPlayer - fromCol >= 0) && (xEnemy - fromCol <= 0 && xEnemy - fromCol >= 0);
                  toCrossing2 = (yPlayer - fromRow) * (yEnemy - fromRow) > 0 && (yPlayer - toRow) * (yEnemy - toRow) > 0;
                  inSide = toCrossing1 && toCrossing2;
                }
                else
                if (fromRow == toRow)
                {// same row
                  if (fromCol > toCol)
                  {
                    fromCol++;
                    toCol--;
                  }
                  else
                  {
                    fromCol--;
                    toCol++;
                  }

                  toCrossing1 = (yPlayer - fromRow <= 0 && yPlayer - fromRow >= 0) && (yEnemy - fromRow <= 0 && yEnemy - fromRow >= 0);
                  toCrossing2 = (xPlayer - fromCol) * (xEnemy - fromCol) > 0 && (xPlayer - toCol) * (xEnemy - toCol) > 0;
                  inSide = toCrossing1 && toCrossing2;
                }
              }
              else
              {// same crossing: look for the linked crossing on the player's line
                fromCol = CrossingsLinks[xTemp][0] >> basePosition;
                fromRow = CrossingsLinks[xTemp][0] & (1 << basePosition) - 1;
                for (int cont = 1; cont < CrossingsLinks[xTemp].length && xTemp == yTemp; cont++)
                {
                  // new crossing
                  toCol = CrossingsLinks[CrossingsLinks[xTemp][cont]][0] >> basePosition;
                  toRow = CrossingsLinks[CrossingsLinks[xTemp][cont]][0] & (1 << basePosition) - 1;

                  toCrossing = (xPlayer - toCol <= 0 && xPlayer - toCol >= 0) || (yPlayer - toRow <= 0 && yPlayer - toRow >= 0);

                  if (toCrossing)
                  {
                    if (fromCol == toCol)
                    {// same column
                      toCrossing1 = (yPlayer - fromRow) * (toRow - fromRow) > 0;
                      if (toCrossing1)
                      {
                        yTemp = CrossingsLinks[xTemp][cont];

                        if (fromRow > toRow)
                        {
                          fromRow++;
                          toRow--;
                        }
                        else
                        {
                          fromRow--;
                          toRow++;
                        }

                        toCrossing2 = (yEnemy - fromRow) * (toRow - fromRow) > 0;

                        inSide = toCrossing2;
                      }
                    }
                    else
                    if (fromRow == toRow)
                    {// same row
                      toCrossing2 = (xPlayer - fromCol) * (toCol - fromCol) > 0;
                      if (toCrossing2)
                      {
                        yTemp = CrossingsLinks[xTemp][cont];

                        if (fromCol > toCol)
                        {
                          fromCol++;
                          toCol--;
                        }
                        else
                        {
                          fromCol--;
                          toCol++;
                        }

                        toCrossing1 = (xEnemy - fromCol) * (toCol - fromCol) > 0;

                        inSide = toCrossing1;
                      }
                    }
                  }
                }
              }

              policeLastCrossing[cops] = xTemp;
              policeNextCrossing[cops] = yTemp;
            }
          }

          // check if near a crossing or near player
          chasing = inSide;
          playerNear = (XPlayerPos - policeCarPos[cops][0] > -maxDiff && XPlayerPos - policeCarPos[cops][0] < maxDiff);
          playerNear &= (YPlayerPos - policeCarPos[cops][1] > -maxDiff && YPlayerPos - policeCarPos[cops][1] < maxDiff);
          if (lastCrossing != -1)
          {
            nextCrossing = lastCrossing;
            policeNextCrossing[cops] = nextCrossing;
            policeLastCrossing[cops] = lastCrossing;
          }

          if (nextCrossing != -1 || playerNear)
          {
            if (!chasing) algorithm.pursuePlayer(cops, nextCrossing != -1);
          }

          // set new direction of the car
          if (chasing)
          {
            // steer straight towards the player
            long diffTime = now - policeLastTime[cops];
            targetAngle = FFloat.atan2(policeCarPos[cops][0], policeCarPos[cops][1], XPlayerPos, YPlayerPos, (byte) 1);
            if (targetAngle > policeCarAngle[cops])
            {
              diff = targetAngle - policeCarAngle[cops];
              // block1 picks the shorter way round: 1 adds to the angle, -1 subtracts (added as
              // CIRCLE_N_DEGREES minus the step). With targetAngle at 60 units and the angle at 4, diff
              // is 56 while the other way is 8, so block1 is -1.
              block1 = diff < (CIRCLE_N_DEGREES - diff) ? 1 : -1;
            }
            else
            {
              diff = policeCarAngle[cops] - targetAngle;
              block1 = diff > (CIRCLE_N_DEGREES - diff) ? 1 : -1;
            }
            block2 = FFloat.mul(FFloat.addPrecision(20), FFloat.addPrecision((int) diffTime)) / 1000;
            turnStep = diff < block2 ? diff : block2;
            policeCarAngle[cops] += block1 == 1 ? turnStep : block1 == -1 ? CIRCLE_N_DEGREES - turnStep : 0;
            policeCarAngle[cops] %= CIRCLE_N_DEGREES;
            if (policeCarAngle[cops] < 0) policeCarAngle[cops] += CIRCLE_N_DEGREES;
          }
          else
          {
            // calculate difference of direction
            long diffTime = now - policeLastTime[cops];
            // check if diff too much
            xTemp = FFloat.addPrecision((CrossingsLinks[policeNextCrossing[cops]][0] >> basePosition) * ResourcesManager.TILEWIDTH);
            yTemp = FFloat.addPrecision((CrossingsLinks[policeNextCrossing[cops]][0] & (1 << basePosition) - 1) * ResourcesManager.TILEWIDTH);
            if (policeLastCrossing[cops] != policeNextCrossing[cops])
            {
              int xTemp1 = FFloat.addPrecision((CrossingsLinks[policeLastCrossing[cops]][0] >> basePosition) * ResourcesManager.TILEWIDTH);
              int yTemp1 = FFloat.addPrecision((CrossingsLinks[policeLastCrossing[cops]][0] & (1 << basePosition) - 1) * ResourcesManager.TILEWIDTH);
              boolean moving = false;
              if (xTemp1 != xTemp) moving = yTemp1 - policeCarPos[cops][1] > FFloat.addPrecision(ResourcesManager.TILEWIDTH + ResourcesManager.TILEWIDTH_2) || yTemp1 - policeCarPos[cops][1] < -FFloat.addPrecision(ResourcesManager.TILEWIDTH + ResourcesManager.TILEWIDTH_2) ? true : false;
              else
              if (yTemp1 != yTemp) moving = xTemp1 - policeCarPos[cops][0] > FFloat.addPrecision(ResourcesManager.TILEWIDTH + ResourcesManager.TILEWIDTH_2) || xTemp1 - policeCarPos[cops][0] < -FFloat.addPrecision(ResourcesManager.TILEWIDTH + ResourcesManager.TILEWIDTH_2) ? true : false;
              if (moving)
              {
                xTemp = xTemp1;
                yTemp = yTemp1;
              }
            }

            targetAngle = FFloat.atan2(policeCarPos[cops][0], policeCarPos[cops][1], xTemp, yTemp, (byte) 1);
            if (targetAngle > policeCarAngle[cops])
            {
              diff = targetAngle - policeCarAngle[cops];
              block1 = diff < (CIRCLE_N_DEGREES - diff) ? 1 : -1;
            }
            else
            {
              diff = policeCarAngle[cops] - targetAngle;
              block1 = diff > (CIRCLE_N_DEGREES - diff) ? 1 : -1;
            }
            block2 = FFloat.mul(FFloat.addPrecision(20), FFloat.addPrecision((int) diffTime)) / 1000;
            turnStep = diff < block2 ? diff : block2;
            // if more than 45° slow the car
            if (turnStep >= CIRCLE_1_8)
            {
              policeCarSpeed[cops] -= policeCarSpeed[cops] >> 3;
            }
            policeCarAngle[cops] += block1 == 1 ? turnStep : block1 == -1 ? CIRCLE_N_DEGREES - turnStep : 0;
            policeCarAngle[cops] %= CIRCLE_N_DEGREES;
            if (policeCarAngle[cops] < 0) policeCarAngle[cops] += CIRCLE_N_DEGREES;
          }

          // check displacement of car
          long diffTime = now - policeLastTime[cops];
          block1 = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH) - policeCarSpeed[cops];// diff max speed
          block2 = FFloat.mul(FFloat.addPrecision(400), FFloat.addPrecision((int) diffTime)) / 1000;// acceleration
          block2 = block2 < block1 ? block2 : block1;
          policeCarSpeed[cops] += block2;
          block1 = FFloat.mul(policeCarSpeed[cops], FFloat.addPrecision((int) diffTime)) / 1000;
          // check if displacement is too much
          if (block1 > MAXIMUM_DISPLACEMENT_EVER) block1 = MAXIMUM_DISPLACEMENT_EVER;

          // check collisions
          int x, y, x1, x2;
          // check if land on wall;
          x = FFloat.cos(policeCarAngle[cops], block1);
          // Tile indices below are row * N_TILES_WIDTH + column, sampled TILEWIDTH_2 pixels past
          // the position on each axis. A true result from isTileOpenForCivils is treated as
          // blocked throughout this method.
          y = FFloat.sin(policeCarAngle[cops], block1);
          // diagonal
          if (!isTileOpenForCivils(((FFloat.quitPrecision(policeCarPos[cops][1] + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(policeCarPos[cops][0] + x) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
          {
            // move car: the step is taken when the target tile is free.
            policeCarPos[cops][0] += x;
            policeCarPos[cops][1] += y;
          }
          else
          {
            // horizontal line
            if (!isTileOpenForCivils(((FFloat.quitPrecision(policeCarPos[cops][1])) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(policeCarPos[cops][0] + x) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
            {
              policeCarPos[cops][0] += x;

              int ty = ((FFloat.quitPrecision(policeCarPos[cops][1] + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
              if (y > 0) policeCarPos[cops][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
              else policeCarPos[cops][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
            }
            else
            {
              // vertical
              if (!isTileOpenForCivils(((FFloat.quitPrecision(policeCarPos[cops][1] + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(policeCarPos[cops][0])) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH))
              {
                // Diagonal and x both blocked: slide along y only and clamp x the same way. If
                // this is blocked too, the car does not move this frame.
                policeCarPos[cops][1] += y;

                int tx = ((FFloat.quitPrecision(policeCarPos[cops][0] + x)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                if (x > 0) policeCarPos[cops][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                else policeCarPos[cops][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
              }
            }
          }

          // check the tile in front of the car
          block2 = FFloat.addPrecision(ResourcesManager.policeCarDiag.getWidth()) >> 1;
          if (block2 > MAXIMUM_DISPLACEMENT_EVER) block2 = MAXIMUM_DISPLACEMENT_EVER;
          xTemp = policeCarPos[cops][0] + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1) + FFloat.cos(policeCarAngle[cops], block2) * (policeCarSpeed[cops] > 0 ? 1 : -1);
          yTemp = policeCarPos[cops][1] + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1) + FFloat.sin(policeCarAngle[cops], block2) * (policeCarSpeed[cops] > 0 ? 1 : -1);
          tile = ((FFloat.quitPrecision(yTemp)) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + ((FFloat.quitPrecision(xTemp)) / ResourcesManager.TILEWIDTH);

          int elapsed = FFloat.addPrecision((int) (System.currentTimeMillis() - policeLastTime[cops]));
          // check collision and adjust pos
          if (isTileOpenForCivils(tile))
          {
            x1 = policeCarAngle[cops] > CIRCLE_2_8 && policeCarAngle[cops] < CIRCLE_6_8 ? -1 : 1;
            y = policeCarAngle[cops] > 0 && policeCarAngle[cops] < CIRCLE_4_8 ? 1 : -1;
            // find factors
            block2 = FFloat.quitPrecision((policeCarAngle[cops] % CIRCLE_4_8) >> 2);
            if (block2 > 4) block2 -= 4;
            else block2 = 4 - block2;
            x = FFloat.mul(policeCarSpeed[cops], elapsed) / 1000;
            if (x > MAXIMUM_DISPLACEMENT_EVER) x = MAXIMUM_DISPLACEMENT_EVER;
            // compare
            if (!isTileOpenForCivils(tile - x1))
            {
              if (((policeCarAngle[cops] > CIRCLE_1_8 + CIRCLE_1_32 && policeCarAngle[cops] < CIRCLE_3_8 - CIRCLE_1_32) || (policeCarAngle[cops] > CIRCLE_5_8 + CIRCLE_1_32 && policeCarAngle[cops] < CIRCLE_7_8 - CIRCLE_1_32)))
              {
                policeCarAngle[cops] = CIRCLE_4_8 - policeCarAngle[cops];
              }
              if (policeCarAngle[cops] < 0) policeCarAngle[cops] += CIRCLE_N_DEGREES;
              policeCarPos[cops][0] -= x1 * x;
              policeCarSpeed[cops] = policeCarSpeed[cops] >> block2;
            }
            else
            {
              if (!isTileOpenForCivils(tile - y * N_TILES_WIDTH))
              {
                if ((policeCarAngle[cops] > CIRCLE_3_8 + CIRCLE_1_32 && policeCarAngle[cops] < CIRCLE_5_8 - CIRCLE_1_32) || policeCarAngle[cops] < CIRCLE_1_8 - CIRCLE_1_32 || policeCarAngle[cops] > CIRCLE_7_8 + CIRCLE_1_32)
                {
                  policeCarAngle[cops] = CIRCLE_N_DEGREES - policeCarAngle[cops];
                }
                policeCarPos[cops][1] -= y * x;
                policeCarSpeed[cops] = policeCarSpeed[cops] >> (4 - block2);
              }
              else
              {
                policeCarPos[cops][0] -= x1 * x;
                policeCarPos[cops][1] -= y * x;
                policeCarSpeed[cops] = 0;
              }
            }
          }

          // check police collisions
          // check with traffic cars
          int xT1, yT1, xD1, yD1, xC1, dist1, closerAxes;
          xC1 = cops;
          dist = FFloat.addPrecision((ResourcesManager.policeCarDiag.getWidth() >> 1) + (ResourcesManager.trafficCarDiag.getWidth() >> 1));
          dist1 = FFloat.addPrecision((ResourcesManager.policeCarDiag.getHeight() >> 1) + (ResourcesManager.trafficCarDiag.getHeight() >> 1));
          elapsed = FFloat.addPrecision((int) (System.currentTimeMillis() - policeLastTime[xC1]));
          for (x = 0; x < N_TRAFFIC_CARS; x++)
          {
            // check if it is active
            if (!trafficCarActive[x]) continue;

            // check if near
            near = (policeCarPos[xC1][0] - trafficCarPos[x][0] > -dist && policeCarPos[xC1][0] - trafficCarPos[x][0] < dist);
            near &= (policeCarPos[xC1][1] - trafficCarPos[x][1] > -dist1 && policeCarPos[xC1][1] - trafficCarPos[x][1] < dist1);
            if (!near) continue;

            // collisione
            targetAngle = FFloat.atan2(policeCarPos[xC1][0], policeCarPos[xC1][1], trafficCarPos[x][0], trafficCarPos[x][1], (byte) 1);
            if (targetAngle > policeCarAngle[xC1])
            {
              diff = targetAngle - policeCarAngle[xC1];
            }
            else
            {
              diff = policeCarAngle[xC1] - targetAngle;
            }
            diff = diff < (CIRCLE_N_DEGREES - diff) ? diff : CIRCLE_N_DEGREES - diff;
            if (diff > CIRCLE_2_8) diff = CIRCLE_4_8 - diff;
            block2 = FFloat.mul(policeCarSpeed[xC1] < 0 ? -policeCarSpeed[xC1] << 1 : policeCarSpeed[xC1] << 1, elapsed) / 1000;

            block1 = FFloat.cos(diff, block2);

            if (block1 > -MINIMUM_COLLISION_DISPLACEMENT && block1 < MINIMUM_COLLISION_DISPLACEMENT) block1 = block1 < 0 ? -MINIMUM_COLLISION_DISPLACEMENT : MINIMUM_COLLISION_DISPLACEMENT;
            else
              if (block1 > MAXIMUM_DISPLACEMENT_EVER || block1 < -MAXIMUM_DISPLACEMENT_EVER) block1 = block1 < 0 ? -MAXIMUM_DISPLACEMENT_EVER : MAXIMUM_DISPLACEMENT_EVER;

            // check if land on wall inside of one
            x1 = FFloat.cos(targetAngle, block1);
            // This push points along targetAngle, toward the traffic car.
            y = FFloat.sin(targetAngle, block1);
            // check displacement
            xT1 = policeCarPos[xC1][0];
            yT1 = policeCarPos[xC1][1];
            // move
            policeCarPos[xC1][0] += x1;
            policeCarPos[xC1][1] += y;
            // check if wrong movement
            closerAxes = 0;
            // closerAxes counts the axes on which the trial move brought the car closer to the other
            // one. Any such axis flips the push, so the cars separate.
            if (xT1 - trafficCarPos[x][0] < 0)
            {
              if ((policeCarPos[xC1][0] - trafficCarPos[x][0]) > (xT1 - trafficCarPos[x][0])) closerAxes++;
            }
            else
            {
              if ((policeCarPos[xC1][0] - trafficCarPos[x][0]) < (xT1 - trafficCarPos[x][0])) closerAxes++;
            }
            if (yT1 - trafficCarPos[x][1] < 0)
            {
              if ((policeCarPos[xC1][1] - trafficCarPos[x][1]) > (yT1 - trafficCarPos[x][1])) closerAxes++;
            }
            else
            {
              if ((policeCarPos[xC1][1] - trafficCarPos[x][1]) < (yT1 - trafficCarPos[x][1])) closerAxes++;
            }
            if (closerAxes != 0)
            {
              x1 = -x1;
              y = -y;
            }

            // diagonal
            if (!isTileOpenForCivils(((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1 + x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
            {
              policeCarPos[xC1][0] = xT1 + x1;
              policeCarPos[xC1][1] = yT1 + y;
            }
            else
            {
              // horizontal line
              if (!isTileOpenForCivils(((FFloat.quitPrecision(yT1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1 + x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
              {
                policeCarPos[xC1][0] = xT1 + x1;

                int ty = ((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                if (y > 0) policeCarPos[xC1][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                else policeCarPos[xC1][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
              }
              else
              {
                // vertical
                if (!isTileOpenForCivils(((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH))
                {
                  policeCarPos[xC1][1] = yT1 + y;

                  int tx = ((FFloat.quitPrecision(xT1 + x1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                  if (x1 > 0) policeCarPos[xC1][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                  else policeCarPos[xC1][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
                }
              }
            }

            // warp angles
            // violent
            block1 = ((targetAngle - policeCarAngle[xC1] - CIRCLE_1_32) % CIRCLE_N_DEGREES);
            if (block1 < 0) block1 += CIRCLE_N_DEGREES;
            block1 = FFloat.quitPrecision(block1 >> 2);
            block2 = policeCarSpeed[xC1] < 0 ? -1 : 1;
            switch (block1)
            {
              case 1:
              case 3:
              case 9:
              case 11:
                policeCarAngle[xC1] -= CIRCLE_1_32 * block2;
                break;
              case 2:
              case 10:
                policeCarAngle[xC1] -= CIRCLE_1_16 * block2;
                break;
              case 4:
                policeCarAngle[xC1] -= CIRCLE_1_64 * block2;
                break;
              case 5:
              case 7:
              case 13:
              case 15:
                policeCarAngle[xC1] += CIRCLE_1_32 * block2;
                break;
              case 6:
              case 14:
                policeCarAngle[xC1] += CIRCLE_1_16 * block2;
              break;
              case 12:
                policeCarAngle[xC1] += CIRCLE_1_64 * block2;
              break;
            }
            // set speed
            policeCarSpeed[xC1] -= policeCarSpeed[xC1] >> 2;
          }

          // check with police cars
          xC1 = cops;
          dist = FFloat.addPrecision((ResourcesManager.policeCarDiag.getWidth()));
          dist1 = FFloat.addPrecision((ResourcesManager.policeCarDiag.getHeight()));
          for (x2 = xC1 + 1; x2 < policeCarsActive; x2++)
          {
            // check if near
            near = (policeCarPos[xC1][0] - policeCarPos[x2][0] > -dist && policeCarPos[xC1][0] - policeCarPos[x2][0] < dist);
            near &= (policeCarPos[xC1][1] - policeCarPos[x2][1] > -dist1 && policeCarPos[xC1][1] - policeCarPos[x2][1] < dist1);
            if (!near) continue;

            // collisione
            targetAngle = FFloat.atan2(policeCarPos[xC1][0], policeCarPos[xC1][1], policeCarPos[x2][0], policeCarPos[x2][1], (byte) 1);
            if (targetAngle > policeCarAngle[xC1])
            {
              diff = targetAngle - policeCarAngle[xC1];
            }
            else
            {
              diff = policeCarAngle[xC1] - targetAngle;
            }
            diff = diff < (CIRCLE_N_DEGREES - diff) ? diff : CIRCLE_N_DEGREES - diff;
            if (diff > CIRCLE_2_8) diff = CIRCLE_4_8 - diff;
            block2 = FFloat.mul(policeCarSpeed[xC1] < 0 ? -policeCarSpeed[xC1] << 1 : policeCarSpeed[xC1] << 1, elapsed) / 1000;

            block1 = FFloat.cos(diff, block2);

            if (block1 > -MINIMUM_COLLISION_DISPLACEMENT && block1 < MINIMUM_COLLISION_DISPLACEMENT) block1 = block1 < 0 ? -MINIMUM_COLLISION_DISPLACEMENT : MINIMUM_COLLISION_DISPLACEMENT;
            else
              if (block1 > MAXIMUM_DISPLACEMENT_EVER || block1 < -MAXIMUM_DISPLACEMENT_EVER) block1 = block1 < 0 ? -MAXIMUM_DISPLACEMENT_EVER : MAXIMUM_DISPLACEMENT_EVER;

            // check if land on wall inside of one
            x1 = FFloat.cos(targetAngle, block1);
            y = FFloat.sin(targetAngle, block1);
            // check displacement of each
            xT1 = policeCarPos[xC1][0];
            yT1 = policeCarPos[xC1][1];
            xD1 = policeCarPos[x2][0];
            yD1 = policeCarPos[x2][1];
            // move each
            policeCarPos[xC1][0] += x1;
            policeCarPos[xC1][1] += y;
            policeCarPos[x2][0] -= x1;
            policeCarPos[x2][1] -= y;
            // check if wrong movement
            closerAxes = 0;
            if (xT1 - policeCarPos[x2][0] < 0)
            {
              if ((policeCarPos[xC1][0] - policeCarPos[x2][0]) > (xT1 - policeCarPos[x2][0])) closerAxes++;
            }
            else
            {
              if ((policeCarPos[xC1][0] - policeCarPos[x2][0]) < (xT1 - policeCarPos[x2][0])) closerAxes++;
            }
            if (yT1 - policeCarPos[x2][1] < 0)
            {
              if ((policeCarPos[xC1][1] - policeCarPos[x2][1]) > (yT1 - policeCarPos[x2][1])) closerAxes++;
            }
            else
            {
              if ((policeCarPos[xC1][1] - policeCarPos[x2][1]) < (yT1 - policeCarPos[x2][1])) closerAxes++;
            }
            if (closerAxes != 0) 
            {
              x1 = -x1;
              y = -y;
            }

            // diagonal
            if (!isTileOpenForCivils(((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1 + x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
            {
              policeCarPos[xC1][0] = xT1 + x1;
              policeCarPos[xC1][1] = yT1 + y;
            }
            else
            {
              // horizontal line
              if (!isTileOpenForCivils(((FFloat.quitPrecision(yT1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1 + x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
              {
                policeCarPos[xC1][0] = xT1 + x1;

                int ty = ((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                if (y > 0) policeCarPos[xC1][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                else policeCarPos[xC1][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
              }
              else
              {
                // vertical
                if (!isTileOpenForCivils(((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH))
                {
                  policeCarPos[xC1][1] = yT1 + y;

                  int tx = ((FFloat.quitPrecision(xT1 + x1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                  if (x1 > 0) policeCarPos[xC1][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                  else policeCarPos[xC1][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
                }
              }
            }

            // diagonal x2
            if (!isTileOpenForCivils(((FFloat.quitPrecision(yD1 - y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xD1 - x1)+ ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
            {
              policeCarPos[x2][0] = xD1 - x1;
              policeCarPos[x2][1] = yD1 - y;
            }
            else
            {
              // horizontal line
              if (!isTileOpenForCivils(((FFloat.quitPrecision(yD1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xD1 - x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
              {
                policeCarPos[x2][0] = xD1 - x1;

                int ty = ((FFloat.quitPrecision(yD1 - y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                if (y < 0) policeCarPos[x2][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                else policeCarPos[x2][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
              }
              else
              {
                // vertical
                if (!isTileOpenForCivils(((FFloat.quitPrecision(yD1 - y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xD1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH))
                {
                  policeCarPos[x2][1] = yD1 - y;

                  int tx = ((FFloat.quitPrecision(xD1 - x1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                  if (x1 < 0) policeCarPos[x2][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                  else policeCarPos[x2][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
                }
              }
            }

            // warp angles

            // violent --> xC1
            block1 = ((targetAngle - policeCarAngle[xC1] - CIRCLE_1_32) % CIRCLE_N_DEGREES);
            if (block1 < 0) block1 += CIRCLE_N_DEGREES;
            block1 = FFloat.quitPrecision(block1 >> 2);
            block2 = policeCarSpeed[xC1] < 0 ? -1 : 1;
            switch (block1)
            {
              case 1:
              case 3:
              case 9:
              case 11:
                policeCarAngle[xC1] -= CIRCLE_1_32 * block2;
                break;
              case 2:
              case 10:
                policeCarAngle[xC1] -= CIRCLE_1_16 * block2;
                break;
              case 4:
                policeCarAngle[xC1] -= CIRCLE_1_64 * block2;
                break;
              case 5:
              case 7:
              case 13:
              case 15:
                policeCarAngle[xC1] += CIRCLE_1_32 * block2;
                break;
              case 6:
              case 14:
                policeCarAngle[xC1] += CIRCLE_1_16 * block2;
              break;
              case 12:
                policeCarAngle[xC1] += CIRCLE_1_64 * block2;
              break;
            }
            // violent --> x2
            block1 = ((targetAngle - policeCarAngle[x2] - CIRCLE_1_32) % CIRCLE_N_DEGREES);
            if (block1 < 0) block1 += CIRCLE_N_DEGREES;
            block1 = FFloat.quitPrecision(block1 >> 2);
            block2 = policeCarSpeed[x2] < 0 ? -1 : 1;
            switch (block1)
            {
              case 1:
              case 3:
              case 9:
              case 11:
                policeCarAngle[x2] -= CIRCLE_1_32 * block2;
                break;
              case 2:
              case 10:
                policeCarAngle[x2] -= CIRCLE_1_16 * block2;
                break;
              case 4:
                policeCarAngle[x2] -= CIRCLE_1_64 * block2;
                break;
              case 5:
              case 7:
              case 13:
              case 15:
                policeCarAngle[x2] += CIRCLE_1_32 * block2;
                break;
              case 6:
              case 14:
                policeCarAngle[x2] += CIRCLE_1_16 * block2;
              break;
              case 12:
                policeCarAngle[x2] += CIRCLE_1_64 * block2;
              break;
            }
            // set speed
            policeCarSpeed[xC1] -= policeCarSpeed[xC1] >> 2;
            policeCarSpeed[x2] -= policeCarSpeed[x2] >> 2;
          }
        }
        policeLastTime[cops] = System.currentTimeMillis();
      }
    }

  }
    private static boolean panningEnabled = true;
    
    private static void updateMissionScriptA() {

        switch (missionPhase) {

            case 0:
                if (isTriggerChange()) {
                    posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);
                    civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                    civilPos[0][1] = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                    frameCivil[0] = 7;
                    frameCivilStep[0] = 0;
                    framePlayer = 19;
                    onConversation = true;

                    missionPhase++;
                    fireKeyWasDown = true;
                    downKeyWasDown = true;
                    dialogCounter = 0;
                    return;
                }
                break;

            case 1:					//Shows the current dialog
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
                showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]), ResourcesManager.textSource[dialogCounter]);
                missionPhase++;
                break;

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
                break;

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
                missionPhase++;
                ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                dialogCounter++;
                break;

            case 16:
            case 19:
            case 24:
            case 44:
                startFadeScreen();
                chronoActive = false;
                missionPhase++;
                break;

            case 17:
            case 22:
                if (isTriggerChange()) {
                    onConversation = false;
                    unreadMessage = true;
                    updateDialogText();
                    missionPointActive = true;
                    if (missionPhase == 17) {
                        timer = 250 * 1000;

                        //Initialize the positions:
                        civilPos[0][0] = civilPos[0][1] = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);
                        posXmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 59);
                        posYmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 99);
                        XPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        YPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 13);
                        carPlayerAngle = CIRCLE_2_8;
                        carPlayerLastCrossing = 0x06;
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerLife = 5000;
                        playerState = PLAYER_DRIVING;
                    } else if (missionPhase == 22) {
                        timer = 250 * 1000;

                        //Initialize the positions:
                        posXmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        posYmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 13);
                        XPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 59);
                        YPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 99);
                        carPlayerAngle = CIRCLE_2_8;
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerLife = 5000;
                        playerState = PLAYER_DRIVING;

                        initPoliceCars();
                        Sound.playSound(Sound.CHASE_GAME);
                    }

                    Sound.playSound(Sound.SMS_FX);
                    fireKeyWasDown = true;
                    downKeyWasDown = true;
                    missionPhase++;
                    return;
                }
                break;

            case 18:
            case 23:
                if (continueExecution() && !chronoActive) {
                    chronoActive = true;
                    lastTimeRead = System.currentTimeMillis();
                    return;
                }
                break;

            case 20:
                if (isTriggerChange()) {
                    missionPointActive = false;
                    TRCanvas.menuState = TRCanvas.PLAY_PHONE;
                    Sound.playSound(Sound.SMS_FX);
                    dialogCounter++;
                    missionPhase++;
                    updateDialogText();
                    fireKeyWasDown = true;
                    downKeyWasDown = true;
                    posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);
                    return;
                }
                break;

            case 21:	//Triggers the second part
                if (TRCanvas.menuState == TRCanvas.PLAY) {
                    startFadeScreen();
                    missionPhase++;
                    dialogCounter++;
                    lastTimeRead = System.currentTimeMillis();	//Marks the leave of the room
                    break;
                }
                break;

            case 25:
                if (isTriggerChange()) {
                    frameCivilStep[0] = 0;
                    onConversation = true;
                    dialogCounter++;
                    if (missionPhase == 25) {
                        posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);

                        auxCarPlayerPos[0] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        auxCarPlayerPos[1] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 13);
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerAngle = CIRCLE_6_8;
                        civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                        civilPos[0][1] = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                        frameCivil[0] = 7;
                        XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                        YPlayerPos = FFloat.addPrecision(13 * ResourcesManager.TILEWIDTH);
                        framePlayer = (byte) 19;
                        playerState = PLAYER_WALKING;

                        clearPoliceCars();
                        Sound.pauseSound(true);
                    }
                    missionPhase++;
                    fireKeyWasDown = true;
                    downKeyWasDown = true;
                    return;
                }
                break;

            case 45:
                if (freeMode) {
                    if (points > TRCanvas.progressInfo[currentMission - 1]) {	//Account the progress if the score is better than before.
                        TRCanvas.progressInfo[currentMission - 1] = points;
                    }

                } else if (nextMission <= 9) {
                    TRCanvas.progressInfo[nextMission - 1] = points;
                }
                missionPhase++;
                break;

            case 46:
                if (isTriggerChange()) {
                    onConversation = false;
                    missionPhase = -1;
                }
                break;
        }

    }

    private static void updateMissionScriptB() {

        switch (missionPhase) {

            case 0:
                if (isTriggerChange()) {
                    missionPointActive = false;
                    TRCanvas.menuState = TRCanvas.PLAY_PHONE;
                    Sound.playSound(Sound.SMS_FX);
                    dialogCounter = 0;
                    missionPhase++;
                    updateDialogText();
                    fireKeyWasDown = true;
                    downKeyWasDown = true;
                    posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);
                    return;
                }
                break;

            case 1: //Triggers the second part
                if (TRCanvas.menuState == TRCanvas.PLAY) {
                    startFadeScreen();
                    missionPhase++;
                    dialogCounter++;
                    lastTimeRead = System.currentTimeMillis();	//Marks the leave of the room
                    return;
                }
                break;

            case 2:
            case 34:
                if (isTriggerChange()) {
                    onConversation = false;
                    unreadMessage = true;
                    updateDialogText();
                    missionPointActive = true;
                    if (missionPhase == 2) {
                        timer = 310 * 1000;

                        //Initialize the positions:
                        posXmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        posYmission = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                        civilPos[0][1] = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                        frameCivil[0] = 1;
                        XPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 82);
                        YPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 77);
                        carPlayerAngle = 0;
                        carPlayerLastCrossing = 0x5D;
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerLife = 5000;
                        playerState = PLAYER_DRIVING;
                    } else if (missionPhase == 34) {
                        timer = 310 * 1000;

                        //Initialize the positions:
                        posXmission = FFloat.addPrecision(75 * ResourcesManager.TILEWIDTH);
                        posYmission = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                        civilPos[0][0] = FFloat.addPrecision(79 * ResourcesManager.TILEWIDTH);
                        civilPos[0][1] = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                        frameCivil[0] = 13;
                        XPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 7);
                        YPlayerPos = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 7);
                        carPlayerAngle = 0;
                        carPlayerSpeed = 0;
                        carPlayerAccel = 0;
                        carPlayerLife = 5000;
                        playerState = PLAYER_DRIVING;

                        initPoliceCars();
                        Sound.playSound(Sound.CHASE_GAME);
                    }

                    Sound.playSound(Sound.SMS_FX);
                    fireKeyWasDown = true;
                    downKeyWasDown = true;
                    missionPhase++;
                    return;
                }
                break;

            case 3:
            case 35:
                if (continueExecution() && !chronoActive) {
                    chronoActive = true;
                    lastTimeRead = System.currentTimeMillis();
                    return;
                }
                break;
            case 4:
            case 33:
            case 36:
            case 56:
            case 60:
                startFadeScreen();
                chronoActive = false;
                missionPointActive = false;
                missionPhase++;
                break;
            case 5:
            case 37:
                if (isTriggerChange()) {
                    frameCivilStep[0] = 0;
                    onConversation = true;
                    dialogCounter++;
                    if (missionPhase == 5) {
                        posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);

                        auxCarPlayerPos[0] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 5);
                        auxCarPlayerPos[1] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 7);
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerAngle = 0;
                        XPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                        YPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                        framePlayer = 13;
                        playerState = PLAYER_WALKING;

                    } else if (missionPhase == 37) {
                        posXmission = posYmission = -FFloat.addPrecision(ResourcesManager.TILEWIDTH * 50);

                        auxCarPlayerPos[0] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 75);
                        auxCarPlayerPos[1] = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 100);
                        carPlayerAccel = 0;
                        carPlayerSpeed = 0;
                        carPlayerAngle = 0;
                        XPlayerPos = FFloat.addPrecision(78 * ResourcesManager.TILEWIDTH);
                        YPlayerPos = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                        framePlayer = 1;
                        playerState = PLAYER_WALKING;

                        clearPoliceCars();
                        Sound.pauseSound(true);
                    }
                    missionPhase++;
                    fireKeyWasDown = true;
                    downKeyWasDown = true;
                    return;
                }
                break;
            case 6:	//Conversation text.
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
                showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]), ResourcesManager.textSource[dialogCounter]);
                missionPhase++;
                break;
            case 7: //Waits for input from user.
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
                break;
            case 8: //Turns dialog off and increases dialog counter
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
                missionPhase++;
                ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                dialogCounter++;
                break;
            case 57:	//Mark level as completed.
                if (points > TRCanvas.progressInfo[(freeMode ? currentMission - 1 : nextMission - 1)]) {	//Account the progress if the score is better than before.
                    TRCanvas.progressInfo[(freeMode ? (currentMission - 1) : (nextMission - 1))] = points;
                }
                missionPhase++;
                break;
            case 58:
                if (isTriggerChange()) {
                    missionPhase++;
                    endingScreen = true;
                    lastTimeRead = System.currentTimeMillis();
                    return;
                }
                break;
            case 59:	//Waits 4 seconds before continuing
                if (System.currentTimeMillis() - lastTimeRead > 4000) {
                    missionPhase++;
                    return;
                }
                break;
            case 61:
                if (isTriggerChange()) {
                    onConversation = false;
                    missionPhase = -1;
                }
                break;
        }

    }

    private static void updateMission() {
        switch (missionPhase) {
            case -5: {
                missionEndState = CRASH;
                missionPhase = -2;
                startFadeScreen();
                return;
            }

            case -4: {
                missionEndState = OVER_RUN;
                missionPhase = -2;
                startFadeScreen();
                return;
            }

            case -3: {
                missionEndState = TIME_UP;
                missionPhase = -2;
                startFadeScreen();
                return;
            }

            case -2: {
                if (isTriggerChange()) {
                    ++missionPhase;
                }
                return;
            }

            case -1: {
                ResourcesManager.deleteTextSource();
                TRCanvas.menuState = TRCanvas.MISSION_END;
                ResourcesManager.loadTextSource(0);
                lastTimeRead = System.currentTimeMillis();
                if (missionEndState == ACCOMPLISHED)
                    Sound.playSound(Sound.BEGIN_LEVEL);
                else
                    Sound.playSound(Sound.LOSE_LEVEL);
                finishGame = true;
                return;
            }
        }

        switch (freeMode ? currentMission : nextMission) {
            case 1: //MISSION1
            {
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            civilPos[0][0] = FFloat.addPrecision(30 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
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
                    case 35: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 11:
                    case 14:
                    case 27:
                    case 30:
                    case 33:
                    case 36: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 12:
                    case 15:
                    case 28:
                    case 31:
                    case 34:
                    case 37: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 16:
                    case 19:
                    case 24:
                    case 38: {
                        startFadeScreen();
                        chronoActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 17:
                    case 22: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;

                            Sound.playSound(Sound.SMS_FX);

                            updateDialogText();
                            missionPointActive = true;
                            if (missionPhase == 17) {
                                timer = 50000;
                                civilPos[0][0] = civilPos[0][1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 22) {
                                timer = 40000;
                                civilPos[0][0] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(16 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(45 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(16 * ResourcesManager.TILEWIDTH);
                            }
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 18:
                    case 23: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 20: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            TRCanvas.menuState = TRCanvas.PLAY_PHONE;

                            Sound.playSound(Sound.SMS_FX);

                            ++missionPhase;
                            dialogCounter++;
                            updateDialogText();
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            return;
                        }
                    }
                    break;

                    case 21: {
                        if (TRCanvas.menuState == TRCanvas.PLAY) {
                            startFadeScreen();
                            missionPhase++;
                            dialogCounter++;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 25: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            missionPhase++;
                            dialogCounter++;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            onConversation = true;
                            return;
                        }
                    }
                    break;

                    case 39: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 40: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 2: //MISSION2
            {
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            civilPos[0][0] = FFloat.addPrecision(30 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 24:
                    case 27:
                    case 30:
                    case 33: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 11:
                    case 25:
                    case 28:
                    case 31:
                    case 34: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 12:
                    case 26:
                    case 29:
                    case 32:
                    case 35: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 13:
                    case 16:
                    case 19:
                    case 22:
                    case 36: {
                        startFadeScreen();
                        chronoActive = false;
                        missionPointActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 14:
                    case 17:
                    case 20: {
                        if (isTriggerChange()) {
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            onConversation = false;
                            unreadMessage = true;

                            Sound.playSound(Sound.SMS_FX);

                            updateDialogText();

                            if (missionPhase == 14) {
                                timer = 40000;
                                civilPos[0][0] = FFloat.addPrecision(7 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(41 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 17) {
                                timer += 50000;
                                civilPos[0][0] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(42 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 20) {
                                timer += 50000;
                                civilPos[0][0] = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(7 * ResourcesManager.TILEWIDTH);
                            }

                            civilState[0] = WALK_STOP;
                            civilEscape = true;
                            missionPointActive = true;
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;

                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 15:
                    case 18:
                    case 21: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 23: {
                        if (isTriggerChange()) {
                            civilEscape = false;
                            civilPos[0][0] = FFloat.addPrecision(30 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                            XPlayerPos = FFloat.addPrecision(28 * ResourcesManager.TILEWIDTH);
                            YPlayerPos = FFloat.addPrecision(46 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            civilState[0] = WALK_STOP;

                            missionPointActive = false;
                            missionPhase++;
                            dialogCounter++;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            onConversation = true;
                            return;
                        }
                    }
                    break;

                    case 37: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 38: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 3: //MISSION3
            {
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            civilPos[0][0] = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 18:
                    case 21:
                    case 29:
                    case 32: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 11:
                    case 19:
                    case 22:
                    case 30:
                    case 33: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 12:
                    case 20:
                    case 23:
                    case 31:
                    case 34: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 13:
                    case 16:
                    case 24:
                    case 27:
                    case 35: {
                        startFadeScreen();
                        chronoActive = false;
                        missionPointActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 14:
                    case 25: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;
                            updateDialogText();
                            missionPointActive = true;
                            if (missionPhase == 14) {
                                timer = 410000;
                                civilPos[0][0] = FFloat.addPrecision(78 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(77 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_6_8;
                                carPlayerLastCrossing = 2;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;
                            } else if (missionPhase == 25) {
                                timer = 190000;
                                civilPos[0][0] = civilPos[0][1] = auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(78 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;

                                Sound.playSound(Sound.CHASE_GAME);

                                initPoliceCars();
                            }

                            Sound.playSound(Sound.SMS_FX);

                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 15:
                    case 26: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 17:
                    case 28: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            dialogCounter++;
                            if (missionPhase == 17) {
                                frameCivil[0] = 19;
                                auxCarPlayerPos[0] = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(78 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(9 * ResourcesManager.TILEWIDTH);
                                framePlayer = 7;
                                carPlayerAngle = CIRCLE_6_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                playerState = PLAYER_WALKING;
                            } else if (missionPhase == 28) {
                                frameCivil[0] = 19;
                                auxCarPlayerPos[0] = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(100 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(79 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(99 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(79 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(101 * ResourcesManager.TILEWIDTH);
                                framePlayer = 7;
                                carPlayerAngle = CIRCLE_4_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                playerState = PLAYER_WALKING;

                                clearPoliceCars();
                                Sound.pauseSound(true);
                            }
                            missionPhase++;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    case 36: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 37: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 4: //MISSION4
            {
                switch (missionPhase) {
                    case 0:
                    case 5: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            TRCanvas.menuState = TRCanvas.PLAY_PHONE;

                            Sound.playSound(Sound.SMS_FX);

                            if (missionPhase == 0)
                                dialogCounter = 0;
                            else
                                ++dialogCounter;

                            ++missionPhase;
                            updateDialogText();
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 6: {
                        if (TRCanvas.menuState == TRCanvas.PLAY) {
                            startFadeScreen();
                            missionPhase++;
                            dialogCounter++;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 2:
                    case 7:
                    case 30: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;
                            updateDialogText();
                            missionPointActive = true;
                            if (missionPhase == 2) {
                                timer = 40000;
                                posXmission = FFloat.addPrecision(67 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(32 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 7) {
                                timer = 50000;
                                posXmission = FFloat.addPrecision(54 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(53 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 22;
                            } else if (missionPhase == 30) {
                                timer = 190000;
                                auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(28 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 7;
                                posXmission = FFloat.addPrecision(9 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(25 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(62 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(1 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerLastCrossing = 28;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;

                                initPoliceCars();

                                Sound.playSound(Sound.CHASE_GAME);
                            }

                            Sound.playSound(Sound.SMS_FX);

                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 3:
                    case 8:
                    case 31: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 4:
                    case 9:
                    case 29:
                    case 32:
                    case 43: {
                        startFadeScreen();
                        chronoActive = false;
                        missionPointActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 10:
                    case 33: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            dialogCounter++;

                            if (missionPhase == 10) {
                                XPlayerPos = FFloat.addPrecision(54 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                                framePlayer = 10;
                            } else if (missionPhase == 33) {
                                auxCarPlayerPos[0] = FFloat.addPrecision(9 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(27 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(27 * ResourcesManager.TILEWIDTH);
                                framePlayer = 19;
                                playerState = PLAYER_WALKING;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                clearPoliceCars();
                                Sound.pauseSound(true);
                            }
                            missionPhase++;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    case 11:
                    case 14:
                    case 17:
                    case 20:
                    case 23:
                    case 26:
                    case 34:
                    case 37:
                    case 40: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 12:
                    case 15:
                    case 18:
                    case 21:
                    case 24:
                    case 27:
                    case 35:
                    case 38:
                    case 41: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 13:
                    case 16:
                    case 19:
                    case 22:
                    case 25:
                    case 28:
                    case 36:
                    case 39:
                    case 42: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 44: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 45: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 5: //MISSION5
            {
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            civilPos[0][0] = FFloat.addPrecision(6 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(29 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            framePlayer = 1;
                            onConversation = true;
                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 26:
                    case 29: {
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 27:
                    case 30: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 28:
                    case 31: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 10:
                    case 13:
                    case 18:
                    case 24:
                    case 32: {
                        startFadeScreen();
                        chronoActive = false;
                        missionPointActive = false;
                        ++missionPhase;
                        return;
                    }

                    case 11:
                    case 19: {
                        if (isTriggerChange()) {
                            freeStructures();
                            ResourcesManager.deleteGraphics();
                            if (missionPhase == 11) {
                                init((byte) 5);
                                // init() resets the phase, so restore it
                                missionPhase = 11;
                                XPlayerPos = FFloat.addPrecision(54 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(38 * ResourcesManager.TILEWIDTH);
                                framePlayer = 7;

                                posXmission = FFloat.addPrecision(29 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                                timer = 100000;

                                Sound.playSound(Sound.SMS_FX);
                            } else if (missionPhase == 19) {
                                init((byte) 4);
                                missionPhase = 19;
                                XPlayerPos = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                framePlayer = 19;
                                auxCarPlayerPos[0] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                            }
                            unreadMessage = true;
                            updateDialogText();
                            missionPointActive = true;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 12:
                    case 17:
                    case 23: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 14:
                    case 20: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            TRCanvas.menuState = TRCanvas.PLAY_PHONE;

                            Sound.playSound(Sound.SMS_FX);

                            ++dialogCounter;
                            ++missionPhase;
                            updateDialogText();
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            return;
                        }
                    }
                    break;

                    case 15:
                    case 21: {
                        if (TRCanvas.menuState == TRCanvas.PLAY) {
                            startFadeScreen();
                            missionPhase++;
                            dialogCounter++;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 16:
                    case 22: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;

                            updateDialogText();
                            missionPointActive = true;
                            if (missionPhase == 16) {
                                timer = 100000;
                                posXmission = FFloat.addPrecision(53 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(38 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 22) {
                                timer = 130000;
                                posXmission = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(12 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(62 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                carPlayerLastCrossing = 96;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;

                                initPoliceCars();
                                Sound.playSound(Sound.CHASE_GAME);
                            }

                            Sound.playSound(Sound.SMS_FX);

                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    case 25: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++dialogCounter;

                            if (missionPhase == 25) {
                                auxCarPlayerPos[0] = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(12 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 7;
                                XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(13 * ResourcesManager.TILEWIDTH);
                                framePlayer = 19;
                                playerState = PLAYER_WALKING;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                clearPoliceCars();
                                Sound.pauseSound(true);
                            }

                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    case 33: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 34: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 6: //MISSION6
            {
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);

                            civilPos[0][0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(14 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 7;
                            frameCivilStep[0] = 0;
                            framePlayer = 19;

                            onConversation = true;
                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 13:
                    case 16:
                    case 19:
                    case 27:
                    case 30:
                    case 33:
                    case 36:
                    case 39:
                    case 42:
                    case 45: {
                        if (missionPhase == 39)
                            frameCivil[0] = 24;
                        else if (frameCivil[0] == 24)
                            frameCivil[0] = 1;
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 11:
                    case 14:
                    case 17:
                    case 20:
                    case 28:
                    case 31:
                    case 34:
                    case 37:
                    case 40:
                    case 43:
                    case 46: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 12:
                    case 15:
                    case 18:
                    case 21:
                    case 29:
                    case 32:
                    case 35:
                    case 38:
                    case 41:
                    case 44:
                    case 47: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 22:
                    case 25:
                    case 48:
                    case 51:
                    case 54:
                    case 57: {
                        startFadeScreen();
                        chronoActive = false;

                        ++missionPhase;
                        return;
                    }

                    case 23:
                    case 49:
                    case 52: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;
                            Sound.playSound(Sound.SMS_FX);
                            updateDialogText();
                            missionPointActive = true;

                            if (missionPhase == 23) {
                                timer = 70000;
                                civilPos[0][0] = civilPos[0][1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(18 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 49) {
                                timer = 250000;
                                civilPos[0][0] = FFloat.addPrecision(28 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(117 * ResourcesManager.TILEWIDTH);
                                posXmission = FFloat.addPrecision(19 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(113 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(13 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerLastCrossing = 6;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;
                            } else if (missionPhase == 52) {
                                timer = 30000;
                                auxCarPlayerPos[0] = FFloat.addPrecision(19 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(113 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(22 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(114 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = 0;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                playerState = PLAYER_WALKING;
                                civilEscape = true;
                            }

                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 24:
                    case 50:
                    case 53: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 26: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++dialogCounter;
                            if (missionPhase == 26) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(49 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(18 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 1;
                                XPlayerPos = FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(18 * ResourcesManager.TILEWIDTH);
                                framePlayer = 13;
                            }

                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    case 55: {
                        if (isTriggerChange()) {
                            missionPointActive = false;
                            TRCanvas.menuState = TRCanvas.PLAY_PHONE;
                            Sound.playSound(Sound.SMS_FX);
                            ++missionPhase;
                            dialogCounter++;
                            updateDialogText();
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                            return;
                        }
                    }
                    break;

                    case 56: {
                        if (TRCanvas.menuState == TRCanvas.PLAY) {
                            startFadeScreen();
                            missionPhase++;
                            dialogCounter++;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 58: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 59: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 7: //MISSION7
            {
                switch (missionPhase) {
                    case 0: {
                        if (isTriggerChange()) {
                            auxCarPlayerPos[0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                            auxCarPlayerPos[1] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                            carPlayerAngle = CIRCLE_6_8;
                            civilPos[0][0] = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                            civilPos[0][1] = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                            frameCivil[0] = 13;
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            dialogCounter = 0;
                            return;
                        }
                    }
                    break;

                    case 1:
                    case 4:
                    case 7:
                    case 15:
                    case 18:
                    case 21:
                    case 29:
                    case 32:
                    case 35:
                    case 38:
                    case 46:
                    case 49:
                    case 52:
                    case 60:
                    case 63:
                    case 66: {
                        if (missionPhase == 18 || missionPhase == 49)
                            frameCivil[0] = 24;
                        else if (frameCivil[0] == 24)
                            frameCivil[0] = 1;
                        showDialog(ResourcesManager.loadFace(ResourcesManager.diagPhoto[dialogCounter]),
                                ResourcesManager.textSource[dialogCounter]);
                        ++missionPhase;
                        return;
                    }

                    case 2:
                    case 5:
                    case 8:
                    case 16:
                    case 19:
                    case 22:
                    case 30:
                    case 33:
                    case 36:
                    case 39:
                    case 47:
                    case 50:
                    case 53:
                    case 61:
                    case 64:
                    case 67: {
                        // Nothing to do in this phase.
                        return;
                    }

                    case 3:
                    case 6:
                    case 9:
                    case 17:
                    case 20:
                    case 23:
                    case 31:
                    case 34:
                    case 37:
                    case 40:
                    case 48:
                    case 51:
                    case 54:
                    case 62:
                    case 65:
                    case 68: {
                        ++missionPhase;
                        ResourcesManager.deleteFace(ResourcesManager.diagPhoto[dialogCounter]);
                        dialogCounter++;
                        return;
                    }

                    case 10:
                    case 13:
                    case 24:
                    case 27:
                    case 41:
                    case 44:
                    case 55:
                    case 58:
                    case 69: {
                        startFadeScreen();
                        chronoActive = false;

                        ++missionPhase;
                        return;
                    }

                    case 11:
                    case 25:
                    case 42:
                    case 56: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            unreadMessage = true;
                            Sound.playSound(Sound.SMS_FX);
                            updateDialogText();
                            missionPointActive = true;

                            if (missionPhase == 11) {
                                timer = 310000;
                                civilPos[0][0] = civilPos[0][1] = auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                carPlayerLastCrossing = 2;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;
                                posXmission = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(10 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 25) {
                                timer = 310000;
                                auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 1;
                                XPlayerPos = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(10 * ResourcesManager.TILEWIDTH);
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;
                                posXmission = FFloat.addPrecision(67 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 42) {
                                timer = 310000;
                                auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(80 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 1;
                                XPlayerPos = FFloat.addPrecision(67 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;
                                posXmission = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                            } else if (missionPhase == 56) {
                                timer = 310000;
                                auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                civilPos[0][0] = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 13;
                                XPlayerPos = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                carPlayerLife = 5000;
                                playerState = PLAYER_DRIVING;
                                posXmission = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                posYmission = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                            }

                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            ++missionPhase;
                            return;
                        }
                    }
                    break;

                    //If we're not on a cutscene (so we are free to move),
                    //ensure that the chronometer that marks the elapsed time
                    //during the mission is started..
                    case 12:
                    case 26:
                    case 43:
                    case 57: {
                        if (continueExecution() && !chronoActive) {
                            chronoActive = true;
                            lastTimeRead = System.currentTimeMillis();
                            return;
                        }
                    }
                    break;

                    case 14:
                    case 28:
                    case 45:
                    case 59: {
                        if (isTriggerChange()) {
                            frameCivilStep[0] = 0;
                            onConversation = true;
                            ++dialogCounter;

                            if (missionPhase == 14) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[0] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(10 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = 0;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                civilPos[0][0] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                civilPos[0][1] = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                frameCivil[0] = 1;
                                XPlayerPos = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(5 * ResourcesManager.TILEWIDTH);
                                framePlayer = 13;
                                playerState = PLAYER_WALKING;
                            } else if (missionPhase == 28) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[0] = FFloat.addPrecision(67 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                XPlayerPos = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(39 * ResourcesManager.TILEWIDTH);
                                framePlayer = 13;
                                playerState = PLAYER_WALKING;
                            } else if (missionPhase == 45) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[0] = FFloat.addPrecision(76 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                XPlayerPos = FFloat.addPrecision(81 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(74 * ResourcesManager.TILEWIDTH);
                                framePlayer = 13;
                                playerState = PLAYER_WALKING;
                            } else if (missionPhase == 59) {
                                posXmission = posYmission = -FFloat.addPrecision(50 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[0] = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
                                auxCarPlayerPos[1] = FFloat.addPrecision(63 * ResourcesManager.TILEWIDTH);
                                carPlayerAngle = CIRCLE_2_8;
                                carPlayerAccel = 0;
                                carPlayerSpeed = 0;
                                XPlayerPos = FFloat.addPrecision(2 * ResourcesManager.TILEWIDTH);
                                YPlayerPos = FFloat.addPrecision(65 * ResourcesManager.TILEWIDTH);
                                framePlayer = 1;
                                playerState = PLAYER_WALKING;
                            }

                            ++missionPhase;
                            fireKeyWasDown = true;
                            downKeyWasDown = true;
                            return;
                        }
                    }
                    break;

                    case 70: {
                        if (freeMode) {
                            if (points > TRCanvas.progressInfo[currentMission - 1])
                                TRCanvas.progressInfo[currentMission - 1] = points;
                        } else if (nextMission <= 9)
                            TRCanvas.progressInfo[nextMission - 1] = points;

                        ++missionPhase;
                        return;
                    }

                    case 71: {
                        if (isTriggerChange()) {
                            onConversation = false;
                            missionPhase = -1;
                        }
                    }
                    break;
                }
            }
            return;

            case 8:
            {
                updateMissionScriptA();
            }
            return;

            case 9:
            {
                updateMissionScriptB();
            }
            return;
        }
    }

	
/**finds near links, returns -1 if car is not near any links*/			
	private static int findNearCrossing(int num,boolean isPolice)
	{
		int lastCross=-1;
		int distance=1*ResourcesManager.TILEWIDTH+ResourcesManager.TILEWIDTH_2;
		
		if (isPolice)
		{
			int carX = FFloat.quitPrecision(policeCarPos[num][0]);
			int carY = FFloat.quitPrecision(policeCarPos[num][1]);

			for(int i=1;i<CrossingsLinks[policeLastCrossing[num]].length &&lastCross==-1;i++)
			{
				int crossX = (CrossingsLinks[CrossingsLinks[policeLastCrossing[num]][i]][0]>> basePosition)*ResourcesManager.TILEWIDTH;
				int crossY = (CrossingsLinks[CrossingsLinks[policeLastCrossing[num]][i]][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH;
				if (carX-crossX>=-distance && carX-crossX<=distance && carY-crossY>=-distance && carY-crossY<=distance)
					lastCross = CrossingsLinks[policeLastCrossing[num]][i];
			}
			//if we dont have next crossing yet then maybe we are already at 1st
			if (lastCross==-1 && policeNextCrossing[num]==policeLastCrossing[num])
			{
				int crossX = (CrossingsLinks[policeNextCrossing[num]][0]>> basePosition)*ResourcesManager.TILEWIDTH;
				int crossY = (CrossingsLinks[policeNextCrossing[num]][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH;
				if (carX-crossX>=-distance && carX-crossX<=distance && carY-crossY>=-distance && carY-crossY<=distance)
					lastCross = policeNextCrossing[num];
			}
		}
		else
		{
			int crossX = (CrossingsLinks[trafficNextCrossing[num]][0]>> basePosition)*ResourcesManager.TILEWIDTH;
			int crossY = (CrossingsLinks[trafficNextCrossing[num]][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH;

			int carX = FFloat.quitPrecision(trafficCarPos[num][0]);
			int carY = FFloat.quitPrecision(trafficCarPos[num][1]);
			if (carX-crossX>=-distance && carX-crossX<=distance && carY-crossY>=-distance && carY-crossY<=distance)
				lastCross = trafficNextCrossing[num];		
		}
		return lastCross;
	}
    

    public static void updateGame() {      
        if (Game.continueExecution()) {

            //**************************************************************
            // Control in mainMap (menu state 7)
            //**************************************************************

            // If not on a conversation
            if (!Game.onConversation) {
                if (Game.pressSoftL || tPressSoftL || Game.pressBack) {
                    Sound.pauseSound(true);

                    Game.pressBack = false;
                    tPressSoftL = false;
                    Game.pressSoftL = false;

                    TRCanvas.changeMenu(TRCanvas.PLAY_PAUSE, 1);
                    ResourcesManager.loadTextSource(0);
                    
                } else if (Game.pressSoftR || tPressSoftR) {
                    TRCanvas.menuState = TRCanvas.PLAY_PHONE;                 
                    Sound.setVolume(Sound.getVolume() >> 1);

                    Game.unreadMessage = false;
                    
                    Game.updateDialogText();
                }
            }

            // If the game is over
            if ((playerState == PLAYER_DRIVING) && (carPlayerLife <= 0) && (TRCanvas.menuState == TRCanvas.PLAY)) {
                
            	playerState = PLAYER_DRIVING_DEAD;
            }

            // Update circle width
            if (TRCanvas.menuState == TRCanvas.PLAY) { 

            	if (civilEscape) {

            		// Follow the escaping civilian
            		posXmission = civilPos[0][0];
	               	posYmission = civilPos[0][1];	

					final int centralRadius = FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1;
					final int oscillation = FFloat.sineF((int)(System.currentTimeMillis() % 1000L), 1000, 1, centralRadius >> 2, centralRadius);
					final int radius = oscillation + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1);

            		final int increment = Game.CIRCLE_1_16 >> 1;
            		int actualIncrement = 0;

            		actualIncrement = (int)(System.currentTimeMillis() % 1000L) * Game.CIRCLE_N_DEGREES / 1000;

		            for (int i=0; i < 4; i++) {

			            // Update the 'circles' display
			            humanTarget[i][0][0] = Game.posXmission + FFloat.cos(actualIncrement, radius);
			            humanTarget[i][0][1] = Game.posYmission + FFloat.sin(actualIncrement, radius);

			            humanTarget[i][1][0] = Game.posXmission + FFloat.cos((actualIncrement + increment) % Game.CIRCLE_N_DEGREES, oscillation);
			            humanTarget[i][1][1] = Game.posYmission + FFloat.sin((actualIncrement + increment) % Game.CIRCLE_N_DEGREES, oscillation);

			            humanTarget[i][2][0] = Game.posXmission + FFloat.cos((actualIncrement + Game.CIRCLE_1_16) % Game.CIRCLE_N_DEGREES, radius);
			            humanTarget[i][2][1] = Game.posYmission + FFloat.sin((actualIncrement + Game.CIRCLE_1_16) % Game.CIRCLE_N_DEGREES, radius);

			            actualIncrement = (actualIncrement + Game.CIRCLE_2_8) % Game.CIRCLE_N_DEGREES;
		            }
				} else {         
					final int base = FFloat.addPrecision(1 * ResourcesManager.TILEWIDTH);
				    circleMissionWidth = FFloat.sineF((int)(System.currentTimeMillis() % 1000L), 1000, 1, base >> 2, base) << 1;		            	
            	}           
            }

                        
            if (TRCanvas.menuState == TRCanvas.PLAY && playerState == PLAYER_WALKING) {

                int dx, dy;
                if ((pressLeft && (!pressRight)) || tPressLeft) {
                    dx = -1;
                } else if (pressRight || tPressRight) {
                    dx = 1;
                } else {
                    dx = 0;
                }

                if ((pressUp && (!pressDown)) || tPressUp) {
                    dy = -1;
                } else if (pressDown || tPressDown) {
                    dy = 1;
                } else {
                    dy = 0;
                }
                
                
                if ((dx != 0) || (dy != 0)) {
                    int l = (int)(System.currentTimeMillis() - playerLastTime) * 
							FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH) / 1000;
                    if (l > Game.MAXIMUM_DISPLACEMENT_EVER) {
                        l = Game.MAXIMUM_DISPLACEMENT_EVER;
                    }
                    final int distance = l + (FFloat.addPrecision(ResourcesManager.player.getWidth()) >> 2);

		    		final int angle = FFloat.atan2(0, 0, dx, dy, (byte)1);
		    		final int displaceX = FFloat.cos(angle, distance);
		    		final int displaceY = FFloat.sin(angle, distance);
		    		final int movX = FFloat.cos(angle, l);
		    		final int movY = FFloat.sin(angle, l);
		    		
                    // Walking in the map
                    final int distPos = (FFloat.quitPrecision(Game.YPlayerPos + displaceY) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * Game.N_TILES_WIDTH 
                    		+ (FFloat.quitPrecision(Game.XPlayerPos + displaceX) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                    
                    if (distPos != (FFloat.quitPrecision(Game.YPlayerPos) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * Game.N_TILES_WIDTH 
                    		+ ((FFloat.quitPrecision(Game.XPlayerPos) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)) {
                        
                        // Obstacle blocks
                        if (movY != 0 && movX != 0) {                            
                            if (isTileBlocked(distPos)) {

                                // Up and Down
                                if (isTileBlocked(distPos - dx)) {	
                                	tPressUp = false;
                                    pressUp = false;
                                    tPressDown = false;
                                    pressDown = false;
                                }

                                // Left and right
                                if (isTileBlocked(distPos - (dy * Game.N_TILES_WIDTH))) {
                                    tPressLeft = false;
                                    pressLeft = false;
                                    tPressRight = false;
                                    pressRight = false;
                                }

                                // Both
                                if ((pressDown != pressUp && pressRight != pressLeft) || (tPressDown != tPressUp && tPressRight != tPressLeft)) {
                                    tPressUp = false;
                                    pressUp = false;
                                    tPressDown = false;
                                    pressDown = false;
                                    tPressLeft = false;
                                    pressLeft = false;
                                    tPressRight = false;
                                    pressRight = false;
                                }
                            } else {
                                // l/r and only one button pressed
                                if (isTileBlocked(distPos - dx)) {
                                    if (movY > 0) {
                                    	tPressDown = false;
                                        pressDown = false;
                                    } else {
                                    	tPressUp = false;
                                        pressUp = false;
                                    }
                                }
                            }
                        }

                        // up/down and only one button pressed
                        if (isTileBlocked(distPos - (dy * Game.N_TILES_WIDTH))) {
                            if (movX > 0) {
                                tPressRight = false;
                                pressRight = false;
                            } else {
                                tPressLeft = false;
                                pressLeft = false;
                            }
                        } else {
                            if (isTileBlocked(distPos)) {
                                if (movY != 0) {
                                    if (movY > 0) {
                                    	tPressDown = false;
                                        pressDown = false;
                                    } else {
                                    	tPressUp = false;
                                        pressUp = false;
                                    }
                                } else if (movX != 0) {
                                    if (movX > 0) {
                                        tPressRight = false;
                                        pressRight = false;
                                    } else {
                                        tPressLeft = false;
                                        pressLeft = false;
                                    }
                                }
                            }
                        }
                    }

                    final int oldX = XPlayerPos;
                    final int oldY = YPlayerPos;
                    if (pressLeft || pressRight || tPressLeft || tPressRight) {
                        XPlayerPos += movX;
                    }

                    if (pressUp || pressDown || tPressUp || tPressDown) {
                        YPlayerPos += movY;
                    }
					                    
                    // When crossing the car, roll back to the previous state 
					if ((Game.XPlayerPos - Game.auxCarPlayerPos[0]) > -FFloat.addPrecision((ResourcesManager.carPlayer.getWidth() >> 1) + (ResourcesManager.player.getWidth() >> 1))					
						&& (Game.XPlayerPos - Game.auxCarPlayerPos[0]) < FFloat.addPrecision((ResourcesManager.carPlayer.getWidth() >> 1) + (ResourcesManager.player.getWidth() >> 1))
						&& (Game.YPlayerPos - Game.auxCarPlayerPos[1])  > -FFloat.addPrecision((ResourcesManager.carPlayer.getHeight() >> 1) + (ResourcesManager.player.getHeight() >> 1))
						&& (Game.YPlayerPos - Game.auxCarPlayerPos[1])  < FFloat.addPrecision((ResourcesManager.carPlayer.getHeight() >> 1) + (ResourcesManager.player.getHeight() >> 1))
					) {
						Game.XPlayerPos = oldX;
						Game.YPlayerPos = oldY;
					}
					
                    // Adjust animation
                    if (dx == 1 && dy == 0) {
                        framePlayer = 1;//RIGHT
                    } else if (dx == 1 && dy == 1) {
                        framePlayer = 22;//RIGHT-DOWN
                    } else if (dx == 0 && dy == 1) {
                        framePlayer = 19;//DOWN
                    } else if (dx == -1 && dy == 1) {
                        framePlayer = 16;//LEFT-DOWN
                    } else if (dx == -1 && dy == 0) {
                        framePlayer = 13;//LEFT
                    } else if (dx == -1 && dy == -1) {
                        framePlayer = 10;//LEFT-UP
                    } else if (dx == 0 && dy == -1) {
                        framePlayer = 7;//UP
                    } else if (dx == 1 && dy == -1) {
                        framePlayer = 4;//RIGHT-UP
                    }               
                }

				boolean collision = false;
                if (!Game.onConversation) {
                    // Collision detection player-trafficCars on foot
					final int distX = FFloat.addPrecision((ResourcesManager.trafficCar.getWidth() >> 1) + (ResourcesManager.player.getWidth() >> 2));

					for (int i = 0; i < Game.N_TRAFFIC_CARS && !collision; i++) {
	                    if (Game.trafficCarActive[i] && XPlayerPos - Game.trafficCarPos[i][0] > - distX && XPlayerPos - Game.trafficCarPos[i][0] < distX
								&& YPlayerPos - Game.trafficCarPos[i][1] > - distX && YPlayerPos - Game.trafficCarPos[i][1] < distX) {
							collision = true;
	                    }
					}
				}

                // If collision, the player has been run over
                if (collision) {
	                playerState = PLAYER_WALKING_DEAD;
                }
                
                // Limit world size
                if (XPlayerPos < 0) {
                    XPlayerPos = 0;
                } else if (XPlayerPos > FFloat.addPrecision(Game.N_TILES_WIDTH * ResourcesManager.TILEWIDTH)) {
                    XPlayerPos = FFloat.addPrecision(Game.N_TILES_WIDTH * ResourcesManager.TILEWIDTH);
                }

                if (YPlayerPos < 0) {
                    YPlayerPos = 0;
                } else if (YPlayerPos > FFloat.addPrecision(Game.N_TILES_HEIGHT * ResourcesManager.TILEWIDTH)) {
                    YPlayerPos = FFloat.addPrecision(Game.N_TILES_HEIGHT * ResourcesManager.TILEWIDTH);
                }
            }


            // Now do the same but for the driver's viewpoint, he's already in the car
            if (TRCanvas.menuState == TRCanvas.PLAY && playerState == PLAYER_DRIVING) {

            	final long time = System.currentTimeMillis() - playerLastTime;
            	Game.holdTime += time;
            	
                // FORWARD PRESSED  ?
                if (pressBrake || tPressBrake) {
                    Game.carPlayerAccel = Game.computeCarAcceleration(Game.holdTime, (byte) -1);					
                } else if (pressGas || tPressGas) {
                    Game.carPlayerAccel = Game.computeCarAcceleration(Game.holdTime, (byte) 1);
                } else {
                    Game.holdTime = 0;
                    Game.carPlayerAccel = 0;
                }
                
                // Change speed
                Game.carPlayerSpeed += FFloat.mul(Game.carPlayerAccel, FFloat.addPrecision((int)time)) / 1000; 

                // Limit speed in any direction
                final int maxSpeed = FFloat.addPrecision(8) * ResourcesManager.TILEWIDTH;
                final int minSpeed = FFloat.addPrecision(-3) * ResourcesManager.TILEWIDTH;

                int speedSign = 0;

				Game.carPlayerSpeed = Game.carPlayerSpeed > maxSpeed ? maxSpeed : Game.carPlayerSpeed < minSpeed ? minSpeed : Game.carPlayerSpeed;
				speedSign = Game.carPlayerSpeed < 0 ? -1 : 1;

                // Rotate car
           		if (pressRight || tPressRight) {
               		Game.noActionTime = 0;
                    Game.carPlayerAngle += FFloat.mul(speedSign * Game.computeCarRotation(), FFloat.addPrecision((int)time)) / 1000;
               	} else if (pressLeft || tPressLeft) {
               		Game.noActionTime = 0;
                    Game.carPlayerAngle -= FFloat.mul(speedSign * Game.computeCarRotation(), FFloat.addPrecision((int)time)) / 1000;
                } else if ((Game.noActionTime += time) > 300) {
					if (Game.carPlayerAngle > Game.CIRCLE_7_8) {
                        
                        if (Game.carPlayerAngle > Game.CIRCLE_N_DEGREES - Game.CIRCLE_1_32) {
                        	Game.carPlayerAngle = 0;
                        }
                    } else if (Game.carPlayerAngle > Game.CIRCLE_5_8) {

                    	if (Game.carPlayerAngle < Game.CIRCLE_6_8 + Game.CIRCLE_1_32 && Game.carPlayerAngle > Game.CIRCLE_6_8 - Game.CIRCLE_1_32) {
                            Game.carPlayerAngle = Game.CIRCLE_6_8;
                        }
                    } else if (Game.carPlayerAngle > Game.CIRCLE_3_8) {

                    	if (Game.carPlayerAngle < Game.CIRCLE_4_8 + Game.CIRCLE_1_32 && Game.carPlayerAngle > Game.CIRCLE_4_8 - Game.CIRCLE_1_32) {
                            Game.carPlayerAngle = Game.CIRCLE_4_8;
                        }
                    } else if (Game.carPlayerAngle > Game.CIRCLE_1_8) {

                    	if (Game.carPlayerAngle < Game.CIRCLE_2_8 + Game.CIRCLE_1_32 && Game.carPlayerAngle > Game.CIRCLE_2_8 - Game.CIRCLE_1_32) {
                            Game.carPlayerAngle = Game.CIRCLE_2_8;
                        }
                    } else {
	                    if (Game.carPlayerAngle < Game.CIRCLE_1_32) {
    	                	Game.carPlayerAngle = 0;
                    	}
                    }
             	}

				// Keep in [0..CIRCLE_N_DEGREES] range
                Game.carPlayerAngle %= Game.CIRCLE_N_DEGREES;
                if (Game.carPlayerAngle < 0) {
                    Game.carPlayerAngle += Game.CIRCLE_N_DEGREES;
                }

                // Perform moving
				final int t = FFloat.addPrecision((int)time);
				final int t2 = FFloat.mul(t, t) / 2000000;
				int dist = FFloat.sum(FFloat.mul(Game.carPlayerSpeed, t) / 1000 , FFloat.mul(Game.carPlayerAccel, t2));
                
                if (dist > Game.MAXIMUM_DISPLACEMENT_EVER) {
                    dist = Game.MAXIMUM_DISPLACEMENT_EVER;
                }
                
                final int angle = Game.carPlayerAngle; 
                final int movX = FFloat.cos(angle, dist);
                final int movY = FFloat.sin(angle, dist);                

                // Parse tile coordinates
				final int error = ResourcesManager.TILEWIDTH_2;

				if (!Game.isTileOpenForCivils((FFloat.quitPrecision(Game.YPlayerPos + movY) + error) / ResourcesManager.TILEWIDTH * Game.N_TILES_WIDTH + ((FFloat.quitPrecision(Game.XPlayerPos + movX) + error) / ResourcesManager.TILEWIDTH))) {
					Game.XPlayerPos += movX;
					Game.YPlayerPos += movY;
				} else if (!Game.isTileOpenForCivils((FFloat.quitPrecision(Game.YPlayerPos) + error) / ResourcesManager.TILEWIDTH * Game.N_TILES_WIDTH + ((FFloat.quitPrecision(Game.XPlayerPos + movX) + error) / ResourcesManager.TILEWIDTH))) {
					Game.XPlayerPos += movX;
					// curve X position
					final int tileValue = (FFloat.quitPrecision(Game.YPlayerPos + movY) + error) / ResourcesManager.TILEWIDTH;
					if (movY > 0) {
						Game.YPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH - (error + 1));
					} else {
						Game.YPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH + (error + 1));
					}
				} else if (!Game.isTileOpenForCivils((FFloat.quitPrecision(Game.YPlayerPos + movY) + error) / ResourcesManager.TILEWIDTH * Game.N_TILES_WIDTH + ((FFloat.quitPrecision(Game.XPlayerPos) + error) / ResourcesManager.TILEWIDTH))) {
					Game.YPlayerPos += movY;
					// curve Y position
					final int tileValue = (FFloat.quitPrecision(Game.XPlayerPos + movX) + error) / ResourcesManager.TILEWIDTH;
					if (movX > 0) {
						Game.XPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH - (error + 1));
					} else {
						Game.XPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH + (error + 1));
					}
				}

				// Check for hard collisions of the car's front end against solid tiles
				int a = Game.carPlayerAngle;
				int length = 0;					
				length = FFloat.addPrecision(ResourcesManager.carPlayerDiag.getWidth());

				if ((length >> 1) > Game.MAXIMUM_DISPLACEMENT_EVER) {
					length = Game.MAXIMUM_DISPLACEMENT_EVER;
				} else {
					length >>= 1;				
				}

				int px = Game.XPlayerPos + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1) + FFloat.cos(a, length) * (Game.carPlayerSpeed > 0 ? 1 : -1);
				int py = Game.YPlayerPos + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1) + FFloat.sin(a, length) * (Game.carPlayerSpeed > 0 ? 1 : -1);
				int pos = (FFloat.quitPrecision(py) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(px) / ResourcesManager.TILEWIDTH);
				int frameTime = FFloat.addPrecision((int)(System.currentTimeMillis() - lastTimeRead));
				int damageFactor = 4;

				if (isTileOpenForCivils(pos)) {

					// Block going through the borders or at least try to do
					final int factor = Game.carPlayerSpeed > 0 ? 1 : -1;
					// signX is -1 when the heading has a negative cosine (between a quarter and
					// three quarters of a turn). signY is +1 when the sine is positive (first half
					// turn). Together they pick the neighbour tiles behind the probe point.
					int signX = a >= Game.CIRCLE_2_8 && a < Game.CIRCLE_6_8 ? -1 : 1;
					int signY = a >= 0 && a < Game.CIRCLE_4_8 ? 1 : -1;
					int s = FFloat.quitPrecision((a % Game.CIRCLE_4_8) >> 2);
					s = s > 4 ? s-4 : 4-s;

					px = FFloat.mul(Game.carPlayerSpeed, frameTime) / 500;

					if (px > Game.MAXIMUM_DISPLACEMENT_EVER) {
						px = Game.MAXIMUM_DISPLACEMENT_EVER;
					}

					// Process damage and new position based on the angle the car is moving from
					if (!isTileOpenForCivils(pos - (factor*signX))) {
						if ((a > Game.CIRCLE_1_8 + Game.CIRCLE_1_32 && a < Game.CIRCLE_3_8 - Game.CIRCLE_1_32)
							|| (a > Game.CIRCLE_5_8 + Game.CIRCLE_1_32 && a < Game.CIRCLE_7_8 - Game.CIRCLE_1_32)
						) {
							Game.carPlayerAngle = Game.CIRCLE_4_8 - Game.carPlayerAngle;
						}

						if (Game.carPlayerAngle < 0) {
							Game.carPlayerAngle += Game.CIRCLE_N_DEGREES;
						}

						Game.XPlayerPos -= px * signX;
						Game.carPlayerAccel -= Game.carPlayerAccel >> 0;
						Game.carPlayerSpeed -= Game.carPlayerSpeed >> (s + 1);
						damageFactor = s;

					} else if (!isTileOpenForCivils(pos - (factor * signY*Game.N_TILES_WIDTH))){
						if ((a > Game.CIRCLE_3_8 + Game.CIRCLE_1_32 && a < Game.CIRCLE_5_8 - Game.CIRCLE_1_32)
								|| a < Game.CIRCLE_1_8 - Game.CIRCLE_1_32
								|| a > Game.CIRCLE_7_8 + Game.CIRCLE_1_32
							) {

							Game.carPlayerAngle = Game.CIRCLE_N_DEGREES - Game.carPlayerAngle;
						}

						Game.YPlayerPos -= px * signY;
						Game.carPlayerAccel -= Game.carPlayerAccel >> 0;
						Game.carPlayerSpeed -= Game.carPlayerSpeed >> (4 - s + 1);
						damageFactor = 4 - s;

					} else {
						Game.XPlayerPos -= px * signX;
						Game.YPlayerPos -= px * signY;
						Game.carPlayerAccel = 0;
						Game.carPlayerSpeed = 0;
					}

					carPlayerLife -= (FFloat.quitPrecision(damageFactor * FFloat.mul((Game.carPlayerSpeed < 0 ? -Game.carPlayerSpeed : Game.carPlayerSpeed) >> 2, Game.MINIMUM_COLLISION_DAMAGE)) >> 4);
                }


				// Collisions against other cars, skipped during conversations
                if (!Game.onConversation && Game.continueExecution()) {

					// Damage with collisions against other cars
					int reachX = FFloat.addPrecision((ResourcesManager.trafficCar.getWidth() >> 1) + (ResourcesManager.carPlayer.getWidth() >> 1));
					int reachY = FFloat.addPrecision((ResourcesManager.trafficCar.getHeight() >> 1) + (ResourcesManager.carPlayer.getHeight() >> 1));
					frameTime = FFloat.addPrecision((int) (System.currentTimeMillis() - Game.lastTimeRead));

					for (int i=0; i < Game.N_TRAFFIC_CARS; i++) {
						if (Game.trafficCarActive[i] && XPlayerPos - Game.trafficCarPos[i][0] > -reachX && XPlayerPos - Game.trafficCarPos[i][0] < reachX
							&& YPlayerPos - Game.trafficCarPos[i][1] > -reachY && YPlayerPos - Game.trafficCarPos[i][1] < reachY
						) {
							// Calculate the angle at which they collide
							a = FFloat.atan2(Game.XPlayerPos, Game.YPlayerPos, Game.trafficCarPos[i][0], Game.trafficCarPos[i][1], (byte)1);
							length = a > Game.carPlayerAngle ? a - Game.carPlayerAngle : Game.carPlayerAngle - a;
							length = length < Game.CIRCLE_N_DEGREES - length ? length : Game.CIRCLE_N_DEGREES - length;
							length = length > Game.CIRCLE_2_8 ? Game.CIRCLE_4_8 - length : length;
							length = FFloat.cos(length, FFloat.mul(Game.carPlayerSpeed < 0 ? (-Game.carPlayerSpeed << 1) : (Game.carPlayerSpeed << 1), frameTime) / 1000);
				
							// Set limits
							if (length > -Game.MINIMUM_COLLISION_DISPLACEMENT && length < Game.MINIMUM_COLLISION_DISPLACEMENT) {
								length = length < 0 ? -Game.MINIMUM_COLLISION_DISPLACEMENT : Game.MINIMUM_COLLISION_DISPLACEMENT;
							} else if (length > Game.MAXIMUM_DISPLACEMENT_EVER || length < -Game.MAXIMUM_DISPLACEMENT_EVER) {
								length = length < 0 ? -Game.MAXIMUM_DISPLACEMENT_EVER : Game.MAXIMUM_DISPLACEMENT_EVER;
							}

							// Translate
							px = FFloat.cos(a, length);
							py = FFloat.sin(a, length);

							// Push the player along the colliding vector
							final int x = Game.XPlayerPos;
							final int y = Game.YPlayerPos;

							// If the push brings the player closer to the other car, reverse it
							length = 0;
							Game.XPlayerPos += px;
							Game.YPlayerPos += py;	

							if (x - Game.trafficCarPos[i][0] < 0) {
								if (Game.XPlayerPos - Game.trafficCarPos[i][0] > x - Game.trafficCarPos[i][0]) {
									length = 1;
								}
							} else if (Game.XPlayerPos - Game.trafficCarPos[i][0] < x - Game.trafficCarPos[i][0]) {
								length = 1;
							}

							if (y - Game.trafficCarPos[i][1] < 0) {
								if (Game.YPlayerPos - Game.trafficCarPos[i][1] > y - Game.trafficCarPos[i][1]) {
									length = 1;
								}
							} else if (Game.YPlayerPos - Game.trafficCarPos[i][1] < y - Game.trafficCarPos[i][1]) {
								length = 1;
							}

							if (length != 0) {
								px = -px;
								py = -py;
							}

							// Collision against solids
							if (!isTileOpenForCivils(((FFloat.quitPrecision(y + py) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(x + px) + error) / ResourcesManager.TILEWIDTH)) {
								Game.XPlayerPos = x + px;
								Game.YPlayerPos = y + py;
							} else if (!isTileOpenForCivils(((FFloat.quitPrecision(y) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(x + px) + error) / ResourcesManager.TILEWIDTH)) {
								Game.XPlayerPos = x + px;
								// curve X position
								final int tileValue = (FFloat.quitPrecision(y + py) + error) / ResourcesManager.TILEWIDTH;
								if (py > 0) {
									Game.YPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH - (error + 1));
								} else {
									Game.YPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH + (error + 1));
								}
							} else if (!isTileOpenForCivils(((FFloat.quitPrecision(y + py) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(x) + error) / ResourcesManager.TILEWIDTH)) {
								Game.YPlayerPos = y + py;
								// curve Y position
								final int tileValue = (FFloat.quitPrecision(x + px) + error) / ResourcesManager.TILEWIDTH;
								if (px > 0) {
									Game.XPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH - (error + 1));
								} else {
									Game.XPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH + (error + 1));
								}
							}

							// Turn the car away from the side where the collision happened.
							// The angle is reduced to sixteen sectors, each one rotating a fixed amount
							length = (a - Game.carPlayerAngle + Game.CIRCLE_1_32) % Game.CIRCLE_N_DEGREES;
							if (length < 0) length += Game.CIRCLE_N_DEGREES;
							// Sixteen sectors of 4 steps each. Adding CIRCLE_1_32 above
							// centres sector 0 on straight ahead, so sectors 0 and 8 (front and
							// rear) cause no turn.
							int sector = FFloat.quitPrecision(length >> 2);
							length = Game.carPlayerSpeed < 0 ? -1 : 1;

		                    
							switch (sector) {
								case 1:
								case 3:
								case 9:
								case 11:
									Game.carPlayerAngle -= CIRCLE_1_32*length;
									break;

								case 2:
								case 10:
									Game.carPlayerAngle -= CIRCLE_1_16*length;
									break;

								case 4:
									Game.carPlayerAngle -= CIRCLE_1_64*length;
									break;

								case 5:
								case 7:
								case 13:
								case 15:
									Game.carPlayerAngle += CIRCLE_1_32*length;
									break;

								case 6:
								case 14:
									Game.carPlayerAngle += CIRCLE_1_16*length;
									break;

								case 12:
									Game.carPlayerAngle += CIRCLE_1_64*length;
									break;
							}
		
							// Reduce acceleration
							Game.carPlayerAccel -= (Game.carPlayerAccel >> 2);

							// Reduce speed and life depending on the angle between both cars
							length = Game.carPlayerAngle > Game.trafficCarAngle[i] ? Game.carPlayerAngle - Game.trafficCarAngle[i] : Game.trafficCarAngle[i] - Game.carPlayerAngle;
							length = length < Game.CIRCLE_N_DEGREES - length ? length : Game.CIRCLE_N_DEGREES - length;
							length /= Game.CIRCLE_1_16;
							length = length < 2 ? 2 : length;
							Game.carPlayerSpeed /= length;
							carPlayerLife = carPlayerLife - (FFloat.quitPrecision(length * FFloat.mul(FFloat.mul(((carPlayerSpeed < 0 ? -carPlayerSpeed : carPlayerSpeed) >> 2) + (Game.trafficCarSpeed[i] >> 2), frameTime) / 1000, Game.MINIMUM_COLLISION_DAMAGE)) >> 1);
						}
					}


					reachX = FFloat.addPrecision((ResourcesManager.policeCar.getWidth() >> 1) + (ResourcesManager.carPlayer.getWidth() >> 1));
					reachY = FFloat.addPrecision((ResourcesManager.policeCar.getHeight() >> 1) + (ResourcesManager.carPlayer.getHeight() >> 1));

					for (int i=0; i < Game.policeCarsActive; i++) {
						if (XPlayerPos - Game.policeCarPos[i][0] > -reachX && XPlayerPos - Game.policeCarPos[i][0] < reachX
							&& YPlayerPos - Game.policeCarPos[i][1] > -reachY && YPlayerPos - Game.policeCarPos[i][1] < reachY
						) {

							// Calculate the angle at which they collide
							a = FFloat.atan2(Game.XPlayerPos, Game.YPlayerPos, Game.policeCarPos[i][0], Game.policeCarPos[i][1], (byte)1);
							length = a > Game.carPlayerAngle ? a - Game.carPlayerAngle : Game.carPlayerAngle - a;
							length = length < Game.CIRCLE_N_DEGREES - length ? length : Game.CIRCLE_N_DEGREES - length;
							length = length > Game.CIRCLE_2_8 ? Game.CIRCLE_4_8 - length : length;
							length = FFloat.cos(length, FFloat.mul(Game.carPlayerSpeed < 0 ? (-Game.carPlayerSpeed << 1) : (Game.carPlayerSpeed << 1), frameTime) / 1000);				
		
							// Set limits
							if (length > -Game.MINIMUM_COLLISION_DISPLACEMENT && length < Game.MINIMUM_COLLISION_DISPLACEMENT) {
								length = length < 0 ? -Game.MINIMUM_COLLISION_DISPLACEMENT : Game.MINIMUM_COLLISION_DISPLACEMENT;
							} else if (length > Game.MAXIMUM_DISPLACEMENT_EVER || length < -Game.MAXIMUM_DISPLACEMENT_EVER) {
								length = length < 0 ? -Game.MAXIMUM_DISPLACEMENT_EVER : Game.MAXIMUM_DISPLACEMENT_EVER;
							}

							// Translate
							px = FFloat.cos(a, length);
							py = FFloat.sin(a, length);

							// Move both entities towards opposite directions of the colliding vector
							final int x = Game.XPlayerPos;
							final int y = Game.YPlayerPos;
							final int m = Game.policeCarPos[i][0];
							final int n = Game.policeCarPos[i][1];

							// If the push brings both cars closer, reverse it
							length = 0;
							Game.XPlayerPos += px;
							Game.YPlayerPos += py;
							Game.policeCarPos[i][0] -= px;
							Game.policeCarPos[i][1] -= py;

							if (x - Game.policeCarPos[i][0] < 0) {
								if (Game.XPlayerPos - Game.policeCarPos[i][0] > x - Game.policeCarPos[i][0]) {
									length = 1;
								}
							} else if (Game.XPlayerPos - Game.policeCarPos[i][0] < x - Game.policeCarPos[i][0]) {
								length = 1;
							}

							if (y - Game.policeCarPos[i][1] < 0) {
								if (Game.YPlayerPos - Game.policeCarPos[i][1] > y - Game.policeCarPos[i][1]) {
									length = 1;
								}
							} else if (Game.YPlayerPos - Game.policeCarPos[i][1] < y - Game.policeCarPos[i][1]) {
								length = 1;
							}

							if (length != 0) {
								px = -px;
								py = -py;
							}

							// Collision against solids
							if (!isTileOpenForCivils(((FFloat.quitPrecision(y + py) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(x + px) + error) / ResourcesManager.TILEWIDTH)) {
								Game.XPlayerPos = x + px;
								Game.YPlayerPos = y + py;
							} else if (!isTileOpenForCivils(((FFloat.quitPrecision(y) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(x + px) + error) / ResourcesManager.TILEWIDTH)) {
								Game.XPlayerPos = x + px;
								// curve X position
								final int tileValue = (FFloat.quitPrecision(y + py) + error) / ResourcesManager.TILEWIDTH;
								if (py > 0) {
									Game.YPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH - (error + 1));
								} else {
									Game.YPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH + (error + 1));
								}
							} else if (!isTileOpenForCivils(((FFloat.quitPrecision(y + py) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(x) + error) / ResourcesManager.TILEWIDTH)) {
								Game.YPlayerPos = y + py;
								// curve Y position
								final int tileValue = (FFloat.quitPrecision(x + px) + error) / ResourcesManager.TILEWIDTH;
								if (px > 0) {
									Game.XPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH - (error + 1));
								} else {
									Game.XPlayerPos = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH + (error + 1));
								}
							}

							if (!isTileOpenForCivils(((FFloat.quitPrecision(n - py) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(m - px) + error) / ResourcesManager.TILEWIDTH)) {
								Game.policeCarPos[i][0] = m - px;
								Game.policeCarPos[i][1] = n - py;
							} else if (!isTileOpenForCivils(((FFloat.quitPrecision(n) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(m - px) + error) / ResourcesManager.TILEWIDTH)) {
								Game.policeCarPos[i][0] = m - px;
								// curve X position
								final int tileValue = (FFloat.quitPrecision(n - py) + error) / ResourcesManager.TILEWIDTH;
								if (py < 0) {
									Game.policeCarPos[i][1] = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH - (error + 1));
								} else {
									Game.policeCarPos[i][1] = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH + (error + 1));
								}
							} else if (!isTileOpenForCivils(((FFloat.quitPrecision(n - py) + error) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(m) + error) / ResourcesManager.TILEWIDTH)) {
								Game.policeCarPos[i][1] = n - py;
								// curve Y position
								final int tileValue = (FFloat.quitPrecision(m - px) + error) / ResourcesManager.TILEWIDTH;
								if (px < 0) {
									Game.policeCarPos[i][0] = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH - (error + 1));
								} else {
									Game.policeCarPos[i][0] = FFloat.addPrecision((tileValue) * ResourcesManager.TILEWIDTH + (error + 1));
								}
							}

							// Turn the car away from the side where the collision happened.
							// The angle is reduced to sixteen sectors, each one rotating a fixed amount
							length = (a - Game.carPlayerAngle + Game.CIRCLE_1_32) % Game.CIRCLE_N_DEGREES;
							if (length < 0) length += Game.CIRCLE_N_DEGREES;
							int sector = FFloat.quitPrecision(length >> 2);
							length = Game.carPlayerSpeed < 0 ? -1 : 1;

		                    
							switch (sector) {
								case 1:
								case 3:
								case 9:
								case 11:
									Game.carPlayerAngle -= CIRCLE_1_32*length;
									break;

								case 2:
								case 10:
									Game.carPlayerAngle -= CIRCLE_1_16*length;
									break;

								case 4:
									Game.carPlayerAngle -= CIRCLE_1_64*length;
									break;

								case 5:
								case 7:
								case 13:
								case 15:
									Game.carPlayerAngle += CIRCLE_1_32*length;
									break;

								case 6:
								case 14:
									Game.carPlayerAngle += CIRCLE_1_16*length;
									break;

								case 12:
									Game.carPlayerAngle += CIRCLE_1_64*length;
									break;
							}
		
							// Do the same but for the opposite vehicle
							length = (a - Game.policeCarAngle[i] - Game.CIRCLE_1_32) % Game.CIRCLE_N_DEGREES;
							if (length < 0) length += Game.CIRCLE_N_DEGREES;
							sector = FFloat.quitPrecision(length >> 2);
							length = Game.policeCarSpeed[i] < 0 ? -1 : 1;

		                    
							switch (sector) {
								case 1:
								case 3:
								case 9:
								case 11:
									Game.policeCarAngle[i] -= CIRCLE_1_32*length;
									break;

								case 2:
								case 10:
									Game.policeCarAngle[i] -= CIRCLE_1_16*length;
									break;

								case 4:
									Game.policeCarAngle[i] -= CIRCLE_1_64*length;
									break;

								case 5:
								case 7:
								case 13:
								case 15:
									Game.policeCarAngle[i] += CIRCLE_1_32*length;
									break;

								case 6:
								case 14:
									Game.policeCarAngle[i] += CIRCLE_1_16*length;
									break;

								case 12:
									Game.policeCarAngle[i] += CIRCLE_1_64*length;
									break;
							}

							// Reduce acceleration and police speed
							Game.carPlayerAccel -= (Game.carPlayerAccel >> 2);
							Game.policeCarSpeed[i] -= (Game.policeCarSpeed[i] >> 2);

							// Reduce speed and life depending on the angle between both cars
							length = Game.carPlayerAngle > Game.policeCarAngle[i] ? Game.carPlayerAngle - Game.policeCarAngle[i] : Game.policeCarAngle[i] - Game.carPlayerAngle;
							length = length < Game.CIRCLE_N_DEGREES - length ? length : Game.CIRCLE_N_DEGREES - length;
							length /= Game.CIRCLE_1_16;

							if (length > 1) {
								Game.carPlayerSpeed /= length;
							}

							carPlayerLife = carPlayerLife - (FFloat.quitPrecision(length * FFloat.mul(FFloat.mul(((carPlayerSpeed < 0 ? -carPlayerSpeed : carPlayerSpeed) >> 2) + (Game.policeCarSpeed[i] >> 2), frameTime) / 1000, Game.MINIMUM_COLLISION_DAMAGE)) >> 1);
						}
					}
                }

				// Update the last crossing passed when the car reaches one of the crossings linked to it
				if (carPlayerLastCrossing >= 0) {
					length = (Game.CrossingsLinks[Game.carPlayerLastCrossing].length - 1);
					int[][] linkArray = new int[length][2];

					final int tileX = FFloat.quitPrecision(Game.XPlayerPos) / ResourcesManager.TILEWIDTH;
					final int tileY = FFloat.quitPrecision(Game.YPlayerPos) / ResourcesManager.TILEWIDTH;
					boolean calculated = false;

					for (int i = 0; i < length && !calculated; i++) {
						final int value = Game.CrossingsLinks[Game.CrossingsLinks[Game.carPlayerLastCrossing][i+1]][0];
						linkArray[i][0] = value >> Game.basePosition;

						if ((tileX - linkArray[i][0]) >= -1 && (tileX - linkArray[i][0]) <= 1) {
							linkArray[i][1] = value & ((1 << Game.basePosition) - 1);
							final int tolerance = linkArray[i][1] == 133 ? 2 : 1;

							if ((tileY - linkArray[i][1]) >= -1 && (tileY - linkArray[i][1]) <= tolerance) {
								Game.carPlayerLastCrossing = Game.CrossingsLinks[Game.carPlayerLastCrossing][i+1];
								calculated = true;
							}
						}
					}
				} else {
					Game.carPlayerLastCrossing = 1;
				}

                if (XPlayerPos < 0) {
                    XPlayerPos = 0;
                } else if (XPlayerPos > FFloat.addPrecision(Game.N_TILES_WIDTH * ResourcesManager.TILEWIDTH)) {
                    XPlayerPos = FFloat.addPrecision(Game.N_TILES_WIDTH * ResourcesManager.TILEWIDTH);
                }

                if (YPlayerPos < 0) {
                    YPlayerPos = 0;
                } else if (YPlayerPos > FFloat.addPrecision(Game.N_TILES_HEIGHT * ResourcesManager.TILEWIDTH)) {
                    YPlayerPos = FFloat.addPrecision(Game.N_TILES_HEIGHT * ResourcesManager.TILEWIDTH);
                }
            }

            
            // Adjust compass frame according to the direction the player must go to
            if (TRCanvas.menuState == TRCanvas.PLAY) {

				final int angle = FFloat.atan2(XPlayerPos, YPlayerPos, posXmission, posYmission, (byte)1);

            	if (angle <= Game.CIRCLE_7_8 + Game.CIRCLE_1_16) {
                	if (angle > Game.CIRCLE_6_8 + Game.CIRCLE_1_16) {
                    	ResourcesManager.compas.setFrame(1);
               		} else if (angle > Game.CIRCLE_5_8 + Game.CIRCLE_1_16) {
				    	ResourcesManager.compas.setFrame(0);
	                } else if (angle > Game.CIRCLE_4_8 + Game.CIRCLE_1_16) {
    	                ResourcesManager.compas.setFrame(7);
					} else if (angle > Game.CIRCLE_3_8 + Game.CIRCLE_1_16) {
        	            ResourcesManager.compas.setFrame(6);
				    } else if (angle > Game.CIRCLE_2_8 + Game.CIRCLE_1_16) {
	                    ResourcesManager.compas.setFrame(5);
                	} else if (angle > Game.CIRCLE_1_8 + Game.CIRCLE_1_16) {
                    	ResourcesManager.compas.setFrame(4);
				    } else if (angle > Game.CIRCLE_1_16){
	                    ResourcesManager.compas.setFrame(3);
               		} else {
						ResourcesManager.compas.setFrame(2);
               		}
				} else {
					ResourcesManager.compas.setFrame(2);
				}
	        }
        }

	        if (Game.chronoActive && TRCanvas.menuState == TRCanvas.PLAY) {
                final long curTime = System.currentTimeMillis();
                if (continueExecution()) {
                    Game.timer -= (int) (curTime - Game.lastTimeRead);
                }

                Game.lastTimeRead = curTime;
            }

        if (TRCanvas.menuState == TRCanvas.PLAY) {
			iPaintLeftLimit = (FFloat.quitPrecision(Game.XPlayerPos) / ResourcesManager.TILEWIDTH) - (iPaintingWidth >> 1);
			iPaintUpperLimit = (FFloat.quitPrecision(Game.YPlayerPos) / ResourcesManager.TILEWIDTH) - (iPaintingHeight >> 1);
        }
        
        if (TRCanvas.menuState == TRCanvas.PLAY) {
            updateMission();

            // Update dialog text position
            if (Game.onConversation && continueExecution()) {
            
                boolean confirmPressed = false;
                boolean downPressed = false;

                // Any key press or pointer pressed or dragged advances text
                UserInput.getClickPos(TRCanvas.touchPos);
                if (TRCanvas.touchPos[0] != -1) {
                    confirmPressed = true;
                    UserInput.eventReceived();
                }

                // fireKeyWasDown and downKeyWasDown act as latches. Fire and down each advance
                // the dialog once per press and are released below only when the key is up.
                if (!Game.fireKeyWasDown && UserInput.isKeyFire()) {
                    confirmPressed = true;
                    Game.fireKeyWasDown = true;
                }

                if (!Game.downKeyWasDown && UserInput.isKeyDown()) {
                    downPressed = true;
                    Game.downKeyWasDown = true;
                }
                

				final int iDragAngle = UserInput.getDraggedDir((byte)1, 0);

                Game.tPressUp = false;
                Game.tPressRight = false;
                Game.tPressLeft = false;
                Game.tPressDown = false;

                if (UserInput.touchSupported) {

					// Set down
					if (iDragAngle > CIRCLE_1_16 && iDragAngle < CIRCLE_3_8 + CIRCLE_1_16) {
                    	if (!Game.dragDownHeld) {
                            Game.tPressDown = true;
                            Game.dragDownHeld = true;
                        }
                    } else {
                    	Game.dragDownHeld = false;
                    }

					// Set up
                    if (iDragAngle > Game.CIRCLE_5_8 - Game.CIRCLE_1_16 && iDragAngle < Game.CIRCLE_7_8 + Game.CIRCLE_1_16) {
    	                if (!Game.dragUpHeld) {
                            Game.tPressUp = true;
                            Game.dragUpHeld = true;
                        }
                    } else {
                    	Game.dragUpHeld = false;
                    }

					// Set left
					if (iDragAngle > Game.CIRCLE_3_8 - Game.CIRCLE_1_16 && iDragAngle < Game.CIRCLE_5_8 + Game.CIRCLE_1_16) {
    	                if (!Game.dragLeftHeld) {
                            Game.tPressLeft = true;
                            Game.dragLeftHeld = true;
                        }
                    } else {
                    	Game.dragLeftHeld = false;
                    }

					// Set right
					if ((iDragAngle > 0 && iDragAngle < Game.CIRCLE_1_8 + Game.CIRCLE_1_16)
						|| iDragAngle > Game.CIRCLE_7_8 - Game.CIRCLE_1_16
					) {
						if (!Game.dragRightHeld) {
							Game.tPressRight = true;
							Game.dragRightHeld = true;
						}
					} else {
						Game.dragRightHeld = false;
					}
                }


                if (!Ktext.isEnd() && (confirmPressed || downPressed || tPressDown || pressSoftR)) {
                    Ktext.scrollDownText();

                } else if (Ktext.isEnd()) {
                    if (confirmPressed || pressSoftR) {
                        if (missionPhase < 0) {
                            missionPhase = -2;
                        } else {
                            missionPhase++;
                        }
                    }
                }
            }

            // No down key check for the next time
            if (!UserInput.isKeyDown()) {
                Game.downKeyWasDown = false;
            }

            // No fire key check for the next time
            if (!UserInput.isKeyFire()) {
                Game.fireKeyWasDown = false;
            }


            // Check if we are touching the point status
            boolean collision = (Game.missionPointActive && !civilEscape 				// normal missions
							&& (XPlayerPos - Game.posXmission > -FFloat.addPrecision(ResourcesManager.TILEWIDTH)
							&& XPlayerPos - Game.posXmission < FFloat.addPrecision(ResourcesManager.TILEWIDTH)
							&& YPlayerPos - Game.posYmission > -FFloat.addPrecision(ResourcesManager.TILEWIDTH)
							&& YPlayerPos - Game.posYmission < FFloat.addPrecision(ResourcesManager.TILEWIDTH)));

	   		if (collision) {
                Game.points += Game.timer;
			
                Game.fireKeyWasDown = true;
                Game.downKeyWasDown = true;

                missionPhase++;
                Game.missionPointActive = false;
                Game.chronoActive = false;
            }				

            // Check if we are touching the escaping civilian
			collision = (Game.missionPointActive && civilEscape
				&& (XPlayerPos - Game.posXmission > -FFloat.addPrecision(ResourcesManager.player.getWidth())
				&& XPlayerPos - Game.posXmission < FFloat.addPrecision(ResourcesManager.player.getWidth())
				&& YPlayerPos - Game.posYmission > -FFloat.addPrecision(ResourcesManager.player.getHeight())
				&& YPlayerPos - Game.posYmission < FFloat.addPrecision(ResourcesManager.player.getHeight())));

	   		if (collision && (Game.pressFire || TRCanvas.touchPos[0] != -1)) {

                Game.points += timer;
			
                Game.fireKeyWasDown = true;
                Game.downKeyWasDown = true;

                civilState[0] = CITIZIEN_BUSTED;

                missionPhase++;
                Game.missionPointActive = false;
                Game.chronoActive = false;
            }				

            // If time ran out
            if (timer <= 0 && Game.chronoActive) {
					                    
                Game.fireKeyWasDown = true;
                Game.downKeyWasDown = true;
                missionPhase = -3;

                chronoActive = false;                
            }

            // If run over, stop the mission
            if (Game.playerState == PLAYER_WALKING_DEAD && Game.chronoActive) {
					                    
                Game.fireKeyWasDown = true;
                Game.downKeyWasDown = true;
                missionPhase = -4;

                chronoActive = false;                
            }

            // If no life left, stop the mission
            if (Game.playerState == PLAYER_DRIVING_DEAD && Game.chronoActive) {
					                    
                Game.fireKeyWasDown = true;
                Game.downKeyWasDown = true;
                missionPhase = -5;

                chronoActive = false;                
            }
		}

        updateFadeScreen(); 

        Game.updateTrafficCars();

        Game.updatePolice();

        Game.updateCivilians();

		Game.playerLastTime = System.currentTimeMillis();

        // Finish the full application
        if (Game.finishGame) {     
           	ResourcesManager.deleteGraphics();                

           	ResourcesManager.loadGraphics();

            // Free structures
            Game.freeStructures();
        }
    }




	private static void updateTimers()
	{
		updateFadeScreen();

		updateTrafficCarStates();

		playerLastTime = System.currentTimeMillis();
	}

	public static void updateGamePause()
	{
		updateTimers();
	}

	public static void updateGamePhone()
	{

		if (continueExecution())
		{
			
			if (pressUp || tPressUp)
				Ktext.scrollUpText();
			else
				if (pressDown || tPressDown)
					Ktext.scrollDownText();
			

			if (pressSoftL || tPressSoftL || pressBack)
			{
				TRCanvas.menuState = TRCanvas.PLAY;
				Sound.setVolume(Sound.MAX_VOLUME);
				lastTimeRead = System.currentTimeMillis();
			}
		}
		updateTimers();
	}	



	private static boolean isTileBlocked( int tileId)
	{
		if (tileId < 0 || tileId >= N_TILES_WIDTH * N_TILES_HEIGHT)
			return true;
		
		switch(mapNumber)
		{

		case 1:
		case 3:
			if ((tilemapMatrix[tileId] >= 9 && tilemapMatrix[tileId] <= 20) ||
						 	(tilemapMatrix[tileId] >= 23 && tilemapMatrix[tileId] <= 55 && tilemapMatrix[tileId] != 42) ||
						 	(tilemapMatrix[tileId] >= 86 && tilemapMatrix[tileId] <= 102 && tilemapMatrix[tileId] != 88)
						 	)
				return true;
			return false;
		case 2:
		case 4:
			if ((tilemapMatrix[tileId] >= 9 && tilemapMatrix[tileId] <= 20) ||
						 	(tilemapMatrix[tileId] >= 23 && tilemapMatrix[tileId] <= 56 && tilemapMatrix[tileId] != 42) ||
						 	(tilemapMatrix[tileId] >= 86 && tilemapMatrix[tileId] <= 102 && tilemapMatrix[tileId] != 88)
						 	)
				return true;
			return false;
		}
		
		if ( tilemapMatrix[tileId] == 1 ||
			 tilemapMatrix[tileId] == 2 ||
			 (tilemapMatrix[tileId] >= 8 && tilemapMatrix[tileId] <= 13) ||
			 (tilemapMatrix[tileId] >= 15 && tilemapMatrix[tileId] <= 31)
			 )
				return true;
		
		return false;
		
	}

	private static boolean isTileOpenForCars(int tileId)
	{
		if (tileId < 0 || tileId >= N_TILES_WIDTH * N_TILES_HEIGHT || mapNumber == MAP_5)
			return true;
		
		if ( tilemapMatrix[tileId] == 21 ||
			tilemapMatrix[tileId] == 22 ||
			tilemapMatrix[tileId] == 72 ||
			tilemapMatrix[tileId] == 73 ||
			tilemapMatrix[tileId] == 88
			)
			return false;
		
		return true;
		
	}

	private static boolean isTileOpenForCivils(int tileId)
	{
		if (tileId < 0 || tileId >= N_TILES_WIDTH * N_TILES_HEIGHT)
			return true;

		switch (mapNumber)
		{
				
		case 1:
		case 3:
			if ( tilemapMatrix[tileId] == 42 ||
					 (tilemapMatrix[tileId] >= 74 && tilemapMatrix[tileId] <= 85))
				return false;

			break;	

		default:
			if ( tilemapMatrix[tileId] == 42 ||
					 (tilemapMatrix[tileId] >= 57 && tilemapMatrix[tileId] <= 59) ||
					(tilemapMatrix[tileId] >= 74 && tilemapMatrix[tileId] <= 85) ||
					(tilemapMatrix[tileId] >= 114))
				return false;
			break;	
		}
		return true;


	}

	
	public static void animationPlayer()
	{
		framePlayerStep = 0;
		if (pressDown || pressUp || pressRight || pressLeft || tPressDown || tPressUp || tPressRight || tPressLeft)
		{
			if (!onConversation)
			{
				if (continueExecution())
				{
					int t = (int) (System.currentTimeMillis() % 800L);
					framePlayerStep = (byte) (((t % 400) > 200 ? 1 : 0) * (t > 400 ? 1 : -1));
				}
			}
		}
	}

	public static void animationCivil(int i)
	{
		if (continueExecution() && TRCanvas.menuState == TRCanvas.PLAY)
		{
			if (civilState[i] == WALK_STOP || civilState[i] == CITIZIEN_BUSTED)
				frameCivilStep[i] = 0;
			else
			{
				int period;
				if (i != 0)
					period = 1600;
				else
					period = 800;
				int t = (int)((System.currentTimeMillis() + (i << 6)) % period);
				frameCivilStep[i] = (byte)(((t % (period >> 1)) > (period >> 2) ? 1 : 0) * (t > (period >> 1) ? 1 : - 1));
			}
		}
	}

	public static void animationCarPlayer()
	{

		if (carPlayerAngle <= CIRCLE_N_DEGREES - CIRCLE_1_32)
		{
			if (carPlayerAngle > CIRCLE_7_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(5);
			}
			else if (carPlayerAngle > CIRCLE_7_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerDiag;
				ResourcesManager.carPlayer.setFrame(3);
			}
			else if (carPlayerAngle > CIRCLE_6_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(5);
			}
			else if (carPlayerAngle > CIRCLE_6_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(4);
			}
			else if (carPlayerAngle > CIRCLE_5_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(3);
			}
			else if (carPlayerAngle > CIRCLE_5_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerDiag;
				ResourcesManager.carPlayer.setFrame(2);
			}
			else if (carPlayerAngle > CIRCLE_4_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(4);
			}
			else if (carPlayerAngle > CIRCLE_4_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(3);
			}
			else if (carPlayerAngle > CIRCLE_3_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(2);
			}
			else if (carPlayerAngle > CIRCLE_3_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerDiag;
				ResourcesManager.carPlayer.setFrame(1);
			}
			else if (carPlayerAngle > CIRCLE_2_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(2);
			}
			else if (carPlayerAngle > CIRCLE_2_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(1);
			}
			else if (carPlayerAngle > CIRCLE_1_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(0);
			}
			else if (carPlayerAngle > CIRCLE_1_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerDiag;
				ResourcesManager.carPlayer.setFrame(0);
			}
			else if (carPlayerAngle > CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(1);
			}
			else
				{
					ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
					ResourcesManager.carPlayer.setFrame(0);
				}
		}
		else
		{
			ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
			ResourcesManager.carPlayer.setFrame(0);
		}
	}

	public static void animationTrafficCar(int trafficCar)
	{


		if (trafficCarAngle[trafficCar] <= CIRCLE_N_DEGREES - CIRCLE_1_32)
		{
			if (trafficCarAngle[trafficCar] > CIRCLE_7_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(5);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_7_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarDiag;
				ResourcesManager.trafficCar.setFrame(3);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_6_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(5);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_6_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(4);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_5_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(3);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_5_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarDiag;
				ResourcesManager.trafficCar.setFrame(2);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_4_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(4);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_4_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(3);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_3_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(2);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_3_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarDiag;
				ResourcesManager.trafficCar.setFrame(1);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_2_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(2);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_2_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(1);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_1_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(0);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_1_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarDiag;
				ResourcesManager.trafficCar.setFrame(0);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(1);
			}
			else
				{
					ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
					ResourcesManager.trafficCar.setFrame(0);
				}
		}
		else
		{
			ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
			ResourcesManager.trafficCar.setFrame(0);
		}

	}

	public static void animationPoliceCar(int policeCar)
	{

		if (policeCarAngle[policeCar] <= CIRCLE_N_DEGREES - CIRCLE_1_32)
		{
			if (policeCarAngle[policeCar] > CIRCLE_7_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(5);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_7_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarDiag;
				ResourcesManager.policeCar.setFrame(3);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_6_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(5);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_6_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(4);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_5_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(3);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_5_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarDiag;
				ResourcesManager.policeCar.setFrame(2);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_4_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(4);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_4_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(3);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_3_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(2);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_3_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarDiag;
				ResourcesManager.policeCar.setFrame(1);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_2_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(2);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_2_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(1);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_1_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(0);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_1_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarDiag;
				ResourcesManager.policeCar.setFrame(0);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(1);
			}
			else
				{
					ResourcesManager.policeCar = ResourcesManager.policeCarHor;
					ResourcesManager.policeCar.setFrame(0);
				}
		}
		else
		{
			ResourcesManager.policeCar = ResourcesManager.policeCarHor;
			ResourcesManager.policeCar.setFrame(0);
		}

	}

	public static void drawMissionCircle(Graphics g)
	{
		if (missionPointActive && (posXmission - XPlayerPos) > - FFloat.addPrecision( ( (iPaintingWidth >> 1)- 1) * ResourcesManager.TILEWIDTH) && (posXmission - XPlayerPos) < FFloat.addPrecision( ( (iPaintingWidth >> 1) - 1) * ResourcesManager.TILEWIDTH)
			&& (posYmission - YPlayerPos) > - FFloat.addPrecision( ( (iPaintingHeight >> 1)- 1) * ResourcesManager.TILEWIDTH) && (posYmission - YPlayerPos) < FFloat.addPrecision( ( (iPaintingHeight >> 1) - 1) * ResourcesManager.TILEWIDTH) )
		{
			g.setColor(255, 0, 0);

			if (civilEscape )
			{
				for (int i = 0; i < 4; i++)
					g.fillTriangle( FFloat.quitPrecision(humanTarget[i][0][0] - XPlayerPos) + 88, FFloat.quitPrecision(humanTarget[i][0][1] - YPlayerPos) + 104, 
									FFloat.quitPrecision(humanTarget [i][1][0] - XPlayerPos) + 88, FFloat.quitPrecision(humanTarget[i][1][1] - YPlayerPos) + 104, 
									FFloat.quitPrecision(humanTarget [i][2][0] - XPlayerPos) + 88, FFloat.quitPrecision(humanTarget [i][2][1] - YPlayerPos) + 104);
			}
			else
			{
				g.drawArc(FFloat.quitPrecision(posXmission - XPlayerPos - (circleMissionWidth >> 1)) + 88, FFloat.quitPrecision(posYmission - YPlayerPos- (circleMissionWidth >> 1)) + 104, FFloat.quitPrecision(circleMissionWidth), FFloat.quitPrecision(circleMissionWidth), 0, 360);
				g.drawArc(FFloat.quitPrecision(posXmission - XPlayerPos - (circleMissionWidth >> 2)) + 88, FFloat.quitPrecision(posYmission - YPlayerPos- (circleMissionWidth >> 2)) + 104, FFloat.quitPrecision(circleMissionWidth >> 1), FFloat.quitPrecision( circleMissionWidth >> 1), 0, 360);
			}
		}
	}
}
