package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.FFloat;
import java.util.Random;

public class Game {

	public static Random genRandom;

	// Angles, as fractions of a full circle
	public static final int CIRCLE_N_DEGREES;
	/**
	 * The shifts are exact only when CIRCLE_N_DEGREES is a multiple of 32; e.g. 256 gives 8 and
	 * 64.
	 */
	public static final int CIRCLE_1_32 = Game.CIRCLE_N_DEGREES >> 5;
	public static final int CIRCLE_2_8 = Game.CIRCLE_N_DEGREES >> 2;
	public static final int CIRCLE_4_8;
	public static final int CIRCLE_6_8;

	private static boolean gameRunning = true;
	private static boolean gamePaused;
	private static boolean gameOver;
	private static boolean levelFinished;

	// Links between crossings; entry 0 of every row is the crossing position
	public static int[][] CrossingsLinks;

	// States of the player
	public static byte playerState = ((byte) 0);

	public static int XPlayerPos; // Player position

	public static int YPlayerPos;

	public static int MAXIMUM_DISPLACEMENT_EVER; // Maximum displacement of a car in one update

	// Normal traffic cars variables
	public static boolean[] trafficCarActive; // Cars currently active

	public static byte N_TRAFFIC_CARS; // Number of normal traffic cars

	public static int[][] trafficCarPos; // [car][XPos,YPos]

	public static int[] trafficCarAngle; // Angle of every car

	public static int[] trafficCarSpeed; // Speed of every car

	public static int trafficLastCrossing[]; // Last crossing reached by the car

	public static int trafficNextCrossing[]; // Next crossing the car is heading to

	public static long trafficLastTime[];

	// Police cars variables
	public static int policeCarsActive;

	public static int[][] policeCarPos;

	/**
	 * Number of low bits holding the y tile in a packed crossing position; the bits above hold x.
	 */
	public static int basePosition;

