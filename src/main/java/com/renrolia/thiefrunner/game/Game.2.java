package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.AStar;
import com.renrolia.thiefrunner.tools.FFloat;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Game {

/*--------------------------------------------- INITIALIZERS UTILITIES ----------------------------------------------------------------*/
	public static Random genRandom;
		
	/**
	 * A quarter of CIRCLE_N_DEGREES, the 2/8 heading between angle 0 and CIRCLE_4_8.
	 */
	public static final int CIRCLE_2_8 = Game.CIRCLE_N_DEGREES >> 2;	
	public static final int CIRCLE_4_8;
	public static final int CIRCLE_6_8;
	
/*---------------------------------------------------- MAP OBJECTS --------------------------------------------------------------------*/
	public static boolean finishGame = false;
	public static boolean pauseGame = false;
	public static boolean endingScreen = false;
	private static boolean downKeyWasDown = true;
	private static boolean collisionEnabled = true;
	private static boolean missionReady = true;
	private static boolean civilInterrupted = true;

	private static boolean backKeyWasDown = true;
	
	private static boolean civiliansReady = true;
	private static boolean conversationReady = true;
	private static boolean paused = false;
				
	public static byte mapNumber;
	public static byte[] tilemapMatrix;

	public static int iPaintingWidth, iPaintingHeight;
	public static int N_CROSSINGS;
 	public static int[][] CrossingsLinks;
	
/*---------------------------------------------------- PLAYER OBJECTS --------------------------------------------------------------------*/

	public static int XPlayerPos, YPlayerPos;
	public static long playerLastTime;
		
	public static byte framePlayer;
	
	//continuos position for player car
	public static int[] auxCarPlayerPos = {0, 0};	
	public static int carPlayerLife;
	public static int carPlayerLastCrossing;
	
	//Player states
	static final byte PLAYER_ST_INIT = 0;
	static final byte PLAYER_ST_GAME = 1;
	public static byte playerState = PLAYER_ST_INIT;
	
	public static boolean dead = false;
	
	public static boolean onConversation;
					
/*---------------------------------------------------- GAME MANAGER OBJECTS --------------------------------------------------------------------*/

	public static boolean missionPointActive;
	public static int posXmission, posYmission, missionPhase, points; 
	public static int[][][] humanTarget;
	public static byte missionEndState;
	public static byte currentMission = 1, nextMission;
	public static boolean freeMode;
	public static int missionPoints;
	
	/* TIMER */
	public static long lastTimeRead;
	public static int timer;
	public static boolean chronoActive;

/*----------------------------------------------------CAR OBJECTS--------------------------------------------------------------*/
	
	private static int carPlayerWidth, carPlayerQuarterHeight, aimCounter, carPlayerHalfHeight;
	//fade screen state: current offset and per-line random offsets
	private static int fadeOffset;
	private static int[] fadeLineOffsets;
	public static long[] trafficLastTime;
	public static byte N_TRAFFIC_CARS;
	public static boolean[] trafficCarActive;
	public static int[][] trafficCarPos;
	public static int[] trafficCarAngle;
	public static int[] trafficCarSpeed;
	public static int[] trafficLastCrossing, trafficNextCrossing;
	
	public static long[] policeLastTime;
	public static byte N_POLICE_CARS;
	public static int policeCarsActive;
	public static int[][] policeCarPos;
	public static int[] policeCarAngle;
	public static int[] policeCarSpeed;
	public static int[] policeLastCrossing, policeNextCrossing;
	public static int MAXIMUM_DISPLACEMENT_EVER;
	public static int basePosition;
	

	public static byte N_CIVILIANS;
	public static int[][] civilPos;
	public static long[] civilLastTime;
	public static byte []frameCivil;
	public static byte[] frameCivilStep;
	
	public static AStar algorithm;
	
	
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
			// Car i starts at crossing 2i, wrapping over the crossing count: with 5 crossings car
			// 3 starts at crossing 6 % 5 = 1. Each CrossingsLinks entry packs the tile x above
			// basePosition bits and the tile y in the low bits.
			trafficCarPos[i][0]=(CrossingsLinks[(i<<1)%N_CROSSINGS][0]>>basePosition);
			trafficCarPos[i][1]=(CrossingsLinks[(i<<1)%N_CROSSINGS][0]&((1<<basePosition)-1));
			trafficLastCrossing[i]=(i<<1)%N_CROSSINGS;
			
				// Picks a random link index from 1 to length-1, since slot 0 holds the packed
				// position. With length 4, nextInt() % 3 gives -2..2, negatives are shifted up by
				// 3, and +1 gives 1..3. A crossing with no links makes the modulo divide by zero.
				aux=(genRandom.nextInt() % (CrossingsLinks[(i<<1)%N_CROSSINGS].length-1));
				if (aux<0)
					aux=CrossingsLinks[(i<<1)%N_CROSSINGS].length-1+aux;
				aux+=1;	
			
			
			trafficNextCrossing[i]=CrossingsLinks[(i<<1)%N_CROSSINGS][aux];
			//colocar posición inicial real, coge el coche centrado con la línea correspondiente
			int diff=CrossingsLinks[trafficNextCrossing[i]][0]-CrossingsLinks[trafficLastCrossing[i]][0];
			// Converts tile indices to the scaled units used for all car positions.
			trafficCarPos[i][0] = trafficCarPos[i][0] * FFloat.addPrecision(ResourcesManager.TILEWIDTH);
			trafficCarPos[i][1] = trafficCarPos[i][1] * FFloat.addPrecision(ResourcesManager.TILEWIDTH);

			if(diff>0){
				if(diff>(1<<basePosition)){
					trafficCarAngle[i]=0;
					// Shifts the car one tile sideways so it sits on its lane rather than on the
					// crossing itself.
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
			// N_POLICE_CARS is only assigned for missions 3, 4, 5, 8 and 9; any other mission
			// keeps whatever count was set before.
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
			// The start crossings and first targets are hard-coded indices into the CrossingsLinks
			// of the map each mission uses, so they must match that map's data. Any exception is
			// printed and leaves the arrays partly filled.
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
	
	/**
	 * Only the first call builds the table and sets fadeOffset; later calls leave both as they
	 * are.
	 */
	public static void initFadeScreen() {
		if (fadeLineOffsets == null) {
			if (genRandom == null)
				genRandom=new Random(System.currentTimeMillis());
			fadeLineOffsets = new int[208];
			
			for (int i = 0; i < 208; i++) {
				// r ends in 0..i, then scales from the 208-pixel height to the 176-pixel width:
				// for i = 207, r = 207 gives 207*176/208 = 175, so offsets stay below 176.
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
		
		// Zeroing the count keeps loops bounded by policeCarsActive off the nulled arrays.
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
	
	/**
	 * Maps a mission to its map number; -1 for an unknown mission, which init and initTestAStar
	 * reject. Mission 10 also rewrites nextMission to 9 and plays on map 2.
	 */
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
		// On an unknown map it pauses and returns with all game state left as it was.
		if(map==-1){
			System.out.println("Fail obtaining map number");
			TRCanvas.pause((byte) 2,100);
			return;
		}
		if(genRandom==null)
			genRandom = new Random(System.currentTimeMillis());
		points=0;
		missionEndState = 0;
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
		conversationReady = false;
		civiliansReady = false;
		civilInterrupted = false;
		missionReady = false;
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
			// The tile set is one strip of square tiles, so TILEWIDTH is the image height and the
			// frame width is width divided by the tile count. Image and sprite are created only
			// when null, so a set already loaded is kept whatever map is chosen. TILEWIDTH must be
			// set here before the player position below uses it.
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
		// Parks the auxiliary position 50 tiles off the negative edge of the map.
		auxCarPlayerPos[0] = auxCarPlayerPos[1] = -FFloat.addPrecision(ResourcesManager.TILEWIDTH*50);
		// Tiles needed to cover the 176x208 screen plus a margin, rounded up to even: with
		// TILEWIDTH 16, width 11+4=15 becomes 16 and height 13+4=17 becomes 18.
		iPaintingWidth = (176 / ResourcesManager.TILEWIDTH) + 4;
		if (iPaintingWidth % 2 == 1) iPaintingWidth++;
		iPaintingHeight = (208 / ResourcesManager.TILEWIDTH) + 4;
		if (iPaintingHeight % 2 == 1) iPaintingHeight++;
		// This variant enters PLAYER_ST_GAME directly, while init leaves the player in
		// PLAYER_ST_INIT.
		playerState=PLAYER_ST_GAME;
	}
	public static void init(byte map){
		if(map==-1){
			System.out.println("Fail obtaining map number");
			TRCanvas.pause((byte) 2,100);
			return;
		}
		if(genRandom==null)
			genRandom = new Random(System.currentTimeMillis());
		points=0;
		missionEndState = 0;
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
		conversationReady = false;
		civiliansReady = false;
		civilInterrupted = false;
		missionReady = false;
		onConversation=false;
		missionPhase = 0;
		
		lastTimeRead=0;
		timer= 0;
		chronoActive = false;
		
		initFadeScreen();
		
		int i,j;
		// Start tile for the player on each mission's map; missions not listed start at tile
		// 82,75.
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
		// Quarter height is height/4 and carPlayerHalfHeight is half of that, height/8: a 64-pixel
		// sprite gives 16 and 8.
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
		if(Game.mapNumber!=5){
			// One traffic car per four crossings, capped at 20, so the byte cast never overflows:
			// 100 crossings give 25, capped to 20. Fewer than 4 crossings give no cars.
			N_TRAFFIC_CARS = ((N_CROSSINGS>>2)>20? 20:(byte)(N_CROSSINGS>>2));
			try{
				initTrafficCars();
			}catch(Exception e){e.printStackTrace();}
		
			// One civilian per two crossings, also capped at 20.
			N_CIVILIANS = ((N_CROSSINGS>>1)>20? 20:(byte)(N_CROSSINGS>>1));
			initCivilians();
		}
		else{
			// Map 5 has no traffic and no civilians.
			N_CIVILIANS=0;
			N_TRAFFIC_CARS=0;
		}
		playerState=PLAYER_ST_INIT;
		// One unit short of a whole tile in scaled units.
		MAXIMUM_DISPLACEMENT_EVER = FFloat.addPrecision(ResourcesManager.TILEWIDTH)-1;
	
	}
	
	
}
