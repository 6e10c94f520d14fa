package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.input.UserInput;
import com.renrolia.thiefrunner.resources.Ktext;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.resources.Sound;
import com.renrolia.thiefrunner.tools.FFloat;

public class Game
{
    
    // Circle divisions
    
    public static final int CIRCLE_N_DEGREES = FFloat.addPrecision(64);

	/**
	 * The full circle is 64 steps. CIRCLE_1_64 is one step, CIRCLE_1_8 eight, CIRCLE_2_8 (a
	 * quarter) sixteen, CIRCLE_3_8 twenty-four and CIRCLE_4_8 thirty-two. Angles elsewhere are
	 * kept in [0, CIRCLE_N_DEGREES).
	 */
	public static final int CIRCLE_1_64 = CIRCLE_N_DEGREES >> 6;
    public static final int CIRCLE_1_32 = CIRCLE_N_DEGREES >> 5;
    public static final int CIRCLE_1_16 = CIRCLE_N_DEGREES >> 4;
    public static final int CIRCLE_1_8 = CIRCLE_N_DEGREES >> 3;
    public static final int CIRCLE_2_8 = CIRCLE_N_DEGREES >> 2;
    public static final int CIRCLE_3_8 = CIRCLE_1_8 + CIRCLE_2_8;
    public static final int CIRCLE_4_8 = CIRCLE_N_DEGREES >> 1;
    public static final int CIRCLE_5_8 = CIRCLE_4_8 + CIRCLE_1_8;
    public static final int CIRCLE_6_8 = CIRCLE_3_8 << 1;
    public static final int CIRCLE_7_8 = CIRCLE_6_8 + CIRCLE_1_8;

    // Generic stuff
    public static boolean finishGame;

    // User input
    
    public static boolean pressUp;
    public static boolean pressDown;
    public static boolean pressLeft;
    public static boolean pressRight;

    public static boolean pressGas;
    public static boolean pressBrake;

    public static boolean pressSoftL;
    public static boolean pressSoftR;
    public static boolean pressFire;
    public static boolean pressBack;

    // Touch-screen user input (false when touch-screen user input is not supported)
    
    public static boolean tPressUp;
    public static boolean tPressDown;
    public static boolean tPressLeft;
    public static boolean tPressRight;

    public static boolean tPressGas;
    public static boolean tPressBrake;

    public static boolean tPressSoftL;
    public static boolean tPressSoftR;

    private static boolean cameraFollowEnabled = true;
    private static boolean downKeyWasDown = true;
    private static boolean collisionEnabled = true;

    private static boolean civiliansReady = true;
    private static boolean conversationReady = true;

    private static boolean paused;
    private static boolean cameraLocked;
    private static boolean spareFlagK;
    private static boolean loaded;

    // iPaintLeftLimit and iPaintUpperLimit store the top-left coordinate of the viewport, expressed
    // in tiles, and NOT in pixels:
    
    public static int N_TILES_WIDTH, N_TILES_HEIGHT;
    public static int
    		iPaintLeftLimit,						// the number of TILES from the left side of the map to offset when drawing things
    		iPaintingWidth,                         // the number of X TILES we should draw, which is
                                                    // indeed the size of the viewport measured in tiles.
    		
    		iPaintUpperLimit;                      	// The number of TILES from the upper side of the map to offset when drawing things
    public static int iPaintingHeight;
    
    public static int[][] CrossingsLinks;

	public static int XPlayerPos;                    // player x position - FFLOAT FORMAT
	public static int YPlayerPos;                    // player y position - FFLOAT FORMAT
    public static long playerLastTime;
    public static byte framePlayer;

	public static int[] auxCarPlayerPos = new int[2];          // position of the player's car, which the player cannot walk through
	public static int carPlayerLife;

    public static int carPlayerSpeed = 5;                       // pixels/s
    public static int carPlayerAngle = 0;                       // [0..CIRCLE_N_DEGREES]
    public static int carPlayerAccel = 0;                       // pixels/s^2
    public static int carPlayerLastCrossing;             // the number of the last crossing the player passed through

