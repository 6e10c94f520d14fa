package unnamed;

/**
 * Game state is static and advanced one frame at a time by update.
 */
public final class Grid {
  // Angles are fixed-point fractions of a full turn.
  public static final int angleFull = FixedMath.toFixed(64);
  /**
   * Each angle below is a fixed fraction of angleFull, built by shifts or sums. For example,
   * angleThreeEighths is 1/8 + 1/4, and angleSevenEighths is 3/4 + 1/8.
   */
  private static int angleSixtyFourth = angleFull >> 6;
  private static int angleThirtySecond = angleFull >> 5;
  public static final int angleSixteenth = angleFull >> 4;
  public static final int angleEighth = angleFull >> 3;
  private static int quarterSize = angleFull >> 2;
  public static final int angleThreeEighths = angleEighth + quarterSize;
  private static int halfSize = angleFull >> 1;
  public static final int angleFiveEighths = halfSize + angleEighth;
  private static int angleThreeQuarters = angleThreeEighths << 1;
  public static final int angleSevenEighths = angleThreeQuarters + angleEighth;
  private static boolean finished;
  private static boolean upHeld;
  private static boolean downPressed;
  private static boolean leftHeld;
  private static boolean rightHeld;
  private static boolean gasHeld;
  private static boolean brakeHeld;
  public static boolean softKey1Pressed;
  private static boolean softKey2Pressed;
  private static boolean firePressed;
  private static boolean selectPressed;
  private static boolean swipeUp;
  private static boolean swipeDown;
  private static boolean swipeLeft;
  private static boolean swipeRight;
  private static boolean dragUp;
  private static boolean dragDown;
  public static boolean leftTapped;
  public static boolean rightTapped;
  private static boolean downWasReleased = true;
  private static boolean fireWasReleased = true;
  private static boolean swipeUpLatched;
  private static boolean swipeDownLatched;
  private static boolean swipeLeftLatched;
  private static boolean swipeRightLatched;
  public static byte difficulty;
  private static int mapWidth;
  private static int mapHeight;
  private static int viewTileX;
  private static int viewTilesWide;
  private static int viewTileY;
  private static int viewTilesHigh;
  public static int[][] crossings;
  public static int playerX;
  public static int playerY;
  public static long frameTime;
  private static byte moveDirection;
  private static int[] carPos = new int[2];
  private static int carLife;
  private static int carSpeed = 5;
  private static int bankIndex = 0;
  private static int carAccel = 0;
  public static int currentNode2;
  private static long throttleMillis;
  private static long driftTimer;
  private static byte playerMode = 0;
  public static boolean paused;
  private static boolean hasTarget;
  private static int targetX;
  private static int targetY;
  private static int targetCircleSize = 30;
  private static int state;
  public static boolean checkpointReached;
  public static int score;
  private static int[][][] targetArrows;
  public static long deadlineMillis;
  private static int clockMillis;
  private static boolean timerStarted;
  private static byte obstacleCount;
  private static boolean[] obstacleActive;
  private static int[][] basePositions;
  private static int[] angles;
  private static int[] guardSpeeds;
  private static int blockerCount;
  public static int[][] blockers;
  private static int[] headings;
  private static int[] rivalSpeed;
  private static int avoidRadius = FixedMath.toFixed(5);
  private static int collisionDamping = FixedMath.toFixed(10);
  private static int maxStep;
  public static int nodeShift;
  private static int[][] chaserPositions;
  private static byte[] chaserStates;
  private static boolean bonusRound;

