package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static level state and per-frame drawing. The camera keeps the player at the screen centre
 * (120,160), and everything else is drawn relative to playerX/playerY.
 */
public final class Grid {
	// Trigonometric
	public static Random random;
	public static final int angleFull;
	/**
	 * These shifts read angleFull while the class initializes, so angleFull must already hold its
	 * value by then or every derived angle is 0. Example: if angleFull were 256, then
	 * thirty-second 8, sixteenth 16, eighth 32, quarter 64, three-eighths 96, half 128,
	 * five-eighths 160, three-quarters 192, seven-eighths 224.
	 */
	private static int angleThirtySecond = Grid.angleFull >> 5;
	public static final int angleSixteenth = Grid.angleFull >> 4;
	public static final int angleEighth = Grid.angleFull >> 3;
	private static int quarterSize = Grid.angleFull >> 2;
	public static final int angleThreeEighths = angleEighth
			+ quarterSize;
	private static int halfSize = Grid.angleFull >> 1;
	public static final int angleFiveEighths = halfSize
			+ angleEighth;
	/**
	 * Three-quarters is built by doubling three-eighths. With 256 that gives (32 + 64) * 2 = 192.
	 */
	private static int angleThreeQuarters = angleThreeEighths << 1;
	public static final int angleSevenEighths = angleThreeQuarters
			+ angleEighth;

	private static boolean finished;
	private static boolean endingShown;
	private static boolean upHeld;
	private static boolean downPressed;
	private static boolean leftHeld;
	private static boolean rightHeld;
	private static boolean upPressed;
	private static boolean firePressed;
	public static boolean softKey1Pressed;
	private static boolean softKey2Pressed;
	private static boolean fireLatched2;
	private static boolean selectPressed;
	private static boolean swipeUp;
	private static boolean swipeDown;

	private static boolean swipeLeft;

	// Touch input state
	private static boolean swipeRight;
	private static boolean dragUp;
	private static boolean dragDown;

	public static boolean leftTapped;
	public static boolean rightTapped;
	private static boolean firstFrame = true;
	private static boolean introPending = true;
	private static boolean leftWasReleased = true;
	private static boolean endPending = true;
	public static byte difficulty;

	// Tile map state
	private static byte[] mapData;
	private static int mapWidth;
	private static int mapHeight;
	private static int currentTile;
	private static int viewTileX;

	// Viewport
	private static int viewTilesWide;
	private static int viewTileY;

	private static int viewTilesHigh;
	private static int crossCount;
	public static int[][] crossings;

	// Player
	public static int playerX;
	public static int playerY;
	public static long frameTime;
	private static byte moveDirection;
	private static byte playerBlink;

	private static int[] carPos = new int[2];
	private static int carLife;
	private static int bankIndex = 0;
	public static int currentNode2;
	private static long driftTimer;
	private static boolean spawnedFlag = false;
	private static byte playerMode = 0;

	// Dialog / state flags
	public static boolean paused;
	private static Image background;
	private static boolean hasTarget;
	private static int targetX;
	private static int targetY;
	private static int targetCircleSize = 30;
	private static int state;
	public static int score;

	private static int[][][] targetArrows;
	public static byte missionResult;
	public static byte playerFrameLow = 1;
	public static byte currentScene2;
	public static boolean useLowFrames;

	// Timer
	public static long deadlineMillis;
	private static int clockMillis;
	private static boolean timerStarted;
	// Status bar
	private static int barWidth;
	private static int barHeight;
	private static int markerWidth;
	private static int markerHeight;
	private static int swipeScale;

	private static byte obstacleCount;
	private static boolean[] obstacleActive;
	private static int[][] basePositions;
	private static int[] angles;

	private static int blockerCount;
	public static int[][] blockers;
	private static int[] headings;
	private static int maxStep;

	// Enemy sprite arrays
	private static byte chaserCount;
	private static int[][] chaserPositions;
	private static byte[] chaserFrames;
	private static byte[] guardOffset;
	private static byte[] chaserStates;

	private static boolean bonusRound;
	private static PathFinder pathFinder;

