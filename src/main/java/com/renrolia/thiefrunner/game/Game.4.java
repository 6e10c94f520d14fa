package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.FFloat;
import java.util.Random;

/**
 * The game play itself. Controls the main graphics and animations. Manages
 * collisions.
 * 
 */
public class Game {
	/** Random generator. */
	public static Random genRandom;

	/** Degrees in a full circle. */
	public static final int CIRCLE_N_DEGREES;
	/** One sixteenth of a circle. */
	public static final int CIRCLE_1_16 = Game.CIRCLE_N_DEGREES >> 4;
	/** One eighth of a circle. */
	public static final int CIRCLE_1_8 = Game.CIRCLE_N_DEGREES >> 3;
	/** Two eigths of a circle. */
	public static final int CIRCLE_2_8 = Game.CIRCLE_N_DEGREES >> 2;
	/** Three eigths of a circle. */
	public static final int CIRCLE_3_8 = CIRCLE_1_8 + CIRCLE_2_8;
	/** Four eigths of a circle. */
	public static final int CIRCLE_4_8 = Game.CIRCLE_N_DEGREES >> 1;
	/** Five eigths of a circle. */
	public static final int CIRCLE_5_8 = CIRCLE_4_8 + CIRCLE_1_8;
	/** Six eighths of a circle. */
	public static final int CIRCLE_6_8 = CIRCLE_3_8 << 1;
	/** Seven eighths of a circle. */
	public static final int CIRCLE_7_8 = CIRCLE_6_8 + CIRCLE_1_8;

	/**
	 * Signals if the camera follows the player or follows the last user
	 * command.
	 */
	private static boolean cameraFollowEnabled = true;

	/**
	 * If the user is holding the "down" key. Used to know if the user pushed
	 * the key.
	 */
	private static boolean downKeyWasDown = true;

	/** Signals when a conversation can be stopped. */
	private static boolean conversationReady = true;

	/** Used to know that the game is on pause. */
	private static boolean paused = false;

	/** If the camera is allowed to move. */
	private static boolean cameraLocked = false;

	/** If the resources were loaded. */
	private static boolean loaded = false;

	/** The width, from 0, of the background, in tiles. */
	public static int N_TILES_WIDTH;

	/** The height, from 0, of the background, in tiles. */
	public static int N_TILES_HEIGHT;

	/** The coordinates of the car of the player. */
	public static int XPlayerPos, YPlayerPos;

	/** Maximums and or minimums for the car acceleration. */
	public static int carPlayerMaxAccel = 250;
	public static int carPlayerMinAccel = 100;
	
	/** Maximum rotation velocity for the car. */
	public static int carPlayerMaxRotSpeed = 32;

	/** The initial speed of the player car. */
	public static int carPlayerSpeed = 5;

	/** The time when each traffic car was rendered for the last time. */
	public static long[] trafficLastTime;

	/** Number of traffic cars in the mission. */
	public static byte N_TRAFFIC_CARS;

	/** What traffic cars are currently active. */
	public static boolean[] trafficCarActive;

	/** The coordinates of all traffic cars. */
	public static int[][] trafficCarPos;

	/** The maximum displacement allowed in a single update. */
	public static int MAXIMUM_DISPLACEMENT_EVER;

	/** Number of civilians in the mission. */
	public static byte N_CIVILIANS;

	/** The coordinates of all civilians. */
	public static int[][] civilPos;

	/** The time when each civilian was rendered for the last time. */
	public static long[] civilLastTime;

	/** How much time the civilian has being either walking or standing. */
	public static long[] civilActionTime;

	/** The frame of the animation that the civilian should be showing. */
	public static byte[] frameCivil;

	/** Signals in what state the civilian is. */
	public static byte[] civilState;

	/** If the player is trying to escape from civilians. */
	public static boolean civilEscape;