    public static long holdTime;                               // Hold time (milliseconds)
    public static long noActionTime;
    public static byte playerState = 0;               // STATE OF CAR / WALKING

    public static boolean onConversation;

    public static boolean missionPointActive; // show the mission point image
    
    public static int posXmission,
    					posYmission;

    public static int circleMissionWidth = 22;
    public static int missionPhase;

    public static boolean unreadMessage;

    public static int points;                                    // Normal points achieved so far
    public static int[][][] humanTarget;			 // when activated, store the radar's CIRCLE LOCATION for displaying purposes

	public static long lastTimeRead;
    public static int timer;
    public static boolean chronoActive;                // Keeps chrono-mission points counting
    private static int aimCounter;

    public static byte N_TRAFFIC_CARS;                   // Number of traffic cars on the scenario
    public static boolean[] trafficCarActive;
    public static int[][] trafficCarPos; 
    public static int[] trafficCarAngle;  
    public static int[] trafficCarSpeed;

    public static int policeCarsActive;
    public static int[][] policeCarPos; 
    public static int[] policeCarAngle;  
    public static int[] policeCarSpeed;
    public final static int MINIMUM_COLLISION_DISPLACEMENT = FFloat.addPrecision(5), 
    			MINIMUM_COLLISION_DAMAGE = FFloat.addPrecision(10);

    public static int MAXIMUM_DISPLACEMENT_EVER;
    public static int basePosition;

    public static int[][] civilPos; 		// Ffloat format
    public static byte[] civilState; 
    public static boolean civilEscape;
    