	/*************************************************************************************
	 * Moves the traffic cars on the map
	 *************************************************************************************/
	private static void updateTrafficCars() {
		// Traffic cars only move in menu state 7
		if (TRCanvas.menuState == 7) {
			boolean scanQuery = true;
			int carDist = 0;
			int destCrossingPos = 0;
			int destCrossingAngle = 0;
			int timeDiffFP = 0; // Time between last car computation and now
			int displacement = 0;
			int displaceX = 0, displaceY = 0;

			// For every car
			for (int t = 0; t < Game.N_TRAFFIC_CARS; t++) {

				if (trafficCarActive[t]) {
					scanQuery = true;
					// We obtain the time between the last iteration of car
					// and now
					timeDiffFP = FFloat.addPrecision((int) (System.currentTimeMillis() - trafficLastTime[t]));

					// The car moves forward only if it does not collide with
					// the player, any traffic car or any police car

					int asd = -1;
					int carXPos = 0;
					int carYPos = 0;

					// We calculate next position of the car
					displacement = (FFloat.mul(trafficCarSpeed[t], timeDiffFP) / 1000);

					// The probe point lies half a car length beyond the next step, so collisions
					// are tested at the front of the car rather than at its centre.
					displaceX = FFloat.cos(trafficCarAngle[t], displacement
							+ (FFloat.addPrecision(ResourcesManager.trafficCarHor.getWidth()) >> 1));
					displaceY = FFloat.sin(trafficCarAngle[t], displacement
							+ (FFloat.addPrecision(ResourcesManager.trafficCarHor.getWidth()) >> 1));
					// Candidate front position, used only by the collision tests; the stored
					// position is not changed here.
					carXPos = trafficCarPos[t][0] + displaceX;
					carYPos = trafficCarPos[t][1] + displaceY;

					// ****************************************************************
					// TRAFFIC CAR AND PLAYER COLLISSION
					// ****************************************************************

					if ((Game.playerState == 1)) {
						// Half of each sprite, less a quarter of the traffic car width, so sprites
						// may overlap slightly before blocking; e.g. widths 20 and 16 give 10+8-4
						// = 14.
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
							// A blocked car skips steering and moving for this update.
							scanQuery = false;
						}
					}

					// ****************************************************************
					// TRAFFIC CAR AND TRAFFIC CAR COLLISSION
					// ****************************************************************

					// For every car
					while (asd < (N_TRAFFIC_CARS - 1) && scanQuery) {
						// asd starts at -1 and is increased before use, covering cars
						// 0..N_TRAFFIC_CARS-1 and stopping at the first blocker.
						asd++;// Next traffic car to check
						// Square test box of three quarters of the longer traffic car side, e.g.
						// 16x12 gives 16-4 = 12.
						if (ResourcesManager.trafficCar.getWidth() > ResourcesManager.trafficCar.getHeight())
							displacement = FFloat.addPrecision(ResourcesManager.trafficCar.getWidth()
									- (ResourcesManager.trafficCar.getWidth() >> 2));
						else
							displacement = FFloat.addPrecision(ResourcesManager.trafficCar.getHeight()
									- (ResourcesManager.trafficCar.getHeight() >> 2));

						// If this traffic car is not actually "this" car
						if (asd != t) {
							// And it colliddes with another traffic car
							if ((carXPos - trafficCarPos[asd][0] > -displacement
									&& carXPos - trafficCarPos[asd][0] < displacement)
									&& (carYPos - trafficCarPos[asd][1] > -displacement
											&& carYPos - trafficCarPos[asd][1] < displacement)) {
								scanQuery = false;
							}
						}
					}
					// Only the first policeCarsActive rows of policeCarPos are tested, so active
					// police cars must occupy those rows.
					int asdf = -1;

					// ****************************************************************
					// TRAFFIC CAR AND POLICE CAR COLLISSION
					// ****************************************************************

					while (asdf < (policeCarsActive - 1) && scanQuery) {
						asdf++;// Next police car to check
						// And it colliddes with any police car
						if ((carXPos - policeCarPos[asdf][0] < FFloat.addPrecision(
								(ResourcesManager.policeCar.getWidth() >> 1)
										+ (ResourcesManager.trafficCar.getWidth() >> 1))
								&& carXPos - policeCarPos[asdf][0] > -FFloat.addPrecision(
										(ResourcesManager.policeCar.getWidth() >> 1)
												+ (ResourcesManager.trafficCar.getWidth() >> 1)))
								&& (carYPos - policeCarPos[asdf][1] < FFloat.addPrecision(
										(ResourcesManager.policeCar.getHeight() >> 1)
												+ (ResourcesManager.trafficCar.getHeight() >> 1))
										&& carYPos - policeCarPos[asdf][1] > -FFloat.addPrecision(
												(ResourcesManager.policeCar.getHeight() >> 1)
														+ (ResourcesManager.trafficCar.getHeight() >> 1)))) {
							scanQuery = false;
						}
					}

					if (scanQuery) {
						// ****************************************************************
						// TRAFFIC CAR STATUS IN CROSSING
						// ****************************************************************

						if ((findNearCrossing(t, false)) != -1) {// Car is near a crossing
							// It chooses its next crossing

							int pedo = 0;

							// Entry 0 of a links row is the position, so row length minus one fits
							// the came-from crossing in slot 0 and the other neighbours after it.
							// The came-from crossing must appear exactly once in that row, or the
							// fill loop overruns the array or leaves a slot unset.
							int linkedCrossingsAux[] = new int[CrossingsLinks[trafficNextCrossing[t]].length
									- 1];

							// The crossing the car came from
							linkedCrossingsAux[0] = trafficLastCrossing[t];

							// The reached crossing becomes the last one here, but the row is still
							// read through trafficNextCrossing, which is only replaced below.
							trafficLastCrossing[t] = trafficNextCrossing[t];

							// For each crossing adjacent to the crossing the
							// car has reached
							for (int sd = 1; sd < CrossingsLinks[trafficNextCrossing[t]].length; sd++) {

								// If this adjacent crossing is not the one the
								// car came from
								if (CrossingsLinks[trafficNextCrossing[t]][sd] != linkedCrossingsAux[0]) {

									// This adjacent crossing may be crossing of
									// destination
									linkedCrossingsAux[pedo + 1] = CrossingsLinks[trafficNextCrossing[t]][sd];
									pedo++;

								}
							}

							// 0 - 100 to define next crossing
							int nextTraveller = (genRandom.nextInt() % 100);

							// nextInt() % 100 ranges over -99..99; adding 100 to negatives maps it
							// into 0..99.
							if ((nextTraveller % 100) < 0)
								nextTraveller += 100;

							/*********************************************************
							 * 
							 * Here the car chooses what destination crossing it
							 * will travel to: 10% of the time it goes back where it
							 * came from, otherwise one of the other adjacent
							 * crossings.
							 *********************************************************/

							if ((nextTraveller < 10) || ((linkedCrossingsAux.length - 1) == 0)) {
								// A draw below 10 (10% of draws), or a dead end with no other
								// neighbour, sends the car back.
								trafficNextCrossing[t] = linkedCrossingsAux[0];
							} else {
								int escogido;
								// Share of 0..99 for each remaining neighbour, e.g. 100 / 3 = 33.
								int xPart1 = 100 / (linkedCrossingsAux.length - 1);

								for (escogido = 1; escogido <= (linkedCrossingsAux.length - 1); escogido++) {
									if (nextTraveller < (escogido * xPart1))
										trafficNextCrossing[t] = linkedCrossingsAux[escogido];
								}

							}
						}

						// Full speed is four tiles per second. Speeds are compared with it
						// exactly, so any other full-speed value would keep a car slowed.
						int straightSpeed = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
						destCrossingPos = 0;
						destCrossingAngle = 0;
						// Crossing positions are packed tile coordinates: x is value >>
						// basePosition and y is the low basePosition bits, so with basePosition 5
						// the tile (3,7) packs as 3*32+7 = 103. A difference larger than one x
						// step means the link runs horizontally.
						carDist = CrossingsLinks[trafficNextCrossing[t]][0] - CrossingsLinks[trafficLastCrossing[t]][0];

						if (carDist > 0) {// El crucero destino es mas
											// abajo del origen
							if ((carDist > (1 << basePosition))) {
								destCrossingAngle = 0;

								// Each heading uses a lane one tile off the crossing's line: east
								// runs at row y+1, west at y-1, south at column x-1 and north at
								// x+1.
								destCrossingPos = FFloat.addPrecision(
										(((int) (Game.CrossingsLinks[trafficNextCrossing[t]][0] & (((1 << basePosition) - 1)))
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
							// carSide takes the shorter way round, wrapping through 0 when that is
							// shorter; an exact half circle or a zero gap gives -1.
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

								// Speed is reduced only from exactly straightSpeed, so it happens
								// once per turn: to 1/2-1/4-1/16 = 3/16 when turning up, 5/16 when
								// turning down; e.g. 64 becomes 12 or 20.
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
						// Turning rate is 16 angle units per second scaled by the elapsed
						// milliseconds, e.g. 16*250/1000 = 4 after 250 ms, in FFloat precision.
						vueltas = FFloat.mul(FFloat.addPrecision(16), tiempoPasado) / 1000;// Turn in this update

						// The turn never goes past the destination angle
						if (vueltas < destAngleAux)
							destAngleAux = vueltas;

						// Turns the car..
						if (carSide == 1) {
							trafficCarAngle[t] += destAngleAux;
							trafficCarAngle[t] %= Game.CIRCLE_N_DEGREES;
						} else if (carSide == -1) {

							// Pixel position of the crossing stored in trafficLastCrossing,
							// unpacked from entry 0 of its row.
							int crossingPosX = FFloat.addPrecision(((int) ((CrossingsLinks[trafficLastCrossing[t]][0]) >> basePosition) * ResourcesManager.TILEWIDTH));
							int crossingPosY = FFloat.addPrecision(((int) ((CrossingsLinks[trafficLastCrossing[t]][0]) & (((1 << basePosition)) - 1)) * ResourcesManager.TILEWIDTH));

							// A decreasing turn waits until the car's position relative to the
							// crossing tile passes the test for the destination heading; until
							// then the car keeps its heading.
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

							// Java's % keeps the sign, so a negative angle is wrapped by one full
							// circle. One add is enough because the step is below a full circle.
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
							// Lane tolerance is an eighth of a tile, e.g. 2 for a 16-pixel tile.
							// Outside it the angle is nudged by 1/32 circle towards the lane, and
							// the turning code straightens it on later updates.
							if (destCrossingAngle == 0) {
								if ((trafficCarPos[t][1] - destCrossingPos) > destAngleAux
										|| (trafficCarPos[t][1] - destCrossingPos) < (-1 * destAngleAux)) {

									if ((trafficCarPos[t][1] - destCrossingPos) > 0) {
										// Adding a full circle minus 1/32 turns back by 1/32 and
										// keeps the angle non-negative for the % below.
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
						// Caps the step so a long gap since trafficLastTime cannot move a car
						// further than MAXIMUM_DISPLACEMENT_EVER in one update.
						if ((displacement = (FFloat.mul(trafficCarSpeed[t], tiempoPasado) / 1000)) > MAXIMUM_DISPLACEMENT_EVER)
							displacement = MAXIMUM_DISPLACEMENT_EVER;

						// Calculate its sine and cosine for angle position
						trafficCarPos[t][0] += FFloat.cos(trafficCarAngle[t], displacement);
						trafficCarPos[t][1] += FFloat.sin(trafficCarAngle[t], displacement);
					}
				}
			}
		}
		// Runs on every call, whatever the menu state.
		updateTrafficCarStates();
	}

}