	/** Updates the position and status of all civilians. */
	private static void updateCivilians() {
		// Civilians move only while the menu state is 7; in any other state nothing here runs, not
		// even the timestamp refresh.
		if (TRCanvas.menuState != 7) {
			// Don't execute anything.
			return;
		}

		if (civilEscape) {
			/*
			 * The civilian in position 0 uses this separate mechanism to
			 * react to the player.
			 */
			if (civilState[0] != 9) {
				// If the civilian still can see the player...
				int maxDist = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 4);
				// The player must be strictly inside a square reaching four tiles from this
				// civilian on each axis, in fixed point.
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

					// Sectors are tested from the highest down, so an angle exactly on a boundary
					// goes to the lower sector.
					if (directionAngle > CIRCLE_7_8) {
						civilState[0] = 5;
						yDiff = -1;
						xDiff = 1;
					} else if (directionAngle > CIRCLE_6_8) {
						civilState[0] = 1;
						yDiff = -1;
						xDiff = 0;
					} else if (directionAngle > CIRCLE_5_8) {
						civilState[0] = 8;
						yDiff = -1;
						xDiff = -1;
					} else if (directionAngle > CIRCLE_4_8) {
						civilState[0] = 4;
						yDiff = 0;
						xDiff = -1;
					} else if (directionAngle > CIRCLE_3_8) {
						civilState[0] = 7;
						yDiff = 1;
						xDiff = -1;
					} else if (directionAngle > CIRCLE_2_8) {
						civilState[0] = 2;
						yDiff = 1;
						xDiff = 0;
					} else if (directionAngle > CIRCLE_1_8) {
						civilState[0] = 6;
						yDiff = 1;
						xDiff = 1;
					} else {
						civilState[0] = 3;
						yDiff = 0;
						xDiff = 1;
					}

					frameCivil[0] = getFrameIndex(civilState[0]);

					// Update the position of the civilian!!
					if (xDiff != 0 || yDiff != 0) {
						int movX, movY;
						// Speed is three tiles per second in fixed point: 100 ms gives 3/10 of a
						// fixed-point tile.
						int distance = (int) (System.currentTimeMillis()
								- civilLastTime[0])
								* FFloat.addPrecision(ResourcesManager.TILEWIDTH * 3)
								/ 1000;
						// The cap keeps a long gap between updates from moving the civilian past
						// whole tiles in one step.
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
						// Tile indexes are row-major: the row comes from y, the column from x, and
						// both offsets come from the walker sprite size.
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

						// The code cancels the move whenever the tile is open for cars, so
						// civilians stay off car tiles.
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
								boolean upLeftBlock, upRightBlock;
								// On a diagonal this is the tile in the new row and old column; if
								// it is open for cars the vertical step is dropped.
								upLeftBlock = isTileOpenForCars(newTileIndex
										- xDiff);
								// This is the tile in the new column and old row; if it is open
								// for cars the horizontal step is dropped.
								upRightBlock = isTileOpenForCars(newTileIndex
										- (N_TILES_WIDTH * yDiff));
								if (upLeftBlock) {
									movY = 0;
								}
								if (upRightBlock) {
									movX = 0;
								}

								if (upLeftBlock == upRightBlock) {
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
					civilState[0] = 0;
				}

				// The timestamp is refreshed even when the player is out of range, so later moves
				// do not add up the idle time.
				civilLastTime[0] = System.currentTimeMillis();
			} else {
				frameCivil[0] = getFrameIndex(civilState[0]);
			}
		}

		// Index 0 is never moved by this loop, even when the escape mechanism is off.
		for (int i = 1; i < N_CIVILIANS; i++) {
			long currentTime = System.currentTimeMillis();
			// When execution is paused, only the timestamp is refreshed, so the paused time is not
			// walked afterwards.
			if (continueExecution()) {

				// Civilian walking in a random direction. Check if it hit
				// anything.
				boolean collision = false;
				if (civilState[i] != 0) {
					// Tile column and row ahead of the civilian.
					int initialTile, finalTile;
					int directionAngle;

					// The state codes give the same directions as above: 3 is +x, 2 is +y, 4 is
					// -x, and any other state is -y.
					if (civilState[i] == 3) {
						directionAngle = 0;
					} else if (civilState[i] == 2) {
						directionAngle = CIRCLE_N_DEGREES >> 2;
					} else if (civilState[i] == 4) {
						directionAngle = CIRCLE_N_DEGREES >> 1;
					} else {
						directionAngle = CIRCLE_N_DEGREES
								- (CIRCLE_N_DEGREES >> 2);
					}

					int miliSeconds = (int) (currentTime - civilLastTime[i]);
					int walk = FFloat.addPrecision(ResourcesManager.TILEWIDTH * 1) * miliSeconds / 1000;
					// The look-ahead adds a quarter of the sprite width and is computed before the
					// cap, so detection reaches beyond the real step.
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
					// initialTile is the column and finalTile is the row, each offset by
					// TILEWIDTH_2 before dividing.
					initialTile = (FFloat.quitPrecision(civilPos[i][0] + movX) + ResourcesManager.TILEWIDTH_2)
							/ ResourcesManager.TILEWIDTH;
					finalTile = (FFloat.quitPrecision(civilPos[i][1] + movY) + ResourcesManager.TILEWIDTH_2)
							/ ResourcesManager.TILEWIDTH;

					// Collision?
					if (((civilPos[i][0] + movX) < 0
							|| initialTile >= N_TILES_WIDTH
							|| (civilPos[i][1] + movY) < 0
							|| finalTile >= N_TILES_HEIGHT || isTileOpenForCars(finalTile
							* N_TILES_WIDTH + initialTile))) {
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

				// nextInt() % 4 is in -3..3; shifting negatives by 4 gives 0..3, so the new state
				// is 1..4.
				if ((civilState[i] == 0) && (civilActionTime[i] > 1500)) {
					// Create a different random start state.
					byte randNum = (byte) (genRandom.nextInt() % 4);
					if (randNum < 0) {
						randNum += 4;
					}
					civilState[i] = (byte) (randNum + 1);
					frameCivil[i] = getFrameIndex(civilState[i]);
					civilActionTime[i] = 0;
				} else if ((civilState[i] != 0)
						&& ((civilActionTime[i] > 3000) || collision)) {
					// The civilian has walked too long or it has collided.
					// Stop it.
					civilState[i] = 0;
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
		// Speeds are compared against a maximum of eight tiles, in fixed point.
		int maxSpeed = FFloat.addPrecision(8 * ResourcesManager.TILEWIDTH);
		// Rotate according to car maximum speed?
		if (carPlayerSpeed < -(maxSpeed) / 30) {
			offsetX = FFloat.sineF(-carPlayerSpeed, (maxSpeed << 4) / 10,
					-8,
					FFloat.addPrecision(carPlayerMaxRotSpeed) >> 1,
					(FFloat.addPrecision(carPlayerMaxRotSpeed) >> 1));
			// Negative sine output is clamped to 0, so rotation never reverses.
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
				// Above half the maximum speed, the rotation stays between 47.5% and 52.5% of the
				// maximum rotation speed.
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
		relation = (direction * carPlayerSpeed) > 0 ? (int) ((long) (elapsedTime <<  1))
				: (int) (-elapsedTime);
		if (relation < 0) {
			// Slow down using a hyperbola to make the curve.
			curve = FFloat.hyperbola(relation,
					1,
					-1550,
					-20,
					-13000);
		} else {
			// 0x08 * 252 = 2016, so after about 1008 ms of pushing in the same direction the curve
			// switches.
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
		// Braking scales by the minimum acceleration over -12; pushing forward scales by the
		// maximum over 6.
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
			if (TRCanvas.menuState == 7) {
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

			// Only active cars get a fresh timestamp.
			if (trafficCarActive[i]) {
				trafficLastTime[i] = System.currentTimeMillis();
			}

		}
	}

}