    public static void updateGame() {      
        if (Game.continueExecution()) {

            //**************************************************************
            // Control in mainMap (menu state 7)
            //**************************************************************

            // If not on a conversation
            if (!Game.onConversation) {
                // Soft left or back pauses sound and opens the pause menu. The flags are cleared
                // first so the press does not repeat on return.
                if (Game.pressSoftL || tPressSoftL || Game.pressBack) {
                    Sound.pauseSound(true);

                    Game.pressBack = false;
                    tPressSoftL = false;
                    Game.pressSoftL = false;

                    TRCanvas.pause((byte) 9, 1);
                    ResourcesManager.loadTextSource(0);
                    
                } else if (Game.pressSoftR || tPressSoftR) {
                    TRCanvas.menuState = 8;                 
                    // Opening the message view halves the volume and marks messages as read.
                    Sound.setVolume(Sound.getVolume() >> 1);

                    Game.unreadMessage = false;
                    
                    Game.updateDialogText();
                }
            }

            // If the game is over
            if ((playerState == 1) && (carPlayerLife <= 0) && (TRCanvas.menuState == 7)) {
                
            	// A car with no life left moves the state to 3, which ends a timed mission below.
            	playerState = 3;
            }

            // Update circle width
            if (TRCanvas.menuState == 7) { 

            	if (civilEscape) {

            		// Follow the escaping civilian
            		posXmission = civilPos[0][0];
	               	posYmission = civilPos[0][1];	

					final int centralRadius = FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1;
					// oscillation repeats every 1000 ms between a quarter of centralRadius and
					// centralRadius. radius adds half a tile so the outer marks never sit on the
					// civilian.
					final int oscillation = FFloat.sineF((int)(System.currentTimeMillis() % 1000L), 1000, 1, centralRadius >> 2, centralRadius);
					final int radius = oscillation + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1);

            		final int increment = Game.CIRCLE_1_16 >> 1;
            		int actualIncrement = 0;

            		// One full turn per second. For example, at 250 ms this is 16 steps, a quarter
            		// turn.
            		actualIncrement = (int)(System.currentTimeMillis() % 1000L) * Game.CIRCLE_N_DEGREES / 1000;

		            for (int i=0; i < 4; i++) {

			            // Update the 'circles' display
			            humanTarget[i][0][0] = Game.posXmission + FFloat.cos(actualIncrement, radius);
			            humanTarget[i][0][1] = Game.posYmission + FFloat.sin(actualIncrement, radius);

			            humanTarget[i][1][0] = Game.posXmission + FFloat.cos((actualIncrement + increment) % Game.CIRCLE_N_DEGREES, oscillation);
			            humanTarget[i][1][1] = Game.posYmission + FFloat.sin((actualIncrement + increment) % Game.CIRCLE_N_DEGREES, oscillation);

			            humanTarget[i][2][0] = Game.posXmission + FFloat.cos((actualIncrement + Game.CIRCLE_1_16) % Game.CIRCLE_N_DEGREES, radius);
			            humanTarget[i][2][1] = Game.posYmission + FFloat.sin((actualIncrement + Game.CIRCLE_1_16) % Game.CIRCLE_N_DEGREES, radius);

			            // The four marks sit a quarter turn apart. Each has an outer point, a
			            // midpoint a 1/32 turn later on the inner radius, and a second outer point
			            // 1/16 turn later.
			            actualIncrement = (actualIncrement + Game.CIRCLE_2_8) % Game.CIRCLE_N_DEGREES;
		            }
				} else {         
					final int base = FFloat.addPrecision(1 * ResourcesManager.TILEWIDTH);
				    // Width pulses once per second between a quarter tile and a full tile, then
				    // doubles.
				    circleMissionWidth = FFloat.sineF((int)(System.currentTimeMillis() % 1000L), 1000, 1, base >> 2, base) << 1;		            	
            	}           
            }

                        
            if (TRCanvas.menuState == 7 && playerState == 0) {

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
                    // Walking speed is 3 tiles per second. For example, after 50 ms the step l is
                    // 0.15 of a tile in FFloat format.
                    int l = (int)(System.currentTimeMillis() - playerLastTime) * 
							FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH) / 1000;
                    // The tile look-up probes a quarter player width beyond the step, so blocking
                    // starts before the sprite reaches the wall.
                    final int distance = l + (FFloat.addPrecision(ResourcesManager.player.getWidth()) >> 2);

                    if (l > Game.MAXIMUM_DISPLACEMENT_EVER) {
                        l = Game.MAXIMUM_DISPLACEMENT_EVER;
                    }

		    		final int angle = FFloat.atan2(0, 0, dx, dy, (byte)1);
		    		final int displaceX = FFloat.cos(angle, distance);
		    		final int displaceY = FFloat.sin(angle, distance);
		    		final int movX = FFloat.cos(angle, l);
		    		final int movY = FFloat.sin(angle, l);
		    		
                    // Walking in the map
                    final int distPos = (FFloat.quitPrecision(Game.YPlayerPos + displaceY) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * Game.N_TILES_WIDTH 
                    		+ (FFloat.quitPrecision(Game.XPlayerPos + displaceX) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                    
                    // Blocking is only checked when the probed tile differs from the current one.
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
                    // Clearing the press flags above is what stops movement. Each axis moves only
                    // while one of its flags survives.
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
	                    // The same reach, half a car width plus a quarter player width, is used on
	                    // both axes.
	                    if (Game.trafficCarActive[i] && XPlayerPos - Game.trafficCarPos[i][0] > - distX && XPlayerPos - Game.trafficCarPos[i][0] < distX
								&& YPlayerPos - Game.trafficCarPos[i][1] > - distX && YPlayerPos - Game.trafficCarPos[i][1] < distX) {
							collision = true;
	                    }
					}
				}

                // If collision, the player has been run over
                if (collision) {
	                // playerState: 0 walking, 1 driving, 2 run over, 3 car destroyed.
	                playerState = 2;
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
            if (TRCanvas.menuState == 7 && playerState == 1) {

            	// Milliseconds since the previous frame. playerLastTime is only updated at the end
            	// of updateGame, so that assignment must stay after all movement code.
            	final long time = System.currentTimeMillis() - playerLastTime;
            	Game.holdTime += time;
            	
                // FORWARD PRESSED  ?
                if (pressBrake || tPressBrake) {
                    // Brake is tested first, so it wins when both pedals are pressed. Releasing
                    // both resets holdTime and the acceleration.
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
				// Steering direction flips when reversing, so the wheel acts like a real car's.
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
				// t is elapsed ms in FFloat format. Dividing t*t by 2000000 converts ms squared to
				// seconds squared and halves it, so dist = v*t + a*t^2/2.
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

				// Driving is allowed only on tiles not open for civilians. First the full move is
				// tried, then x alone with y pinned inside its tile, then y alone with x pinned.
				// If all three are blocked the car does not move.
				if (!Game.isTileOpenForCivils((FFloat.quitPrecision(Game.YPlayerPos + movY) + error) / ResourcesManager.TILEWIDTH * Game.N_TILES_WIDTH + ((FFloat.quitPrecision(Game.XPlayerPos + movX) + error) / ResourcesManager.TILEWIDTH))) {
					Game.XPlayerPos += movX;
					Game.YPlayerPos += movY;
				} else if (!Game.isTileOpenForCivils((FFloat.quitPrecision(Game.YPlayerPos) + error) / ResourcesManager.TILEWIDTH * Game.N_TILES_WIDTH + ((FFloat.quitPrecision(Game.XPlayerPos + movX) + error) / ResourcesManager.TILEWIDTH))) {
					Game.XPlayerPos += movX;
					// curve X position
					final int tileValue = (FFloat.quitPrecision(Game.YPlayerPos + movY) + error) / ResourcesManager.TILEWIDTH;
					if (movY > 0) {
						// One pixel short of the half-tile rounding border, so the rounded tile
						// stays the one before tileValue. For example, with a 16-pixel tile and
						// tileValue 5: 80 - 9 = 71, and (71 + 8) / 16 = 4.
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

				// Probe point at the car's front, or its rear when reversing. It lies half the
				// diagonal sprite width ahead and is capped at MAXIMUM_DISPLACEMENT_EVER. The
				// added half tile gives the same rounding as TILEWIDTH_2 elsewhere.
				int px = Game.XPlayerPos + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1) + FFloat.cos(a, length) * (Game.carPlayerSpeed > 0 ? 1 : -1);
				int py = Game.YPlayerPos + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1) + FFloat.sin(a, length) * (Game.carPlayerSpeed > 0 ? 1 : -1);
				int pos = (FFloat.quitPrecision(py) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + (FFloat.quitPrecision(px) / ResourcesManager.TILEWIDTH);
				int frameTime = FFloat.addPrecision((int)(System.currentTimeMillis() - lastTimeRead));
				int damageFactor = 4;

				if (isTileOpenForCivils(pos)) {

					// Block going through the borders or at least try to do
					final int factor = Game.carPlayerSpeed > 0 ? 1 : -1;
					// sign1 is -1 when the heading has a negative cosine (between a quarter and
					// three quarters of a turn). sign2 is +1 when the sine is positive (first half
					// turn). Together they pick the neighbour tiles behind the probe point.
					int sign1 = a >= Game.CIRCLE_2_8 && a < Game.CIRCLE_6_8 ? -1 : 1;
					int sign2 = a >= 0 && a < Game.CIRCLE_4_8 ? 1 : -1;
					// s folds the heading into 0..4: (a % half turn) >> 2 gives 0..7 whole units,
					// where 4 is a quarter turn, and the fold measures distance from that quarter.
					// s is 4 when heading along the x axis and 0 when heading along the y axis.
					int s = FFloat.quitPrecision((a % Game.CIRCLE_4_8) >> 2);
					s = s > 4 ? s-4 : 4-s;

					// px is reused as the push-back distance: speed * ms / 500, twice the distance
					// covered since lastTimeRead.
					px = FFloat.mul(Game.carPlayerSpeed, frameTime) / 500;

					if (px > Game.MAXIMUM_DISPLACEMENT_EVER) {
						px = Game.MAXIMUM_DISPLACEMENT_EVER;
					}

					// Process damage and new position based on the angle the car is moving from
					if (!isTileOpenForCivils(pos - (factor*sign1))) {
						// Only clearly diagonal headings are mirrored. Half turn minus angle
						// reverses the x component. Headings within 1/32 turn of an axis keep
						// their angle and are only pushed back.
						if ((a > Game.CIRCLE_1_8 + Game.CIRCLE_1_32 && a < Game.CIRCLE_3_8 - Game.CIRCLE_1_32)
							|| (a > Game.CIRCLE_5_8 + Game.CIRCLE_1_32 && a < Game.CIRCLE_7_8 - Game.CIRCLE_1_32)
						) {
							Game.carPlayerAngle = Game.CIRCLE_4_8 - Game.carPlayerAngle;
						}

						if (Game.carPlayerAngle < 0) {
							Game.carPlayerAngle += Game.CIRCLE_N_DEGREES;
						}

						Game.XPlayerPos -= px * sign1;
						// Subtracting accel >> 0 subtracts the whole value, so this sets the
						// acceleration to zero.
						Game.carPlayerAccel -= Game.carPlayerAccel >> 0;
						// Hitting a horizontal neighbour: speed loses speed >> (s+1), and s
						// becomes the damage weight. For example, s = 4 keeps 31/32 of the speed,
						// while s = 0 halves it.
						Game.carPlayerSpeed -= Game.carPlayerSpeed >> (s + 1);
						damageFactor = s;

					} else if (!isTileOpenForCivils(pos - (factor * sign2*Game.N_TILES_WIDTH))){
						if ((a > Game.CIRCLE_3_8 + Game.CIRCLE_1_32 && a < Game.CIRCLE_5_8 - Game.CIRCLE_1_32)
								|| a < Game.CIRCLE_1_8 - Game.CIRCLE_1_32
								|| a > Game.CIRCLE_7_8 + Game.CIRCLE_1_32
							) {

							// Full turn minus angle reverses the y component. It applies only to
							// headings near the x axis, outside a 1/32 turn band around the
							// diagonals.
							Game.carPlayerAngle = Game.CIRCLE_N_DEGREES - Game.carPlayerAngle;
						}

						Game.YPlayerPos -= px * sign2;
						Game.carPlayerAccel -= Game.carPlayerAccel >> 0;
						Game.carPlayerSpeed -= Game.carPlayerSpeed >> (4 - s + 1);
						damageFactor = 4 - s;

					} else {
						Game.XPlayerPos -= px * sign1;
						Game.YPlayerPos -= px * sign2;
						Game.carPlayerAccel = 0;
						Game.carPlayerSpeed = 0;
					}

					// Damage grows with |speed| / 4 times damageFactor, shifted down by 4. It uses
					// the speed already reduced by the branch above.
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
							// Folds the angle difference into 0..quarter turn, so front and rear
							// hits count alike. The cosine below gives the full push head-on and
							// almost none for a sideways graze.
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

							// The push is reversed if it brought the player closer to the other
							// car along either axis. length is only a flag here.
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
							length = (a - Game.carPlayerAngle - Game.CIRCLE_1_32) % Game.CIRCLE_N_DEGREES;
							if (length < 0) length += Game.CIRCLE_N_DEGREES;
							// Sixteen sectors of 4 steps each. Subtracting CIRCLE_1_32 above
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
							// The heading difference is measured in 1/16 turns with a floor of 2,
							// so any traffic-car hit at least halves the speed. Damage scales by
							// the same factor.
							length /= Game.CIRCLE_1_16;
							length = length < 2 ? 2 : length;
							Game.carPlayerSpeed /= length;
							carPlayerLife = carPlayerLife - (FFloat.quitPrecision(length * FFloat.mul(FFloat.mul(((carPlayerSpeed < 0 ? -carPlayerSpeed : carPlayerSpeed) >> 2) + (Game.trafficCarSpeed[i] >> 2), frameTime) / 1000, Game.MINIMUM_COLLISION_DAMAGE)) >> 1);
						}
					}


					reachX = FFloat.addPrecision((ResourcesManager.policeCar.getWidth() >> 1) + (ResourcesManager.carPlayer.getWidth() >> 1));
					reachY = FFloat.addPrecision((ResourcesManager.policeCar.getHeight() >> 1) + (ResourcesManager.carPlayer.getHeight() >> 1));

					// Only the first policeCarsActive entries are tested, with no per-car active
					// flag. Active police cars must occupy the low indices.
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
							// The police car is pushed the opposite way by the same amount, so the
							// pair separates.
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
								// The sign tests are inverted relative to the player's block
								// because the police car moved by -px and -py.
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
							length = (a - Game.carPlayerAngle - Game.CIRCLE_1_32) % Game.CIRCLE_N_DEGREES;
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
							// Unlike with traffic cars there is no floor. Headings within 1/16
							// turn give 0, so speed is kept and the life loss below is zero.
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
					// Entry 0 of each CrossingsLinks row packs the tile x above basePosition and
					// the tile y in the low bits. The following entries are indices of linked
					// crossings.
					length = (Game.CrossingsLinks[Game.carPlayerLastCrossing].length - 1);
					int[][] linkArray = new int[length][2];

					final int tileX = FFloat.quitPrecision(Game.XPlayerPos) / ResourcesManager.TILEWIDTH;
					final int tileY = FFloat.quitPrecision(Game.YPlayerPos) / ResourcesManager.TILEWIDTH;
					boolean calculated = false;

					for (int i = 0; i < length && !calculated; i++) {
						final int value = Game.CrossingsLinks[Game.CrossingsLinks[Game.carPlayerLastCrossing][i+1]][0];
						linkArray[i][0] = value >> Game.basePosition;

						// The car must be within one tile in x and in y, or two tiles below for
						// the single row value tested, before it counts as reaching that crossing.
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
					// A negative last crossing is reset to crossing 1.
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
            if (TRCanvas.menuState == 7) {

				final int angle = FFloat.atan2(XPlayerPos, YPlayerPos, posXmission, posYmission, (byte)1);

            	// Eight compass frames, each covering 1/8 turn centred on a multiple of 1/8 by the
            	// 1/16 offset. Angles in the last half sector wrap to frame 2 like those near
            	// zero.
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

	        if (Game.chronoActive && TRCanvas.menuState == 7) {
                final long curTime = System.currentTimeMillis();
                // The timer counts down in ms. lastTimeRead is refreshed even when execution is
                // paused, so paused time is never charged. The collision code above reads
                // lastTimeRead before this update.
                final int fullDiff = (int) (curTime - Game.lastTimeRead);

                if (continueExecution()) {
                    Game.timer -= fullDiff;
                }

                Game.lastTimeRead = curTime;
            }
        }

        if (TRCanvas.menuState == 7) {
			// The viewport is centred on the player in tiles. The result can be negative near the
			// map's left or top edge.
			iPaintLeftLimit = (FFloat.quitPrecision(Game.XPlayerPos) / ResourcesManager.TILEWIDTH) - (iPaintingWidth >> 1);
			iPaintUpperLimit = (FFloat.quitPrecision(Game.YPlayerPos) / ResourcesManager.TILEWIDTH) - (iPaintingHeight >> 1);
        }
        
        if (TRCanvas.menuState == 7) {
            updateMission();

            // Update dialog text position
            if (Game.onConversation && continueExecution()) {
            
                boolean downPressed = false;
                boolean downPressed2 = false;

                // Any key press or pointer pressed or dragged advances text
                UserInput.getClickPos(TRCanvas.touchPos);
                if (TRCanvas.touchPos[0] != -1) {
                    downPressed = true;
                    UserInput.eventReceived();
                }

                // collisionEnabled and downKeyWasDown act as latches. Fire and down each advance
                // the dialog once per press and are released below only when the key is up.
                if (!Game.collisionEnabled && UserInput.isKeyFire()) {
                    downPressed = true;
                    Game.collisionEnabled = true;
                }

                if (!Game.downKeyWasDown && UserInput.isKeyDown()) {
                    downPressed2 = true;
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
                    	if (!Game.cameraLocked) {
                            Game.tPressDown = true;
                            Game.cameraLocked = true;
                        }
                    } else {
                    	Game.cameraLocked = false;
                    }

					// Set up
                    if (iDragAngle > Game.CIRCLE_5_8 - Game.CIRCLE_1_16 && iDragAngle < Game.CIRCLE_7_8 + Game.CIRCLE_1_16) {
    	                if (!Game.paused) {
                            Game.tPressUp = true;
                            Game.paused = true;
                        }
                    } else {
                    	Game.paused = false;
                    }

					// Set left
					if (iDragAngle > Game.CIRCLE_3_8 - Game.CIRCLE_1_16 && iDragAngle < Game.CIRCLE_5_8 + Game.CIRCLE_1_16) {
    	                if (!Game.spareFlagK) {
                            Game.tPressLeft = true;
                            Game.spareFlagK = true;
                        }
                    } else {
                    	Game.spareFlagK = false;
                    }

					// Set right
					if ((iDragAngle > 0 && iDragAngle < Game.CIRCLE_1_8 + Game.CIRCLE_1_16)
						|| iDragAngle > Game.CIRCLE_7_8 - Game.CIRCLE_1_16
					) {
						if (!Game.loaded) {
							Game.tPressRight = true;
							Game.loaded = true;
						}
					} else {
						Game.loaded = false;
					}
                }


                boolean keyPressed = downPressed2 || tPressDown;

                if (!Ktext.isEnd() && (downPressed || keyPressed || pressSoftR)) {
                    Ktext.scrollDownText();

                } else if (Ktext.isEnd()) {
                    if (downPressed || pressSoftR) {
                        // After a failure (negative phase) the end of the dialog sets -2.
                        // Otherwise the mission moves on one phase.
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
                Game.collisionEnabled = false;
            }


            // Check if we are touching the point status
            boolean collision = (Game.missionPointActive && !civilEscape 				// normal missions
							&& (XPlayerPos - Game.posXmission > -FFloat.addPrecision(ResourcesManager.TILEWIDTH)
							&& XPlayerPos - Game.posXmission < FFloat.addPrecision(ResourcesManager.TILEWIDTH)
							&& YPlayerPos - Game.posYmission > -FFloat.addPrecision(ResourcesManager.TILEWIDTH)
							&& YPlayerPos - Game.posYmission < FFloat.addPrecision(ResourcesManager.TILEWIDTH)));

	   		if (collision) {
                // Remaining time is added to the score.
                Game.points += Game.timer;
			
                // Setting both latches stops the held key from skipping the next dialog page at
                // once.
                Game.collisionEnabled = true;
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

	   		// The civilian is caught only when overlapping within one player size and also
	   		// pressing fire or touching.
	   		if (collision && (Game.pressFire || TRCanvas.touchPos[0] != -1)) {

                Game.points += timer;
			
                Game.collisionEnabled = true;
                Game.downKeyWasDown = true;

                civilState[0] = 9;

                missionPhase++;
                Game.missionPointActive = false;
                Game.chronoActive = false;
            }				

            // If time ran out
            if (timer <= 0 && Game.chronoActive) {
					                    
                Game.collisionEnabled = true;
                Game.downKeyWasDown = true;
                missionPhase = -3;

                chronoActive = false;                
            }

            // If run over, stop the mission
            if (Game.playerState == 2 && Game.chronoActive) {
					                    
                Game.collisionEnabled = true;
                Game.downKeyWasDown = true;
                missionPhase = -4;

                chronoActive = false;                
            }

            // If no life left, stop the mission
            if (Game.playerState == 3 && Game.chronoActive) {
					                    
                Game.collisionEnabled = true;
                Game.downKeyWasDown = true;
                missionPhase = -5;

                chronoActive = false;                
            }
		}

        updateFadeScreen(); 

        Game.updateTrafficCars();

        Game.updatePolice();

        Game.updateCivilians();

		// Must stay after all movement code, as the frame time for the next call is measured from
		// here.
		Game.playerLastTime = System.currentTimeMillis();

        // Finish the full application
        if (Game.finishGame) {     
           	// Graphics are deleted and reloaded before the game structures are freed.
           	ResourcesManager.deleteGraphics();                

           	ResourcesManager.loadGraphics();

            // Free structures
            Game.freeStructures();
        }
    }


}