	/**
	 * Resets all per-level state for mapNumber. Resources and the map must load before the counts
	 * that depend on crossCount.
	 */
	public static void loadMap(byte mapNumber) {

		// -1 signals a failed lookup. This leaves for screen 2 before any level state is reset.
		if (mapNumber == -1) {
			System.out.println("Fail obtaining map number");
			GameCanvas.changeScreen((byte) 2, 100);
			return;
		}
		// Init random
		if (random == null) {
			// Created once and reused across later map loads.
			random = new Random(System.currentTimeMillis());
		}

		// Score
		score = 0;
		missionResult = 0;
		difficulty = mapNumber;

		// Load images
		GameResources.loadImages();

		pathFinder = new PathFinder();

		// Map
		try {
			// A failure here is only printed. The rest of the setup still runs on whatever map
			// state exists.
			loadMap();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Finish preparing texts

		if (useLowFrames)
			GameResources.loadTexts(playerFrameLow);
		else
			GameResources.loadTexts(currentScene2);

		// Init flow control
		finished = false;
		endingShown = false;
		endPending = false;
		leftWasReleased = false;
		introPending = false;
		firstFrame = false;
		paused = false;

		state = 0;

		deadlineMillis = 0;
		clockMillis = (0 * 1000);

		timerStarted = false;

		initRandomTable();

		// Start location per scene
		int sceneStartX = 0;
		int sceneStartY = 0;
		// This must pick the same scene index as the text loading above, so texts and start
		// position agree. The default covers 0 and any value above 8.
		switch ((useLowFrames) ? playerFrameLow : currentScene2) {
		default:
			sceneStartX = 82;
			sceneStartY = 75;
			break;
		case 1:
		case 2:
			sceneStartX = 28;
			sceneStartY = 46;
			break;
		case 3:
		case 7:
			sceneStartX = 2;
			sceneStartY = 65;
			break;
		case 4:
			sceneStartX = 58;
			sceneStartY = 9;
			break;
		case 5:
			sceneStartX = 5;
			sceneStartY = 29;
			break;
		case 6:
		case 8:
			sceneStartX = 3;
			sceneStartY = 13;
			break;
		}
		// Player
		playerX = GestureResolver.toWorld(sceneStartX * GameResources.tileHeight);
		playerY = GestureResolver.toWorld(sceneStartY * GameResources.tileHeight);
		frameTime = System.currentTimeMillis();
		currentNode2 = -1;

		// Car interior data
		carLife = 5000;
		// The status bar and the direction marker both start at the car sprite's width. The bar is
		// a quarter of its height, and the marker is half the bar.
		barWidth = markerWidth = GameResources.carHorSprite.getWidth();
		barHeight = GameResources.carHorSprite.getHeight() >> 2;
		markerHeight = barHeight >> 1;
		moveDirection = 1;

		spawnedFlag = false;
		// Parks the car 50 tiles up and left of the origin until a scene places it.
		carPos[0] = carPos[1] = -GestureResolver.toWorld(GameResources.tileHeight * 50);

		// Rendering viewport, rounded up to an even tile count
		viewTilesWide = (240 / GameResources.tileHeight) + 4;
		viewTilesWide = (viewTilesWide % 2 == 1) ? viewTilesWide + 1 : viewTilesWide;
		viewTilesHigh = (320 / GameResources.tileHeight) + 4;
		viewTilesHigh = (viewTilesHigh % 2 == 1) ? viewTilesHigh + 1 : viewTilesHigh;

		hasTarget = false;
		targetX = 0;
		targetY = 0;
		targetArrows = new int[4][3][2];

		// Difficulty 5 has no traffic or citizens. render also skips both loops for it.
		if (difficulty != 5) {
			// crossCount/4 is capped at 20 before the byte cast, so the cast cannot wrap. For
			// example, 100 crossings give 25, which is capped to 20, and 60 give 15.
			obstacleCount = (crossCount >> 2 > 20) ? 20 : (byte) (crossCount >> 2);
			try {
				initGuards();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Chasers use half the crossings, also capped at 20. For example, 30 crossings give
			// 15.
			chaserCount = (crossCount >> 1 > 20) ? 20 : (byte) (crossCount >> 1);
			initMovers();
		} else {
			chaserCount = 0;
			obstacleCount = 0;
		}

		// Player mode
		playerMode = 0;

		// One world unit short of a tile.
		maxStep = GestureResolver.toWorld(GameResources.tileHeight) - 1;
	}

	/**
	 * Draws layers back to front: tiles, target, citizens, player and car, traffic, police, touch
	 * controls, HUD, dialog, phone, ending, wipe.
	 */
	public static void render(Graphics canvas) {

// Clear background
		canvas.setColor(0x000000);
		canvas.fillRect(0, 0, 240, 320);

// Draw tile map
		for (int row = viewTileY; row <= viewTileY + viewTilesHigh; row++) {
			for (int col = viewTileX; col <= viewTileX + viewTilesWide; col++) {
				// Coordinates outside the map are clamped, so edge tiles repeat. For difficulty 5
				// the next check blanks those cells instead.
				int srcRow = (row < 0) ? 0 : row;
				srcRow = (srcRow >= mapHeight) ? mapHeight - 1 : srcRow;
				int srcCol = (col < 0) ? 0 : col;
				srcCol = (srcCol >= mapWidth) ? mapWidth - 1 : srcCol;
				// Map bytes are 1-based. A 0 byte becomes -1, which means empty and is skipped.
				currentTile = mapData[srcRow * mapWidth + srcCol] - 1;
				if (difficulty == 5) {
					currentTile = (row >= 0 && col >= 0 && row < mapHeight && col < mapWidth) ? currentTile : -1;
				}
				if (currentTile == -1) {
					continue;
				}
				GameResources.tilesetSprite.setFrame(currentTile);
				// Tile centre on screen equals tile position minus camera plus half the screen,
				// minus half the sprite to reach its corner.
				GameResources.tilesetSprite.setPosition(
						col * GameResources.tileHeight - GestureResolver.toScreen(playerX) + 120 - (GameResources.tilesetSprite.getWidth() >> 1),
						row * GameResources.tileHeight - GestureResolver.toScreen(playerY) + 160 - (GameResources.tilesetSprite.getHeight() >> 1));
				GameResources.tilesetSprite.paint(canvas);
			}
		}

// Draw search area
		if (hasTarget && targetX - playerX > -GestureResolver.toWorld(((viewTilesWide >> 1) - 1) * GameResources.tileHeight) && targetX - playerX < GestureResolver
				.toWorld(((viewTilesWide >> 1) - 1) * GameResources.tileHeight) && targetY - playerY > -GestureResolver
						.toWorld(((viewTilesHigh >> 1) - 1) * GameResources.tileHeight) && targetY - playerY < GestureResolver
								.toWorld(((viewTilesHigh >> 1) - 1) * GameResources.tileHeight)) {
			canvas.setColor(0xFF0000);
			if (bonusRound) {
				for (int i = 0; i < 4; i++) {
					canvas.fillTriangle(
							120 + GestureResolver.toScreen(targetArrows[i][0][0] - playerX),
							160 + GestureResolver.toScreen(targetArrows[i][0][1] - playerY),
							120 + GestureResolver.toScreen(targetArrows[i][1][0] - playerX),
							160 + GestureResolver.toScreen(targetArrows[i][1][1] - playerY),
							120 + GestureResolver.toScreen(targetArrows[i][2][0] - playerX),
							160 + GestureResolver.toScreen(targetArrows[i][2][1] - playerY));
				}
			} else {
				// Two concentric circles. The outer diameter is targetCircleSize and the inner one is
				// half that.
				canvas.drawArc(120 + GestureResolver.toScreen(targetX - playerX - (targetCircleSize >> 1)),
						160 + GestureResolver.toScreen(targetY - playerY - (targetCircleSize >> 1)),
						GestureResolver.toScreen(targetCircleSize),
						GestureResolver.toScreen(targetCircleSize), 0, 360);
				canvas.drawArc(120 + GestureResolver.toScreen(targetX - playerX - (targetCircleSize >> 2)),
						160 + GestureResolver.toScreen(targetY - playerY - (targetCircleSize >> 2)),
						GestureResolver.toScreen(targetCircleSize >> 1),
						GestureResolver.toScreen(targetCircleSize >> 1), 0, 360);
			}
		}

// Draw citizens
		if (difficulty != 5) {
			for (int i = 0; i < chaserCount; i++) {

				// Citizen 0 is only animated in a bonus round. Otherwise its offset keeps whatever
				// value it last had. The period of 800 below applies only to it.
				if (i != 0 || bonusRound) {

					int id = i;

					// Offsets change only after the wipe finishes and while screenState is 7.
					// Otherwise they stay frozen at the last value.
					if (isWipeDone() && GameCanvas.screenState == 7) {
						if (chaserStates[id] != 0 && chaserStates[id] != 9) {
							// Phase is staggered by id << 6 ms so citizens do not step in unison.
							// The frame offset runs 0, -1, 0, +1 in quarter-periods. With period
							// 1600: 0-400 gives 0, 401-799 gives -1, 800-1200 gives 0, 1201-1599
							// gives +1.
							int currentPeriod = (id != 0) ? 1600 : 800;
							int tmpOffset = (int) ((System.currentTimeMillis()
									+ (id << 6))
									% currentPeriod);
							guardOffset[id] = (byte) (((tmpOffset % (currentPeriod >> 1) > (currentPeriod >> 2)) ? 1
									: 0) * ((tmpOffset > (currentPeriod >> 1)) ? 1 : -1));
						} else {
							guardOffset[id] = 0;
						}
					}
				}
				GameResources.citizenSprite.setFrame(chaserFrames[i] + guardOffset[i]);
				GameResources.citizenSprite.setPosition(120 + GestureResolver.toScreen(chaserPositions[i][0] - playerX) - (GameResources.citizenSprite.getWidth() >> 1),
						160 + GestureResolver.toScreen(chaserPositions[i][1] - playerY) - (GameResources.citizenSprite.getHeight() >> 1));
				GameResources.citizenSprite.paint(canvas);
			}
		}

// Draw the player

		if (playerMode == 0 || playerMode == 2) {

			playerBlink = 0;
			if (((downPressed || upHeld || rightHeld || leftHeld || swipeDown || swipeUp || swipeRight || swipeLeft) && !paused && isWipeDone())) {
				int tmpOffset = (int) (System.currentTimeMillis() % 800L);
				// Same 0, -1, 0, +1 pattern as the citizens, with an 800 ms cycle split into 200
				// ms steps.
				playerBlink = (byte) (((tmpOffset % 400 > 200) ? 1 : 0) * ((tmpOffset > 400) ? 1 : -1));
			}
			if (playerMode == 0) {
				GameResources.playerSprite.setFrame(moveDirection + (int) playerBlink);
			} else if (playerMode == 2) {
				GameResources.playerSprite.setFrame(24);
			}
			// The player is always drawn at the screen centre.
			GameResources.playerSprite.setPosition(120 - (GameResources.playerImage.getHeight() >> 1), 160 - (GameResources.playerImage.getHeight() >> 1));
			GameResources.playerSprite.paint(canvas);

// Draw the car

			updateAnimation();

			GameResources.carSprite.setPosition(120 + GestureResolver.toScreen(carPos[0] - playerX) - (GameResources.carSprite.getWidth() >> 1),
					160 + GestureResolver.toScreen(carPos[1] - playerY) - (GameResources.carSprite.getHeight() >> 1));
			GameResources.carSprite.paint(canvas);
		}

// Draw the car interior
		if (playerMode == 1) {

			updateAnimation();

			GameResources.carSprite.setPosition(120 - (GameResources.carSprite.getWidth() >> 1),
					160 - (GameResources.carSprite.getHeight() >> 1));
			GameResources.carSprite.paint(canvas);
		}

// Draw the player when ejected
		if (playerMode == 3) {

			// This runs once per ejection. The car stays where the player was, and the player is
			// pushed one tile along bankIndex. spawnedFlag is cleared only in loadMap.
			if (!spawnedFlag) {
				carPos[0] = playerX;
				carPos[1] = playerY;
				playerX += GestureResolver.stepX(bankIndex, GestureResolver.toWorld(GameResources.tileHeight));
				playerY += GestureResolver.stepY(bankIndex, GestureResolver.toWorld(GameResources.tileHeight));
				spawnedFlag = true;
			}

			GameResources.carSprite.setPosition(120 + GestureResolver.toScreen(carPos[0] - playerX) - (GameResources.carSprite.getWidth() >> 1),
					160 + GestureResolver.toScreen(carPos[1] - playerY) - (GameResources.carSprite.getHeight() >> 1));
			GameResources.carSprite.paint(canvas);

			GameResources.playerSprite.setFrame(24);
			GameResources.playerSprite.setPosition(120 - (GameResources.playerImage.getHeight() >> 1), 160 - (GameResources.playerImage.getHeight() >> 1));
			GameResources.playerSprite.paint(canvas);
		}

// Draw the vehicles
		for (int w = 0; w < obstacleCount; w++) {
			if (difficulty == 5) {
				break;
			}
			if (obstacleActive[w]) {
				int id = w;
				// Angles map to 16 sectors, each a sixteenth wide and centred on a multiple of an
				// eighth. Anything above full minus a thirty-second wraps around to horizontal
				// frame 0. With 256: 250 gives horizontal 0, 230 (above 216) gives diagonal 3, 100
				// (above 88) gives diagonal 1.
				if (angles[id] <= angleFull - angleThirtySecond) {
					if (angles[id] > angleSevenEighths + angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficHorSprite;
						GameResources.trafficSprite.setFrame(5);
					} else if (angles[id] > angleSevenEighths - angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficDiagSprite;
						GameResources.trafficSprite.setFrame(3);
					} else if (angles[id] > angleThreeQuarters + angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficVerSprite;
						GameResources.trafficSprite.setFrame(5);
					} else if (angles[id] > angleThreeQuarters - angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficVerSprite;
						GameResources.trafficSprite.setFrame(4);
					} else if (angles[id] > angleFiveEighths + angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficVerSprite;
						GameResources.trafficSprite.setFrame(3);
					} else if (angles[id] > angleFiveEighths - angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficDiagSprite;
						GameResources.trafficSprite.setFrame(2);
					} else if (angles[id] > halfSize + angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficHorSprite;
						GameResources.trafficSprite.setFrame(4);
					} else if (angles[id] > halfSize - angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficHorSprite;
						GameResources.trafficSprite.setFrame(3);
					} else if (angles[id] > angleThreeEighths + angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficHorSprite;
						GameResources.trafficSprite.setFrame(2);
					} else if (angles[id] > angleThreeEighths - angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficDiagSprite;
						GameResources.trafficSprite.setFrame(1);
					} else if (angles[id] > quarterSize + angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficVerSprite;
						GameResources.trafficSprite.setFrame(2);
					} else if (angles[id] > quarterSize - angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficVerSprite;
						GameResources.trafficSprite.setFrame(1);
					} else if (angles[id] > angleEighth + angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficVerSprite;
						GameResources.trafficSprite.setFrame(0);
					} else if (angles[id] > angleEighth - angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficDiagSprite;
						GameResources.trafficSprite.setFrame(0);
					} else if (angles[id] > angleThirtySecond) {
						GameResources.trafficSprite = GameResources.trafficHorSprite;
						GameResources.trafficSprite.setFrame(1);
					} else {
						GameResources.trafficSprite = GameResources.trafficHorSprite;
						GameResources.trafficSprite.setFrame(0);
					}
				} else {
					GameResources.trafficSprite = GameResources.trafficHorSprite;
					GameResources.trafficSprite.setFrame(0);
				}
				GameResources.trafficSprite.setPosition(120 + GestureResolver.toScreen(basePositions[w][0] - playerX) - (GameResources.trafficSprite.getWidth() >> 1),
						160 + GestureResolver.toScreen(basePositions[w][1] - playerY) - (GameResources.trafficSprite.getHeight() >> 1));
				GameResources.trafficSprite.paint(canvas);
			}
		}

		for (int w = 0; w < blockerCount; w++) {
			if (difficulty == 5) {
				break;
			}
			// Police outside one map size from the player in either direction are skipped.
			if (blockers[w][0] - playerX > GestureResolver.toWorld(-mapWidth * GameResources.tileHeight) && blockers[w][0] - playerX < GestureResolver.toWorld(mapWidth * GameResources.tileHeight) && blockers[w][1] - playerY > GestureResolver
					.toWorld(-mapHeight * GameResources.tileHeight) && blockers[w][1] - playerY < GestureResolver.toWorld(mapHeight * GameResources.tileHeight)) {
			} else {
				continue;
			}
			int id = w;
			if (headings[id] <= angleFull - angleThirtySecond) {
				if (headings[id] > angleSevenEighths + angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeHorSprite;
					GameResources.policeSprite.setFrame(5);
				} else if (headings[id] > angleSevenEighths - angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeDiagSprite;
					GameResources.policeSprite.setFrame(3);
				} else if (headings[id] > angleThreeQuarters + angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeVerSprite;
					GameResources.policeSprite.setFrame(5);
				} else if (headings[id] > angleThreeQuarters - angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeVerSprite;
					GameResources.policeSprite.setFrame(4);
				} else if (headings[id] > angleFiveEighths + angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeVerSprite;
					GameResources.policeSprite.setFrame(3);
				} else if (headings[id] > angleFiveEighths - angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeDiagSprite;
					GameResources.policeSprite.setFrame(2);
				} else if (headings[id] > halfSize + angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeHorSprite;
					GameResources.policeSprite.setFrame(4);
				} else if (headings[id] > halfSize - angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeHorSprite;
					GameResources.policeSprite.setFrame(3);
				} else if (headings[id] > angleThreeEighths + angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeHorSprite;
					GameResources.policeSprite.setFrame(2);
				} else if (headings[id] > angleThreeEighths - angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeDiagSprite;
					GameResources.policeSprite.setFrame(1);
				} else if (headings[id] > quarterSize + angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeVerSprite;
					GameResources.policeSprite.setFrame(2);
				} else if (headings[id] > quarterSize - angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeVerSprite;
					GameResources.policeSprite.setFrame(1);
				} else if (headings[id] > angleEighth + angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeVerSprite;
					GameResources.policeSprite.setFrame(0);
				} else if (headings[id] > angleEighth - angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeDiagSprite;
					GameResources.policeSprite.setFrame(0);
				} else if (headings[id] > angleThirtySecond) {
					GameResources.policeSprite = GameResources.policeHorSprite;
					GameResources.policeSprite.setFrame(1);
				} else {
					GameResources.policeSprite = GameResources.policeHorSprite;
					GameResources.policeSprite.setFrame(0);
				}
			} else {
				GameResources.policeSprite = GameResources.policeHorSprite;
				GameResources.policeSprite.setFrame(0);
			}

			GameResources.policeSprite.setPosition(120 + GestureResolver.toScreen(blockers[w][0] - playerX) - (GameResources.policeSprite.getWidth() >> 1),
					160 + GestureResolver.toScreen(blockers[w][1] - playerY) - (GameResources.policeSprite.getHeight() >> 1));
			GameResources.policeSprite.paint(canvas);
		}

// Draw touch controls
		if (GameCanvas.screenState == 7 && !paused) {

			// Filled by getPressAndDragPos. touchPos[0] == -1 means no press.
			int[] touchPos = new int[2];
			int[] touchDrag = new int[2];
			PointerInput.getPressAndDragPos(touchPos, touchDrag);
			// Controls are drawn only for presses above y 280.
			if (touchPos[0] != -1 && touchPos[1] < 280) {

				if (playerMode == 1) {

					// Draw button bg
					int offset = GameResources.joystickBorder.getHeight() / 3;
					GameResources.gasSprite.setFrame((dragDown) ? 1 : 0);
					GameResources.brakeSprite.setFrame((dragUp) ? 1 : 0);
					GameResources.gasSprite.setPosition(touchPos[0] - (GameResources.gasSprite.getWidth() >> 1),
							touchPos[1] + offset);
					GameResources.brakeSprite.setPosition(touchPos[0] - (GameResources.brakeSprite.getWidth() >> 1),
							touchPos[1] - offset - GameResources.brakeSprite.getHeight());
					GameResources.brakeSprite.paint(canvas);
					GameResources.gasSprite.paint(canvas);
					GameResources.turnSprite.setFrame((swipeLeft) ? 1 : 0);
					GameResources.turnSprite.setPosition(touchPos[0] - offset - GameResources.turnSprite.getWidth(),
							touchPos[1] - (GameResources.turnSprite.getHeight() >> 1));
					GameResources.turnSprite.paint(canvas);
					GameResources.turnSprite.setFrame((swipeRight) ? 3 : 2);

					GameResources.turnSprite.setPosition(touchPos[0] + offset,
							touchPos[1] - (GameResources.turnSprite.getHeight() >> 1));
					GameResources.turnSprite.paint(canvas);
				}
				// Draw joystick
				else if (playerMode == 0) {

					canvas.drawImage(GameResources.joystickBorder, touchPos[0] - (GameResources.joystickBorder.getWidth() >> 1),
							touchPos[1] - (GameResources.joystickBorder.getHeight() >> 1), 0);

					int selAngle = PointerInput.checkSwipe((byte) 1, 0);

					int mapX = GestureResolver.toWorld(GameResources.joystickBorder.getWidth() >> 1);
					int maxCx = GestureResolver.toScreen(GestureResolver.stepX(selAngle, mapX));
					int maxCy = GestureResolver.toScreen(GestureResolver.stepY(selAngle, mapX));
					int cx = touchDrag[0] - touchPos[0];
					int cy = touchDrag[1] - touchPos[1];
					// The knob is clamped per axis to the point half the joystick width away at
					// the swipe angle. Each limit applies only on the side its sign points to.
					int deltaX = (cx > maxCx && maxCx >= 0) ? maxCx : ((cx < maxCx && maxCx <= 0) ? maxCx : cx);
					int deltaY = (cy > maxCy && maxCy >= 0) ? maxCy : ((cy < maxCy && maxCy <= 0) ? maxCy : cy);

					canvas.drawImage(GameResources.joystickPad, touchPos[0] + deltaX - (GameResources.joystickPad.getWidth() >> 1),
							touchPos[1] + deltaY - (GameResources.joystickPad.getHeight() >> 1), 0);

				}
			}
		}

// Draw compass
		if (hasTarget) {
			GameResources.compassSprite.paint(canvas);
		}

// Draw dialog text box
		if (paused) {
			// Clear area
			canvas.setColor(0x3A250A);
			canvas.fillRect(0, 220, 240, 70);

			// Top and bottom borders
			for (int i = 0; i < 240; i += GameResources.horBarImage.getWidth()) {
				canvas.drawImage(GameResources.horBarImage, i, 220 - GameResources.horBarImage.getHeight(), 0);
				canvas.drawImage(GameResources.horBarImage, i, 290, 0);
			}

			if (background != null) {
				// With character image
				canvas.drawImage(background, 0, 290 - background.getHeight(), Graphics.TOP | Graphics.LEFT);

				TextPager.drawText(canvas, GameResources.dialogFontSprite,
						background.getWidth() + ((240 - background.getWidth() - TextPager.textWidth) >> 1),
						220 + ((70 - TextPager.textHeight) >> 1), (byte) 0);

			} else {
				// Text only
				TextPager.drawText(canvas, GameResources.dialogFontSprite, (240 - TextPager.textWidth) >> 1,
						220 + ((70 - TextPager.textHeight) >> 1), (byte) 0);
			}

			// Scroll arrow
			if (!TextPager.isAtEnd() && System.currentTimeMillis() % 500 < 250) {
				canvas.setColor(0xCFE0E0);
				canvas.fillTriangle(219, 282, 231, 282, 225, 290);
			}
		}

// Draw timer
		if (timerStarted && GameCanvas.screenState == 7) {

			// The +1 makes the display round seconds up. 59500 ms shows "01:00", and 0 ms shows
			// "00:01".
			int iSeconds = (clockMillis / 1000) + 1;

			int minutes = iSeconds / 60; // Get minutes
			int seconds = iSeconds % 60; // Get remaining seconds

			String timerMin = Integer.toString(minutes);

			if (minutes < 10) {
				timerMin = "0" + timerMin;
			}

			String timerSec = Integer.toString(seconds);

			if (seconds < 10) {
				timerSec = "0" + timerSec;
			}

			String timerValue = timerMin + ":" + timerSec;

			// This replaces the pager's text every frame. The phone text is only drawn when
			// screenState is 8 and the timer only when it is 7, so both never share a frame.
			TextPager.setText(timerValue, GameResources.dialogFontSprite, 240, GameResources.dialogFontSprite.getHeight() << 1);
			TextPager.drawText(canvas, GameResources.dialogFontSprite, 6, 6, (byte) 0);

		}

//Draw vehicle interior stuff

		if (playerMode == 1) {

			// Fill width is proportional inside a 1 px border. A life of 5000 fills barWidth-2, and
			// 2500 fills half.
			int lifeWidth = (carLife * (barWidth - 2)) / 5000;

			// Clear area
			canvas.setColor(0x000000);
			canvas.fillRect(120 - (barWidth >> 1), 160 - (barHeight << 2),
					barWidth, barHeight);

			// Colour thresholds are 3750, 2500 and 1250.
			if (carLife > 5000 * 3 / 4) {
				canvas.setColor(0x008000);
			} else if (carLife > 5000 / 2) {
				canvas.setColor(200, 200, 0);
			} else if (carLife > 5000 / 4) {
				canvas.setColor(200, 100, 0);
			} else {
				canvas.setColor(200, 0, 0);
			}
			canvas.fillRect(120 - (barWidth >> 1) + 1, 160 - (barHeight << 2)
					+ 1, lifeWidth, barHeight - 2);

			if (dragDown || dragUp) {
				canvas.setColor(0x000000);
				canvas.fillRect(120 - (markerWidth >> 1), 160
						- (barHeight << 2) - (markerHeight << 1),
						markerWidth, markerHeight);
				int limit = GestureResolver.toScreen(255 * swipeScale);

				if (dragUp) {
					canvas.setColor(0, limit, 0);
				} else if (dragDown) {
					canvas.setColor(limit, 0, 0);
				}

				// The marker is centred, and its width scales with swipeScale the same way the
				// colour intensity above does.
				canvas.fillRect(120 - (GestureResolver.toScreen(markerWidth * swipeScale) >> 1), 160
						- (barHeight << 2) - (markerHeight << 1),
						GestureResolver.toScreen(markerWidth * swipeScale), markerHeight);
			}
		}

//Draw phone

		if (GameCanvas.screenState == 8) {

			canvas.drawImage(GameResources.phoneImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			// Draw Text
			TextPager.drawText(canvas, GameResources.phoneFontSprite, 120, 110, (byte) 1);

			// Draw scroll arrows
			if (!TextPager.isAtFirstPage() && (System.currentTimeMillis() + 125) % 500 < 250) {
				canvas.setColor(0xCFE0E0);
				canvas.fillTriangle(114, 105, 126, 105, 120, 100);
			}

			if (!TextPager.isAtEnd() && System.currentTimeMillis() % 500 < 250) {
				canvas.setColor(0xCFE0E0);
				canvas.fillTriangle(114, 110 + TextPager.textHeight + 5, 126, 110 + TextPager.textHeight + 5, 120, 110 + TextPager.textHeight + 10);
			}

		}

		// The ending image covers everything except the transition wipe.
		if (endingShown) {
			canvas.drawImage(GameResources.endingImage, 0, 0, 0);
		}

		// Draw screen transitions
		drawWipe(canvas);

	}
 
}