  public static void update() {
    if (isWipeDone()) {
      if (!paused) {
        if (!softKey1Pressed && !leftTapped && !selectPressed) {
          // Soft key 2 or a right tap leaves the level at half volume.
          if (softKey2Pressed || rightTapped) {
            GameScreen.screenState = 8;
            Sound.setVolume(Sound.getVolume() >> 1);
            checkpointReached = false;
            leaveLevel();
          }
        } else {
          // Any of the three pause inputs clears all three and switches to screen 9.
          Sound.setLooping(true);
          selectPressed = false;
          leftTapped = false;
          softKey1Pressed = false;
          GameScreen.changeScreen((byte) 9, 1);
          Resources.loadTexts(0);
        }
      }
      // The car's damage has run out, so the mode switches to wrecked. This later ends the level
      // with state -5.
      if (playerMode == 1 && carLife <= 0 && GameScreen.screenState == 7) {
        playerMode = 3;
      }
      if (GameScreen.screenState == 7) {
        if (bonusRound) {
          targetX = chaserPositions[0][0];
          targetY = chaserPositions[0][1];
          // Four arrows circling the target, pulsing in and out.
          int halfTile = FixedMath.toFixed(Resources.tileHeight) >> 1;
          // Arrows spin once per second. The inner tip pulses between a quarter of a half tile and
          // a full half tile, and the outer points sit half a tile further out.
          int innerRadius = FixedMath.pulse((int) (System.currentTimeMillis() % 1000L), 1000, 1, halfTile >> 2,
              halfTile);
          int outerRadius = innerRadius + (FixedMath.toFixed(Resources.tileHeight) >> 1);
          int angle = (int) (System.currentTimeMillis() % 1000L) * angleFull / 1000;
          for (int arrow = 0; arrow < 4; arrow++) {
            // Each arrow is a chevron: outer point, inner tip 1/32 turn later, outer point 1/16
            // turn later. The four arrows are a quarter turn apart.
            targetArrows[arrow][0][0] = targetX + FixedMath.polarX(angle, outerRadius);
            targetArrows[arrow][0][1] = targetY + FixedMath.polarY(angle, outerRadius);
            targetArrows[arrow][1][0] = targetX + FixedMath.polarX((angle + (angleSixteenth >> 1)) % angleFull, innerRadius);
            targetArrows[arrow][1][1] = targetY + FixedMath.polarY((angle + (angleSixteenth >> 1)) % angleFull, innerRadius);
            targetArrows[arrow][2][0] = targetX + FixedMath.polarX((angle + angleSixteenth) % angleFull, outerRadius);
            targetArrows[arrow][2][1] = targetY + FixedMath.polarY((angle + angleSixteenth) % angleFull, outerRadius);
            angle = (angle + quarterSize) % angleFull;
          }
        } else {
          int tileSize = FixedMath.toFixed(1 * Resources.tileHeight);
          targetCircleSize = FixedMath.pulse((int) (System.currentTimeMillis() % 1000L), 1000, 1, tileSize >> 2, tileSize) << 1;
        }
      }
      if (GameScreen.screenState == 7 && playerMode == 0) {
        int dirX;
        // Each axis is -1, 0 or 1. When both horizontal keys are held, the positive side wins
        // unless a negative swipe flag is set. The vertical axis works the same way.
        if (leftHeld && !rightHeld || swipeLeft) {
          dirX = -1;
        } else if (!rightHeld && !swipeRight) {
          dirX = 0;
        } else {
          dirX = 1;
        }
        int dirY;
        if (upHeld && !downPressed || swipeUp) {
          dirY = -1;
        } else if (!downPressed && !swipeDown) {
          dirY = 0;
        } else {
          dirY = 1;
        }
        if (dirX != 0 || dirY != 0) {
          // Walking speed is three tiles per second. With tileHeight 16 and 50 ms elapsed, that is
          // 50 * 48 / 1000 = 2.4 pixels in fixed point.
          int step = (int) (System.currentTimeMillis() - frameTime) * FixedMath.toFixed(3 * Resources.tileHeight) / 1000;
          // Reach is built from the step before the maxStep cap, so the probe can look further
          // ahead than the player actually moves.
          int reach = step + (FixedMath.toFixed(Resources.playerSprite.getWidth()) >> 2);
          if (step > maxStep) {
            step = maxStep;
          }
          int heading = FixedMath.angleBetween(0, 0, dirX, dirY, (byte) 1);
          int reachX = FixedMath.polarX(heading, reach);
          int reachY = FixedMath.polarY(heading, reach);
          int stepX = FixedMath.polarX(heading, step);
          int stepY = FixedMath.polarY(heading, step);
          // Tile the player is walking into.
          int aheadTile = (FixedMath.toInt(playerY + reachY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
              + (FixedMath.toInt(playerX + reachX) + Resources.tileHalfHeight) / Resources.tileHeight;
          // Adding half a tile before dividing rounds to the nearest tile. With tile 16 and half
          // 8, x = 23 is column 1 and x = 24 is column 2. Collision is only tested when the player
          // would enter a different tile.
          if (aheadTile != (FixedMath.toInt(playerY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
              + (FixedMath.toInt(playerX) + Resources.tileHalfHeight) / Resources.tileHeight) {
            if (stepY != 0 && stepX != 0) {
              if (isFootBlocked(aheadTile)) {
                // Going diagonally: aheadTile - dirX is the tile reached by the vertical part
                // alone. If that tile is blocked, all vertical inputs are dropped.
                if (isFootBlocked(aheadTile - dirX)) {
                  swipeUp = false;
                  upHeld = false;
                  swipeDown = false;
                  downPressed = false;
                }
                // aheadTile - dirY * mapWidth is the tile reached by the horizontal part alone. If
                // that tile is blocked, all horizontal inputs are dropped.
                if (isFootBlocked(aheadTile - dirY * mapWidth)) {
                  swipeLeft = false;
                  leftHeld = false;
                  swipeRight = false;
                  rightHeld = false;
                }
                // Both axes still have an input, yet the diagonal tile is blocked, so neither
                // single-axis tile blocked. All movement stops so the player cannot cut the
                // corner.
                if (downPressed != upHeld && rightHeld != leftHeld || swipeDown != swipeUp && swipeRight != swipeLeft) {
                  swipeUp = false;
                  upHeld = false;
                  swipeDown = false;
                  downPressed = false;
                  swipeLeft = false;
                  leftHeld = false;
                  swipeRight = false;
                  rightHeld = false;
                }
              } else if (isFootBlocked(aheadTile - dirX)) {
                if (stepY > 0) {
                  swipeDown = false;
                  downPressed = false;
                } else {
                  swipeUp = false;
                  upHeld = false;
                }
              }
            }
            // For a straight horizontal move dirY is 0, so this tests aheadTile itself. Only the
            // input for the side being moved towards is cleared.
            if (isFootBlocked(aheadTile - dirY * mapWidth)) {
              if (stepX > 0) {
                swipeRight = false;
                rightHeld = false;
              } else {
                swipeLeft = false;
                leftHeld = false;
              }
            } else if (isFootBlocked(aheadTile)) {
              if (stepY != 0) {
                if (stepY > 0) {
                  swipeDown = false;
                  downPressed = false;
                } else {
                  swipeUp = false;
                  upHeld = false;
                }
              } else if (stepX != 0) {
                if (stepX > 0) {
                  swipeRight = false;
                  rightHeld = false;
                } else {
                  swipeLeft = false;
                  leftHeld = false;
                }
              }
            }
          }
          int oldX = playerX;
          int oldY = playerY;
          // Flags are read again after the clearing above, so an axis cancelled by a wall does not
          // move.
          if (leftHeld || rightHeld || swipeLeft || swipeRight) {
            playerX += stepX;
          }
          if (upHeld || downPressed || swipeUp || swipeDown) {
            playerY += stepY;
          }
          // Walking into the car is not allowed.
          if (playerX - carPos[0] > -FixedMath.toFixed((Resources.carSprite.getWidth() >> 1)
              + (Resources.playerSprite.getWidth() >> 1))
              && playerX - carPos[0] < FixedMath.toFixed((Resources.carSprite.getWidth() >> 1)
              + (Resources.playerSprite.getWidth() >> 1))
              && playerY - carPos[1] > -FixedMath.toFixed((Resources.carSprite.getHeight() >> 1)
              + (Resources.playerSprite.getHeight() >> 1))
              && playerY - carPos[1] < FixedMath.toFixed((Resources.carSprite.getHeight() >> 1)
              + (Resources.playerSprite.getHeight() >> 1))) {
            // Overlapping the parked car on both axes undoes this frame's move.
            playerX = oldX;
            playerY = oldY;
          }
          // The eight directions map to codes 3 apart. Standing still never reaches this chain.
          if (dirX == 1 && dirY == 0) {
            moveDirection = 1;
          } else if (dirX == 1 && dirY == 1) {
            moveDirection = 22;
          } else if (dirX == 0 && dirY == 1) {
            moveDirection = 19;
          } else if (dirX == -1 && dirY == 1) {
            moveDirection = 16;
          } else if (dirX == -1 && dirY == 0) {
            moveDirection = 13;
          } else if (dirX == -1 && dirY == -1) {
            moveDirection = 10;
          } else if (dirX == 0 && dirY == -1) {
            moveDirection = 7;
          } else if (dirX == 1 && dirY == -1) {
            moveDirection = 4;
          }
        }
        boolean caught = false;
        if (!paused) {
          int reach = FixedMath.toFixed((Resources.trafficSprite.getWidth() >> 1) + (Resources.playerSprite.getWidth() >> 2));
          for (int index = 0; index < obstacleCount && !caught; index++) {
            // Touching an active obstacle on foot sets playerMode 2, which ends the level with
            // state -4 while the timer runs.
            if (obstacleActive[index] && playerX - basePositions[index][0] > -reach
                && playerX - basePositions[index][0] < reach
                && playerY - basePositions[index][1] > -reach
                && playerY - basePositions[index][1] < reach) {
              caught = true;
            }
          }
        }
        if (caught) {
          playerMode = 2;
        }
        // Position is kept within the map's pixel extent.
        if (playerX < 0) {
          playerX = 0;
        } else if (playerX > FixedMath.toFixed(mapWidth * Resources.tileHeight)) {
          playerX = FixedMath.toFixed(mapWidth * Resources.tileHeight);
        }
        if (playerY < 0) {
          playerY = 0;
        } else if (playerY > FixedMath.toFixed(mapHeight * Resources.tileHeight)) {
          playerY = FixedMath.toFixed(mapHeight * Resources.tileHeight);
        }
      }
      if (GameScreen.screenState == 7 && playerMode == 1) {
        long elapsed = System.currentTimeMillis() - frameTime;
        throttleMillis += elapsed;
        // throttleMillis grows while accelerate or brake is held, and it feeds computeTurn.
        // Releasing both resets it and removes the acceleration.
        if (!brakeHeld && !dragDown) {
          if (!gasHeld && !dragUp) {
            throttleMillis = 0L;
            carAccel = 0;
          } else {
            carAccel = computeTurn(throttleMillis, (byte) 1);
          }
        } else {
          carAccel = computeTurn(throttleMillis, (byte) -1);
        }
        // carAccel is applied to carSpeed over the elapsed time. The range is
        // clamped to 8 tiles forward and 3 tiles in reverse.
        carSpeed += FixedMath.mul(carAccel, FixedMath.toFixed((int) elapsed)) / 1000;
        int maxSpeed = FixedMath.toFixed(8) * Resources.tileHeight;
        int minSpeed = FixedMath.toFixed(-3) * Resources.tileHeight;
        carSpeed = carSpeed > maxSpeed ? maxSpeed : carSpeed < minSpeed ? minSpeed : carSpeed;
        // Reversing flips the steering direction.
        int gear = carSpeed < 0 ? -1 : 1;
        if (!rightHeld && !swipeRight) {
          if (!leftHeld && !swipeLeft) {
            // Without steering, snap the heading to the nearest axis after a short while.
            if ((driftTimer += elapsed) > 300L) {
              // driftTimer is not reset after a snap, so once 300 ms have passed without steering,
              // snapping is retried every frame. A heading snaps only when it is within 1/32 turn
              // of an axis.
              if (bankIndex > angleSevenEighths) {
                if (bankIndex > angleFull - angleThirtySecond) {
                  bankIndex = 0;
                }
              } else if (bankIndex > angleFiveEighths) {
                if (bankIndex < angleThreeQuarters + angleThirtySecond
                    && bankIndex > angleThreeQuarters - angleThirtySecond) {
                  bankIndex = angleThreeQuarters;
                }
              } else if (bankIndex > angleThreeEighths) {
                if (bankIndex < halfSize + angleThirtySecond && bankIndex > halfSize - angleThirtySecond) {
                  bankIndex = halfSize;
                }
              } else if (bankIndex > angleEighth) {
                if (bankIndex < quarterSize + angleThirtySecond && bankIndex > quarterSize - angleThirtySecond) {
                  bankIndex = quarterSize;
                }
              } else if (bankIndex < angleThirtySecond) {
                bankIndex = 0;
              }
            }
          } else {
            driftTimer = 0L;
            bankIndex -= FixedMath.mul(gear * computeSteer(), FixedMath.toFixed((int) elapsed)) / 1000;
          }
        } else {
          driftTimer = 0L;
          bankIndex += FixedMath.mul(gear * computeSteer(), FixedMath.toFixed((int) elapsed)) / 1000;
        }
        // Java's % keeps the dividend's sign, so a negative heading needs angleFull added to land
        // in [0, angleFull).
        if ((bankIndex %= angleFull) < 0) {
          bankIndex += angleFull;
        }
        int elapsedFixed = FixedMath.toFixed((int) elapsed);
        // Distance is v*t + a*t²/2 with t in milliseconds. Dividing t² by 2,000,000 turns ms² into
        // s² and halves it at once. At 100 ms that is 100*100/2000000 = 0.005, which equals
        // 0.1²/2.
        int halfElapsedSquared = FixedMath.mul(elapsedFixed, elapsedFixed) / 2000000;
        int distance = FixedMath.add(FixedMath.mul(carSpeed, elapsedFixed) / 1000,
            FixedMath.mul(carAccel, halfElapsedSquared));
        // Capping the move at maxStep keeps a long frame from carrying the car more than maxStep
        // in one go.
        if (distance > maxStep) {
          distance = maxStep;
        }
        int moveX = FixedMath.polarX(bankIndex, distance);
        int moveY = FixedMath.polarY(bankIndex, distance);
        // Move freely, or slide along a wall on the free axis.
        if (!isCarBlocked((FixedMath.toInt(playerY + moveY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
            + (FixedMath.toInt(playerX + moveX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
          playerX += moveX;
          playerY += moveY;
        } else if (!isCarBlocked((FixedMath.toInt(playerY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
            + (FixedMath.toInt(playerX + moveX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
          playerX += moveX;
          int row = (FixedMath.toInt(playerY + moveY) + Resources.tileHalfHeight) / Resources.tileHeight;
          if (moveY > 0) {
            // Snaps the car one pixel short of the blocked row. With tileHeight 16 and
            // tileHalfHeight 8, moving down into row 5 gives 80 - 9 = 71, and (71 + 8) / 16 = 4
            // puts it in row 4. Moving up gives 80 + 9 = 89, which is row 6.
            playerY = FixedMath.toFixed(row * Resources.tileHeight - (Resources.tileHalfHeight + 1));
          } else {
            playerY = FixedMath.toFixed(row * Resources.tileHeight + (Resources.tileHalfHeight + 1));
          }
        } else if (!isCarBlocked((FixedMath.toInt(playerY + moveY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
            + (FixedMath.toInt(playerX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
          playerY += moveY;
          int column = (FixedMath.toInt(playerX + moveX) + Resources.tileHalfHeight) / Resources.tileHeight;
          if (moveX > 0) {
            playerX = FixedMath.toFixed(column * Resources.tileHeight - (Resources.tileHalfHeight + 1));
          } else {
            playerX = FixedMath.toFixed(column * Resources.tileHeight + (Resources.tileHalfHeight + 1));
          }
        }
        int heading = bankIndex;
        int probeLength = FixedMath.toFixed(Resources.probeSprite.getWidth()) >> 1;
        if (probeLength > maxStep) {
          probeLength = maxStep;
        }
        // Point in front of (or behind, when reversing) the car.
        int noseX = playerX + (FixedMath.toFixed(Resources.tileHeight) >> 1)
            + FixedMath.polarX(heading, probeLength) * (carSpeed > 0 ? 1 : -1);
        int noseY = playerY + (FixedMath.toFixed(Resources.tileHeight) >> 1)
            + FixedMath.polarY(heading, probeLength) * (carSpeed > 0 ? 1 : -1);
        // No half-tile rounding is applied here. The half tile is already added to noseX and noseY
        // above. The probe flips behind the car whenever carSpeed is not positive.
        int noseTile = FixedMath.toInt(noseY) / Resources.tileHeight * mapWidth + FixedMath.toInt(noseX) / Resources.tileHeight;
        int tickFixed = FixedMath.toFixed((int) (System.currentTimeMillis() - deadlineMillis));
        int damageFactor = 4;
        if (isCarBlocked(noseTile)) {
          int gearSign = carSpeed > 0 ? 1 : -1;
          int signX = bankIndex >= quarterSize && bankIndex < angleThreeQuarters ? -1 : 1;
          int signY = bankIndex >= 0 && bankIndex < halfSize ? 1 : -1;
          // bankIndex % halfSize, shifted by two, gives 0 to 7. It is then folded to 0..4. The
          // speed loss is carSpeed >> (shift + 1): shift 0 halves the speed, and shift 4 takes
          // off 1/32.
          int shift = FixedMath.toInt((bankIndex % halfSize) >> 2);
          if (shift > 4) {
            shift -= 4;
          } else {
            shift = 4 - shift;
          }
          int push = FixedMath.mul(carSpeed, tickFixed) / 500;
          if (push > maxStep) {
            push = maxStep;
          }
          // If the cell one column back towards the car is free, the wall is hit from the side.
          // Only headings inside the listed bands are mirrored about the vertical axis, and the
          // car is pushed back along x.
          if (!isCarBlocked(noseTile - gearSign * signX)) {
            if (bankIndex > angleEighth + angleThirtySecond && bankIndex < angleThreeEighths - angleThirtySecond
                || bankIndex > angleFiveEighths + angleThirtySecond && bankIndex < angleSevenEighths - angleThirtySecond) {
              bankIndex = halfSize - bankIndex;
            }
            if (bankIndex < 0) {
              bankIndex += angleFull;
            }
            playerX -= signX * push;
            carAccel = 0;
            carSpeed -= carSpeed >> (shift + 1);
            damageFactor = shift;
          } else if (!isCarBlocked(noseTile - gearSign * signY * mapWidth)) {
            if (bankIndex > angleThreeEighths + angleThirtySecond && bankIndex < angleFiveEighths - angleThirtySecond
                || bankIndex < angleEighth - angleThirtySecond || bankIndex > angleSevenEighths + angleThirtySecond) {
              bankIndex = angleFull - bankIndex;
            }
            playerY -= signY * push;
            carAccel = 0;
            carSpeed -= carSpeed >> (4 - shift + 1);
            damageFactor = 4 - shift;
          } else {
            playerX -= signX * push;
            playerY -= signY * push;
            carAccel = 0;
            carSpeed = 0;
          }
          // carLife falls with impact speed. When it reaches 0 or less in playerMode 1, the top
          // of update switches to playerMode 3.
          carLife -= FixedMath.toInt(damageFactor
              * FixedMath.mul((carSpeed < 0 ? -carSpeed : carSpeed) >> 2, collisionDamping)) >> 4;
        }
        if (!paused && isWipeDone()) {
          int reachX = FixedMath.toFixed((Resources.trafficSprite.getWidth() >> 1) + (Resources.carSprite.getWidth() >> 1));
          int reachY = FixedMath.toFixed((Resources.trafficSprite.getHeight() >> 1) + (Resources.carSprite.getHeight() >> 1));
          int frameFixed = FixedMath.toFixed((int) (System.currentTimeMillis() - deadlineMillis));
          for (int index = 0; index < obstacleCount; index++) {
            if (obstacleActive[index] && playerX - basePositions[index][0] > -reachX
                && playerX - basePositions[index][0] < reachX
                && playerY - basePositions[index][1] > -reachY
                && playerY - basePositions[index][1] < reachY) {
              int hitAngle = FixedMath.angleBetween(playerX, playerY, basePositions[index][0], basePositions[index][1],
                  (byte) 1);
              int angleDiff;
              if (hitAngle > bankIndex) {
                angleDiff = hitAngle - bankIndex;
              } else {
                angleDiff = bankIndex - hitAngle;
              }
              int shortDiff = angleDiff < angleFull - angleDiff ? angleDiff : angleFull - angleDiff;
              // Knock strength is twice the speed times the time since deadlineMillis, scaled by
              // the cosine of the angle off the heading. That angle is folded into [0, quarter],
              // so hits dead ahead and dead behind push hardest. The result is kept between
              // avoidRadius and maxStep.
              int knock = FixedMath.polarX(shortDiff > quarterSize ? halfSize - shortDiff : shortDiff,
                  FixedMath.mul(carSpeed < 0 ? -carSpeed << 1 : carSpeed << 1, frameFixed) / 1000);
              if (knock > -avoidRadius && knock < avoidRadius) {
                knock = knock < 0 ? -avoidRadius : avoidRadius;
              } else if (knock > maxStep || knock < -maxStep) {
                knock = knock < 0 ? -maxStep : maxStep;
              }
              int knockX = FixedMath.polarX(hitAngle, knock);
              int knockY = FixedMath.polarY(hitAngle, knock);
              int oldX = playerX;
              int oldY = playerY;
              playerX += knockX;
              playerY += knockY;
              // Push away from the obstacle, never towards it.
              boolean approaching = false;
              // The knock runs along hitAngle, which points at the obstacle. If it brought the car
              // nearer on either axis, it is reversed. The slide then starts again from the old
              // position.
              if (oldX - basePositions[index][0] < 0) {
                if (playerX - basePositions[index][0] > oldX - basePositions[index][0]) {
                  approaching = true;
                }
              } else if (playerX - basePositions[index][0] < oldX - basePositions[index][0]) {
                approaching = true;
              }
              if (oldY - basePositions[index][1] < 0) {
                if (playerY - basePositions[index][1] > oldY - basePositions[index][1]) {
                  approaching = true;
                }
              } else if (playerY - basePositions[index][1] < oldY - basePositions[index][1]) {
                approaching = true;
              }
              if (approaching) {
                knockX = -knockX;
                knockY = -knockY;
              }
              if (!isCarBlocked((FixedMath.toInt(oldY + knockY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
                  + (FixedMath.toInt(oldX + knockX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                playerX = oldX + knockX;
                playerY = oldY + knockY;
              } else if (!isCarBlocked((FixedMath.toInt(oldY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
                  + (FixedMath.toInt(oldX + knockX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                playerX = oldX + knockX;
                int row = (FixedMath.toInt(oldY + knockY) + Resources.tileHalfHeight) / Resources.tileHeight;
                if (knockY > 0) {
                  playerY = FixedMath.toFixed(row * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                } else {
                  playerY = FixedMath.toFixed(row * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                }
              } else if (!isCarBlocked((FixedMath.toInt(oldY + knockY) + Resources.tileHalfHeight) / Resources.tileHeight
                  * mapWidth + (FixedMath.toInt(oldX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                playerY = oldY + knockY;
                int column = (FixedMath.toInt(oldX + knockX) + Resources.tileHalfHeight) / Resources.tileHeight;
                if (knockX > 0) {
                  playerX = FixedMath.toFixed(column * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                } else {
                  playerX = FixedMath.toFixed(column * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                }
              }
              // Sectors are sixteenths of a turn from the heading, shifted back by 1/32. Sectors 0
              // and 8, dead ahead and dead behind, leave the heading alone. Sectors 1-4 and 9-11
              // turn one way, and 5-7 and 12-15 turn the other. The direction follows the gear.
              int relative = (hitAngle - bankIndex - angleThirtySecond) % angleFull;
              if (relative < 0) {
                relative += angleFull;
              }
              int sector = FixedMath.toInt(relative >> 2);
              int turnSign = carSpeed < 0 ? -1 : 1;
              switch (sector) {
                case 1:
                case 3:
                case 9:
                case 11:
                  bankIndex -= angleThirtySecond * turnSign;
                  break;
                case 2:
                case 10:
                  bankIndex -= angleSixteenth * turnSign;
                  break;
                case 4:
                  bankIndex -= angleSixtyFourth * turnSign;
                  break;
                case 5:
                case 7:
                case 13:
                case 15:
                  bankIndex += angleThirtySecond * turnSign;
                  break;
                case 6:
                case 14:
                  bankIndex += angleSixteenth * turnSign;
                  break;
                case 12:
                  bankIndex += angleSixtyFourth * turnSign;
                  break;
                default:
                  break;
              }
              carAccel -= carAccel >> 2;
              int headingDiff;
              if (bankIndex > angles[index]) {
                headingDiff = bankIndex - angles[index];
              } else {
                headingDiff = angles[index] - bankIndex;
              }
              int shortHeading = headingDiff < angleFull - headingDiff ? headingDiff : angleFull - headingDiff;
              int sectors = shortHeading / angleSixteenth;
              // An obstacle hit always at least halves the speed. The divisor grows by one for
              // each sixteenth of a turn between the car's heading and the obstacle's angle, up to
              // 8.
              int slowdown = sectors < 2 ? 2 : sectors;
              carSpeed /= slowdown;
              // Damage uses the speed after the division above.
              carLife -= FixedMath.toInt(slowdown * FixedMath.mul(FixedMath.mul(
                  ((carSpeed < 0 ? -carSpeed : carSpeed) >> 2) + (guardSpeeds[index] >> 2), frameFixed) / 1000,
                  collisionDamping)) >> 1;
            }
          }
          int blockerReachX = FixedMath.toFixed((Resources.blockerSprite.getWidth() >> 1) + (Resources.carSprite.getWidth() >> 1));
          int blockerReachY = FixedMath.toFixed((Resources.blockerSprite.getHeight() >> 1)
              + (Resources.carSprite.getHeight() >> 1));
          for (int index = 0; index < blockerCount; index++) {
            if (playerX - blockers[index][0] > -blockerReachX && playerX - blockers[index][0] < blockerReachX
                && playerY - blockers[index][1] > -blockerReachY && playerY - blockers[index][1] < blockerReachY) {
              int hitAngle = FixedMath.angleBetween(playerX, playerY, blockers[index][0], blockers[index][1], (byte) 1);
              int angleDiff;
              if (hitAngle > bankIndex) {
                angleDiff = hitAngle - bankIndex;
              } else {
                angleDiff = bankIndex - hitAngle;
              }
              int shortDiff = angleDiff < angleFull - angleDiff ? angleDiff : angleFull - angleDiff;
              int knock = FixedMath.polarX(shortDiff > quarterSize ? halfSize - shortDiff : shortDiff,
                  FixedMath.mul(carSpeed < 0 ? -carSpeed << 1 : carSpeed << 1, frameFixed) / 1000);
              if (knock > -avoidRadius && knock < avoidRadius) {
                knock = knock < 0 ? -avoidRadius : avoidRadius;
              } else if (knock > maxStep || knock < -maxStep) {
                knock = knock < 0 ? -maxStep : maxStep;
              }
              int knockX = FixedMath.polarX(hitAngle, knock);
              int knockY = FixedMath.polarY(hitAngle, knock);
              int oldX = playerX;
              int oldY = playerY;
              int blockerX = blockers[index][0];
              int blockerY = blockers[index][1];
              // The car and the blocker push each other apart.
              playerX += knockX;
              playerY += knockY;
              // The blocker moves by the opposite knock before the approach test, so the test
              // compares against its new position.
              blockers[index][0] -= knockX;
              blockers[index][1] -= knockY;
              boolean approaching = false;
              if (oldX - blockers[index][0] < 0) {
                if (playerX - blockers[index][0] > oldX - blockers[index][0]) {
                  approaching = true;
                }
              } else if (playerX - blockers[index][0] < oldX - blockers[index][0]) {
                approaching = true;
              }
              if (oldY - blockers[index][1] < 0) {
                if (playerY - blockers[index][1] > oldY - blockers[index][1]) {
                  approaching = true;
                }
              } else if (playerY - blockers[index][1] < oldY - blockers[index][1]) {
                approaching = true;
              }
              if (approaching) {
                knockX = -knockX;
                knockY = -knockY;
              }
              if (!isCarBlocked((FixedMath.toInt(oldY + knockY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
                  + (FixedMath.toInt(oldX + knockX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                playerX = oldX + knockX;
                playerY = oldY + knockY;
              } else if (!isCarBlocked((FixedMath.toInt(oldY) + Resources.tileHalfHeight) / Resources.tileHeight * mapWidth
                  + (FixedMath.toInt(oldX + knockX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                playerX = oldX + knockX;
                int row = (FixedMath.toInt(oldY + knockY) + Resources.tileHalfHeight) / Resources.tileHeight;
                if (knockY > 0) {
                  playerY = FixedMath.toFixed(row * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                } else {
                  playerY = FixedMath.toFixed(row * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                }
              } else if (!isCarBlocked((FixedMath.toInt(oldY + knockY) + Resources.tileHalfHeight) / Resources.tileHeight
                  * mapWidth + (FixedMath.toInt(oldX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                playerY = oldY + knockY;
                int column = (FixedMath.toInt(oldX + knockX) + Resources.tileHalfHeight) / Resources.tileHeight;
                if (knockX > 0) {
                  playerX = FixedMath.toFixed(column * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                } else {
                  playerX = FixedMath.toFixed(column * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                }
              }
              // The blocker slides with the signs reversed, because it moves by -knockX and
              // -knockY.
              if (!isCarBlocked((FixedMath.toInt(blockerY - knockY) + Resources.tileHalfHeight) / Resources.tileHeight
                  * mapWidth + (FixedMath.toInt(blockerX - knockX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                blockers[index][0] = blockerX - knockX;
                blockers[index][1] = blockerY - knockY;
              } else if (!isCarBlocked((FixedMath.toInt(blockerY) + Resources.tileHalfHeight) / Resources.tileHeight
                  * mapWidth + (FixedMath.toInt(blockerX - knockX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                blockers[index][0] = blockerX - knockX;
                int row = (FixedMath.toInt(blockerY - knockY) + Resources.tileHalfHeight) / Resources.tileHeight;
                if (knockY < 0) {
                  blockers[index][1] = FixedMath.toFixed(row * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                } else {
                  blockers[index][1] = FixedMath.toFixed(row * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                }
              } else if (!isCarBlocked((FixedMath.toInt(blockerY - knockY) + Resources.tileHalfHeight) / Resources.tileHeight
                  * mapWidth + (FixedMath.toInt(blockerX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                blockers[index][1] = blockerY - knockY;
                int column = (FixedMath.toInt(blockerX - knockX) + Resources.tileHalfHeight) / Resources.tileHeight;
                if (knockX < 0) {
                  blockers[index][0] = FixedMath.toFixed(column * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                } else {
                  blockers[index][0] = FixedMath.toFixed(column * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                }
              }
              int relative = (hitAngle - bankIndex - angleThirtySecond) % angleFull;
              if (relative < 0) {
                relative += angleFull;
              }
              int sector = FixedMath.toInt(relative >> 2);
              int turnSign = carSpeed < 0 ? -1 : 1;
              switch (sector) {
                case 1:
                case 3:
                case 9:
                case 11:
                  bankIndex -= angleThirtySecond * turnSign;
                  break;
                case 2:
                case 10:
                  bankIndex -= angleSixteenth * turnSign;
                  break;
                case 4:
                  bankIndex -= angleSixtyFourth * turnSign;
                  break;
                case 5:
                case 7:
                case 13:
                case 15:
                  bankIndex += angleThirtySecond * turnSign;
                  break;
                case 6:
                case 14:
                  bankIndex += angleSixteenth * turnSign;
                  break;
                case 12:
                  bankIndex += angleSixtyFourth * turnSign;
                  break;
                default:
                  break;
              }
              int blockerRelative = (hitAngle - headings[index] - angleThirtySecond) % angleFull;
              if (blockerRelative < 0) {
                blockerRelative += angleFull;
              }
              int blockerSector = FixedMath.toInt(blockerRelative >> 2);
              int blockerSign = rivalSpeed[index] < 0 ? -1 : 1;
              switch (blockerSector) {
                case 1:
                case 3:
                case 9:
                case 11:
                  headings[index] -= angleThirtySecond * blockerSign;
                  break;
                case 2:
                case 10:
                  headings[index] -= angleSixteenth * blockerSign;
                  break;
                case 4:
                  headings[index] -= angleSixtyFourth * blockerSign;
                  break;
                case 5:
                case 7:
                case 13:
                case 15:
                  headings[index] += angleThirtySecond * blockerSign;
                  break;
                case 6:
                case 14:
                  headings[index] += angleSixteenth * blockerSign;
                  break;
                case 12:
                  headings[index] += angleSixtyFourth * blockerSign;
                  break;
                default:
                  break;
              }
              carAccel -= carAccel >> 2;
              rivalSpeed[index] -= rivalSpeed[index] >> 2;
              int headingDiff;
              if (bankIndex > headings[index]) {
                headingDiff = bankIndex - headings[index];
              } else {
                headingDiff = headings[index] - bankIndex;
              }
              int shortHeading = headingDiff < angleFull - headingDiff ? headingDiff : angleFull - headingDiff;
              // Unlike obstacles, a blocker heading within 1/16 turn of the car gives a slowdown
              // of 0 or 1. The speed is then left unchanged and the damage is 0.
              int slowdown = shortHeading / angleSixteenth;
              if (slowdown > 1) {
                carSpeed /= slowdown;
              }
              carLife -= FixedMath.toInt(slowdown * FixedMath.mul(FixedMath.mul(
                  ((carSpeed < 0 ? -carSpeed : carSpeed) >> 2) + (rivalSpeed[index] >> 2), frameFixed) / 1000,
                  collisionDamping)) >> 1;
            }
          }
        }
        // Follow the crossing graph to the neighbouring node the car has reached.
        if (currentNode2 >= 0) {
          // crossings[n][0] packs a tile as column << nodeShift | row, and the later entries are
          // neighbour node indices. With nodeShift 8, packed 1292 is column 5, row 12. The first
          // neighbour within one column and one row is taken.
          int linkCount = crossings[currentNode2].length - 1;
          int[][] linkTiles = new int[linkCount][2];
          int tileX = FixedMath.toInt(playerX) / Resources.tileHeight;
          int tileY = FixedMath.toInt(playerY) / Resources.tileHeight;
          boolean moved = false;
          for (int link = 0; link < linkCount && !moved; link++) {
            int packed = crossings[crossings[currentNode2][link + 1]][0];
            linkTiles[link][0] = packed >> nodeShift;
            if (tileX - linkTiles[link][0] >= -1 && tileX - linkTiles[link][0] <= 1) {
              // The row is only unpacked when the column already matches.
              linkTiles[link][1] = packed & ((1 << nodeShift) - 1);
              // A neighbour on row 133 also accepts the car two rows below it.
              int rowReach = linkTiles[link][1] == 133 ? 2 : 1;
              if (tileY - linkTiles[link][1] >= -1 && tileY - linkTiles[link][1] <= rowReach * 1) {
                currentNode2 = crossings[currentNode2][link + 1];
                moved = true;
              }
            }
          }
        } else {
          // A negative node restarts the walk at node 1.
          currentNode2 = 1;
        }
        if (playerX < 0) {
          playerX = 0;
        } else if (playerX > FixedMath.toFixed(mapWidth * Resources.tileHeight)) {
          playerX = FixedMath.toFixed(mapWidth * Resources.tileHeight);
        }
        if (playerY < 0) {
          playerY = 0;
        } else if (playerY > FixedMath.toFixed(mapHeight * Resources.tileHeight)) {
          playerY = FixedMath.toFixed(mapHeight * Resources.tileHeight);
        }
      }
      if (GameScreen.screenState == 7) {
        // Point the compass at the target.
        int targetAngle = FixedMath.angleBetween(playerX, playerY, targetX, targetY, (byte) 1);
        // Eight frames, each centred on a multiple of 1/8 turn with edges at the odd sixteenths.
        // Anything above 15/16 or at most 1/16 uses frame 2.
        if (targetAngle <= angleSevenEighths + angleSixteenth) {
          if (targetAngle > angleThreeQuarters + angleSixteenth) {
            Resources.compassSprite.setFrame(1);
          } else if (targetAngle > angleFiveEighths + angleSixteenth) {
            Resources.compassSprite.setFrame(0);
          } else if (targetAngle > halfSize + angleSixteenth) {
            Resources.compassSprite.setFrame(7);
          } else if (targetAngle > angleThreeEighths + angleSixteenth) {
            Resources.compassSprite.setFrame(6);
          } else if (targetAngle > quarterSize + angleSixteenth) {
            Resources.compassSprite.setFrame(5);
          } else if (targetAngle > angleEighth + angleSixteenth) {
            Resources.compassSprite.setFrame(4);
          } else if (targetAngle > angleSixteenth) {
            Resources.compassSprite.setFrame(3);
          } else {
            Resources.compassSprite.setFrame(2);
          }
        } else {
          Resources.compassSprite.setFrame(2);
        }
      }
    }
    if (timerStarted && GameScreen.screenState == 7) {
      long now = System.currentTimeMillis();
      int tick = (int) (now - deadlineMillis);
      if (isWipeDone()) {
        clockMillis -= tick;
      }
      // deadlineMillis is stamped every frame, even during a wipe, so time spent in a wipe is
      // never charged to the clock.
      deadlineMillis = now;
    }
    if (GameScreen.screenState == 7) {
      viewTileX = FixedMath.toInt(playerX) / Resources.tileHeight - (viewTilesWide >> 1);
      viewTileY = FixedMath.toInt(playerY) / Resources.tileHeight - (viewTilesHigh >> 1);
    }
    if (GameScreen.screenState == 7) {
      advanceState();
      if (paused && isWipeDone()) {
        boolean tapped = false;
        boolean confirmed = false;
        Input.getTapPos(GameScreen.pointerCoords);
        if (GameScreen.pointerCoords[0] != -1) {
          tapped = true;
          Input.clearPointer();
        }
        // A press counts only once. The flag is cleared on every frame the button is up, further
        // below, and set on the first frame it is held.
        if (!fireWasReleased && Input.isFireHeld()) {
          tapped = true;
          fireWasReleased = true;
        }
        if (!downWasReleased && Input.isDownHeld()) {
          confirmed = true;
          downWasReleased = true;
        }
        int swipe = Input.checkSwipe((byte) 1, 0);
        // Swipe flags last a single paused frame. Each latch holds until the swipe leaves its
        // range. Neighbouring ranges overlap by 1/16 turn, so a diagonal swipe can set two flags.
        swipeUp = false;
        swipeRight = false;
        swipeLeft = false;
        swipeDown = false;
        if (Input.pointerSupported) {
          if (swipe > angleSixteenth && swipe < angleThreeEighths + angleSixteenth) {
            if (!swipeDownLatched) {
              swipeDown = true;
              swipeDownLatched = true;
            }
          } else {
            swipeDownLatched = false;
          }
          if (swipe > angleFiveEighths - angleSixteenth && swipe < angleSevenEighths + angleSixteenth) {
            if (!swipeUpLatched) {
              swipeUp = true;
              swipeUpLatched = true;
            }
          } else {
            swipeUpLatched = false;
          }
          if (swipe > angleThreeEighths - angleSixteenth && swipe < angleFiveEighths + angleSixteenth) {
            if (!swipeLeftLatched) {
              swipeLeft = true;
              swipeLeftLatched = true;
            }
          } else {
            swipeLeftLatched = false;
          }
          if (swipe > 0 && swipe < angleEighth + angleSixteenth || swipe > angleSevenEighths - angleSixteenth) {
            if (!swipeRightLatched) {
              swipeRight = true;
              swipeRightLatched = true;
            }
          } else {
            swipeRightLatched = false;
          }
        }
        // A confirm press or an up swipe turns pages but cannot close the dialog.
        boolean advance = confirmed || swipeDown;
        if (!Dialog.isAtEnd() && (tapped || advance || softKey2Pressed)) {
          Dialog.nextPage();
        } else if (Dialog.isAtEnd() && (tapped || softKey2Pressed)) {
          // At the end of the dialog, a negative state becomes -2 and any other state moves on by
          // one.
          if (state < 0) {
            state = -2;
          } else {
            state++;
          }
        }
      }
      if (!Input.isDownHeld()) {
        downWasReleased = false;
      }
      if (!Input.isFireHeld()) {
        fireWasReleased = false;
      }
      // Reaching the target on foot.
      if (hasTarget && !bonusRound
          && playerX - targetX > -FixedMath.toFixed(Resources.tileHeight)
          && playerX - targetX < FixedMath.toFixed(Resources.tileHeight)
          && playerY - targetY > -FixedMath.toFixed(Resources.tileHeight)
          && playerY - targetY < FixedMath.toFixed(Resources.tileHeight)) {
        // Score gains the milliseconds left on the clock. Setting both release flags makes a held
        // button wait for release before the next dialog counts it.
        score += clockMillis;
        fireWasReleased = true;
        downWasReleased = true;
        state++;
        hasTarget = false;
        timerStarted = false;
      }
      // In the bonus round the target has to be tapped.
      if (hasTarget && bonusRound
          && playerX - targetX > -FixedMath.toFixed(Resources.playerSprite.getWidth())
          && playerX - targetX < FixedMath.toFixed(Resources.playerSprite.getWidth())
          && playerY - targetY > -FixedMath.toFixed(Resources.playerSprite.getHeight())
          && playerY - targetY < FixedMath.toFixed(Resources.playerSprite.getHeight())
          && (firePressed || GameScreen.pointerCoords[0] != -1)) {
        score += clockMillis;
        fireWasReleased = true;
        downWasReleased = true;
        chaserStates[0] = 9;
        state++;
        hasTarget = false;
        timerStarted = false;
      }
      // The four end checks run in this order and each clears timerStarted, so only the first that
      // holds in a frame sets the state. Priority is target reached, then time out (-3), then
      // caught (playerMode 2, -4), then wrecked (playerMode 3, -5).
      if (clockMillis <= 0 && timerStarted) {
        fireWasReleased = true;
        downWasReleased = true;
        state = -3;
        timerStarted = false;
      }
      if (playerMode == 2 && timerStarted) {
        fireWasReleased = true;
        downWasReleased = true;
        state = -4;
        timerStarted = false;
      }
      if (playerMode == 3 && timerStarted) {
        fireWasReleased = true;
        downWasReleased = true;
        state = -5;
        timerStarted = false;
      }
    }
    advanceWipe();
    updateEnemies();
    updateGuards();
    // frameTime is stamped last, so the next frame's elapsed time also covers the time spent in
    // this update.
    updateChasers();
    frameTime = System.currentTimeMillis();
    if (finished) {
      Resources.releaseImages();
      Resources.loadImages();
      releaseResources();
    }
  }
}
