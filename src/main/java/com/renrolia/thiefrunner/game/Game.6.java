package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.AStar;
import com.renrolia.thiefrunner.tools.FFloat;

/**
 * Per-frame police chase and collision logic. Positions, speeds and angles are fixed-point values
 * built with FFloat.addPrecision, and all state lives in static fields shared by the game.
 */
public class Game
{
  /**
   * Angles use a 64-unit circle instead of degrees, so each CIRCLE_x_y constant is a power-of-two
   * fraction of it and is built with shifts.
   */
  public static final int	CIRCLE_N_DEGREES			= FFloat.addPrecision(64);

  /**
   * One sixty-fourth of a turn, the smallest nudge applied when cars collide.
   */
  public static final int	CIRCLE_1_64					= CIRCLE_N_DEGREES >> 6;

  public static final int	CIRCLE_1_32					= CIRCLE_N_DEGREES >> 5;

  public static final int	CIRCLE_1_16					= CIRCLE_N_DEGREES >> 4;

  public static final int	CIRCLE_1_8					= CIRCLE_N_DEGREES >> 3;

  public static final int	CIRCLE_2_8					= CIRCLE_N_DEGREES >> 2;

  public static final int	CIRCLE_3_8					= CIRCLE_1_8 + CIRCLE_2_8;

  public static final int	CIRCLE_4_8					= CIRCLE_N_DEGREES >> 1;

  public static final int	CIRCLE_5_8					= CIRCLE_4_8 + CIRCLE_1_8;

  /**
   * Three quarters of a turn, built as twice three eighths.
   */
  public static final int	CIRCLE_6_8					= CIRCLE_3_8 << 1;

  public static final int	CIRCLE_7_8					= CIRCLE_6_8 + CIRCLE_1_8;

  private static boolean	paused						= true;

  private static boolean	loaded						= true;

  private static boolean	initialized;

  private static boolean	finished;

  public static int	N_TILES_WIDTH;

  /**
   * Index 0 of each entry packs the crossing's tile position: column in the bits above
   * basePosition, row in the low basePosition bits. Entries from index 1 on are indices of linked
   * crossings. With basePosition 8, a packed 0x0305 is column 3, row 5.
   */
  public static int[][]	CrossingsLinks;

  public static int	XPlayerPos;

  public static int	YPlayerPos;

  /**
   * Index into CrossingsLinks.
   */
  public static int carPlayerLastCrossing;

  public static byte	playerState					= 0;

  public static byte		N_TRAFFIC_CARS;

  public static boolean[]	trafficCarActive;

  /**
   * Indexed [car][0] for x and [car][1] for y, in fixed point.
   */
  public static int[][]	trafficCarPos;

  /**
   * Millisecond time of each police car's last update; every motion step scales by the time since
   * this value.
   */
  public static long[]	policeLastTime;

  public static int	policeCarsActive;

  public static int[][]	policeCarPos;

  /**
   * Brought back into 0..CIRCLE_N_DEGREES after each steering step.
   */
  public static int[]	policeCarAngle;

  /**
   * Fixed-point distance per second; a negative value is treated as reversing.
   */
  public static int[]	policeCarSpeed;

  public static int[]	policeLastCrossing;

  public static int[]	policeNextCrossing;

  // maximum and minimum distance when there is a collision, prevent low speed
  // collisions to randomly move the two cars
  public final static int	MINIMUM_COLLISION_DISPLACEMENT	= FFloat.addPrecision(5);

  /**
   * Upper bound on any single-frame move: driving, wall push-back and collision push-apart.
   */
  public static int	MAXIMUM_DISPLACEMENT_EVER;

  /**
   * Number of low bits that hold the row in a packed crossing position.
   */
  public static int	basePosition;

  public static AStar			algorithm;

  /**
   * Steers, moves and collides every active police car, only while TRCanvas.menuState is 7. Each
   * car uses the time since its own policeLastTime entry, so frame rate does not change speeds.
   */
  private static void updatePolice()
  {
    if (TRCanvas.menuState == 7)
    {
      int cops = 0;
      int diff = 0, diff2 = 0, diff3 = 0;
      boolean toCrossing, toCrossing1, toCrossing2;
      long now = 0;
      int tile = 0;
      int xTemp = 0, yTemp = 0;
      boolean near = false;
      boolean lastPositionNear = false;

      // Four tiles in fixed point; inside this box around the player the pathfinder is consulted
      // even away from a crossing.
      int nextCrossing, lastCrossing, maxDiff = FFloat.addPrecision(4 * ResourcesManager.TILEWIDTH);
      boolean escaped = false;
      int xPlayer = 0, yPlayer = 0;
      int block1, block2;
      int next1, next2, last1, last2;
      boolean inSide = false;

      // playerState is rechecked for every car, so a change during the loop stops the remaining
      // cars this frame.
      for (cops = 0; cops < policeCarsActive && playerState == 1; cops++)
      {
        if (continueExecution())
        {
          now = System.currentTimeMillis();
          nextCrossing = -1;

          // see if the cop car is near a crossing
          lastCrossing = findNearCrossing(cops, true);

          // check if player is near
          int dist = FFloat.addPrecision(1 * ResourcesManager.TILEWIDTH);
          // Box test, not a circle: the car is beside the player when within one tile on both
          // axes.
          inSide = (policeCarPos[cops][0] - XPlayerPos > -dist && policeCarPos[cops][0] - XPlayerPos < dist);
          inSide &= (policeCarPos[cops][1] - YPlayerPos > -dist && policeCarPos[cops][1] - YPlayerPos < dist);
          if (!inSide)
          {
            xTemp = -1;
            yTemp = -1;
            // A shared street exists when both are at the same crossing or the player's crossing
            // is linked from the car's.
            if (policeLastCrossing[cops] == carPlayerLastCrossing)
            {
              xTemp = policeLastCrossing[cops];
              yTemp = carPlayerLastCrossing;
            }
            else
            {
              // Links start at index 1 because index 0 is the packed position; a crossing with no
              // links is skipped.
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
            // Both stay -1 unless a shared street was found; if none was, inSide stays false.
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
                // Unpack both crossings: the *1 values are columns, the *2 values rows.
                next1 = CrossingsLinks[xTemp][0] >> basePosition;
                next2 = CrossingsLinks[xTemp][0] & (1 << basePosition) - 1;
                last1 = CrossingsLinks[yTemp][0] >> basePosition;
                last2 = CrossingsLinks[yTemp][0] & (1 << basePosition) - 1;
                // same line
                if (next1 == last1)
                {// same column
                  // Widen the segment by one tile past each end, so a car standing on a crossing
                  // tile still counts as on the street.
                  if (next2 > last2)
                  {
                    next2++;
                    last2--;
                  }
                  else
                  {
                    next2--;
                    last2++;
                  }

                  // Written as <= 0 && >= 0, this is equality: player and car must both be in the
                  // crossings' column.
                  toCrossing1 = (xPlayer - next1 <= 0 && xPlayer - next1 >= 0) && (xEnemy - next1 <= 0 && xEnemy - next1 >= 0);
                  // A positive product means both are strictly on the same side of that row;
                  // standing exactly on it gives zero and fails.
                  toCrossing2 = (yPlayer - next2) * (yEnemy - next2) > 0 && (yPlayer - last2) * (yEnemy - last2) > 0;
                  inSide = toCrossing1 && toCrossing2;
                }
                else
                if (next2 == last2)
                {// same row
                  if (next1 > last1)
                  {
                    next1++;
                    last1--;
                  }
                  else
                  {
                    next1--;
                    last1++;
                  }

                  toCrossing1 = (yPlayer - next2 <= 0 && yPlayer - next2 >= 0) && (yEnemy - next2 <= 0 && yEnemy - next2 >= 0);
                  toCrossing2 = (xPlayer - next1) * (xEnemy - next1) > 0 && (xPlayer - last1) * (xEnemy - last1) > 0;
                  inSide = toCrossing1 && toCrossing2;
                }
              }
              else
              {// same crossing: look for the linked crossing on the player's line
                next1 = CrossingsLinks[xTemp][0] >> basePosition;
                next2 = CrossingsLinks[xTemp][0] & (1 << basePosition) - 1;
                // The loop stops as soon as yTemp is set to a linked crossing, so only the first
                // street containing the player is used.
                for (int cont = 1; cont < CrossingsLinks[xTemp].length && xTemp == yTemp; cont++)
                {
                  // new crossing
                  last1 = CrossingsLinks[CrossingsLinks[xTemp][cont]][0] >> basePosition;
                  last2 = CrossingsLinks[CrossingsLinks[xTemp][cont]][0] & (1 << basePosition) - 1;

                  // Only a linked crossing sharing the player's column or row can lie on the
                  // player's street.
                  toCrossing = (xPlayer - last1 <= 0 && xPlayer - last1 >= 0) || (yPlayer - last2 <= 0 && yPlayer - last2 >= 0);

                  if (toCrossing)
                  {
                    if (next1 == last1)
                    {// same column
                      // Positive when the player lies on the side of the crossing that faces this
                      // linked crossing.
                      toCrossing1 = (yPlayer - next2) * (last2 - next2) > 0;
                      if (toCrossing1)
                      {
                        yTemp = CrossingsLinks[xTemp][cont];

                        if (next2 > last2)
                        {
                          next2++;
                          last2--;
                        }
                        else
                        {
                          next2--;
                          last2++;
                        }

                        // The car must be on that same side too, measured against the widened
                        // ends.
                        toCrossing2 = (yEnemy - next2) * (last2 - next2) > 0;

                        inSide = toCrossing2;
                      }
                    }
                    else
                    if (next2 == last2)
                    {// same row
                      toCrossing2 = (xPlayer - next1) * (last1 - next1) > 0;
                      if (toCrossing2)
                      {
                        yTemp = CrossingsLinks[xTemp][cont];

                        if (next1 > last1)
                        {
                          next1++;
                          last1--;
                        }
                        else
                        {
                          next1--;
                          last1++;
                        }

                        toCrossing1 = (xEnemy - next1) * (last1 - next1) > 0;

                        inSide = toCrossing1;
                      }
                    }
                  }
                }
              }

              // Kept so the non-direct steering below can aim at these crossings.
              policeLastCrossing[cops] = xTemp;
              policeNextCrossing[cops] = yTemp;
            }
          }

          // check if near a crossing or near player
          escaped = inSide;
          lastPositionNear = (XPlayerPos - policeCarPos[cops][0] > -maxDiff && XPlayerPos - policeCarPos[cops][0] < maxDiff);
          lastPositionNear &= (YPlayerPos - policeCarPos[cops][1] > -maxDiff && YPlayerPos - policeCarPos[cops][1] < maxDiff);
          // Being at a crossing overrides the pair stored above: both ends become that crossing.
          if (lastCrossing != -1)
          {
            nextCrossing = lastCrossing;
            policeNextCrossing[cops] = nextCrossing;
            policeLastCrossing[cops] = lastCrossing;
          }

          // The pathfinder is skipped while the car can drive straight at the player, because the
          // direct steering replaces its target.
          if (nextCrossing != -1 || lastPositionNear)
          {
            if (!escaped) algorithm.pursuePlayer(cops, nextCrossing != -1);
          }

          // set new direction of the car
          if (escaped)
          {
            // steer straight towards the player
            long diffTime = now - policeLastTime[cops];
            diff2 = FFloat.atan2(policeCarPos[cops][0], policeCarPos[cops][1], XPlayerPos, YPlayerPos, (byte) 1);
            if (diff2 > policeCarAngle[cops])
            {
              diff = diff2 - policeCarAngle[cops];
              // block1 picks the shorter way round: 1 adds to the angle, -1 subtracts (added as
              // CIRCLE_N_DEGREES minus the step). With diff2 at 60 units and the angle at 4, diff
              // is 56 while the other way is 8, so block1 is -1.
              block1 = diff < (CIRCLE_N_DEGREES - diff) ? 1 : -1;
            }
            else
            {
              diff = policeCarAngle[cops] - diff2;
              block1 = diff > (CIRCLE_N_DEGREES - diff) ? 1 : -1;
            }
            // Turn cap of 20 circle units per 1000 ms of elapsed time, e.g. 2 units for a 100 ms
            // frame.
            block2 = FFloat.mul(FFloat.addPrecision(20), FFloat.addPrecision((int) diffTime)) / 1000;
            diff3 = diff < block2 ? diff : block2;
            policeCarAngle[cops] += block1 == 1 ? diff3 : block1 == -1 ? CIRCLE_N_DEGREES - diff3 : 0;
            // Java's % keeps the dividend's sign, so a negative result is wrapped into range on
            // the next line.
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
            // Aim at the next crossing by default; when the two crossings differ, the car may
            // first have to return to the last one.
            if (policeLastCrossing[cops] != policeNextCrossing[cops])
            {
              int xTemp1 = FFloat.addPrecision((CrossingsLinks[policeLastCrossing[cops]][0] >> basePosition) * ResourcesManager.TILEWIDTH);
              int yTemp1 = FFloat.addPrecision((CrossingsLinks[policeLastCrossing[cops]][0] & (1 << basePosition) - 1) * ResourcesManager.TILEWIDTH);
              boolean moving = false;
              // When the crossings differ in column, the car's offset from the last crossing is
              // measured on y, otherwise on x. Beyond TILEWIDTH + TILEWIDTH_2 the car heads back
              // to the last crossing.
              if (xTemp1 != xTemp) moving = yTemp1 - policeCarPos[cops][1] > FFloat.addPrecision(ResourcesManager.TILEWIDTH + ResourcesManager.TILEWIDTH_2) || yTemp1 - policeCarPos[cops][1] < -FFloat.addPrecision(ResourcesManager.TILEWIDTH + ResourcesManager.TILEWIDTH_2) ? true : false;
              else
              if (yTemp1 != yTemp) moving = xTemp1 - policeCarPos[cops][0] > FFloat.addPrecision(ResourcesManager.TILEWIDTH + ResourcesManager.TILEWIDTH_2) || xTemp1 - policeCarPos[cops][0] < -FFloat.addPrecision(ResourcesManager.TILEWIDTH + ResourcesManager.TILEWIDTH_2) ? true : false;
              if (moving)
              {
                xTemp = xTemp1;
                yTemp = yTemp1;
              }
            }

            diff2 = FFloat.atan2(policeCarPos[cops][0], policeCarPos[cops][1], xTemp, yTemp, (byte) 1);
            if (diff2 > policeCarAngle[cops])
            {
              diff = diff2 - policeCarAngle[cops];
              block1 = diff < (CIRCLE_N_DEGREES - diff) ? 1 : -1;
            }
            else
            {
              diff = policeCarAngle[cops] - diff2;
              block1 = diff > (CIRCLE_N_DEGREES - diff) ? 1 : -1;
            }
            block2 = FFloat.mul(FFloat.addPrecision(20), FFloat.addPrecision((int) diffTime)) / 1000;
            diff3 = diff < block2 ? diff : block2;
            // if more than 45° slow the car
            if (diff3 >= CIRCLE_1_8)
            {
              // Losing an eighth of speed on each sharp turn step keeps tight corners from being
              // taken at full speed.
              policeCarSpeed[cops] -= policeCarSpeed[cops] >> 3;
            }
            policeCarAngle[cops] += block1 == 1 ? diff3 : block1 == -1 ? CIRCLE_N_DEGREES - diff3 : 0;
            policeCarAngle[cops] %= CIRCLE_N_DEGREES;
            if (policeCarAngle[cops] < 0) policeCarAngle[cops] += CIRCLE_N_DEGREES;
          }

          // check displacement of car
          long diffTime = now - policeLastTime[cops];
          // Top speed is four tiles per second and block1 is the room left below it. If speed is
          // already above the cap, block1 is negative and speed drops straight back to the cap.
          block1 = FFloat.addPrecision((int) (4 * ResourcesManager.TILEWIDTH)) - policeCarSpeed[cops];// diff max speed
          block2 = FFloat.mul(FFloat.addPrecision(400), FFloat.addPrecision((int) diffTime)) / 1000;// acceleration
          block2 = block2 < block1 ? block2 : block1;
          policeCarSpeed[cops] += block2;
          // This frame's travel: speed times elapsed milliseconds over 1000.
          block1 = FFloat.mul(policeCarSpeed[cops], FFloat.addPrecision((int) diffTime)) / 1000;
          // check if displacement is too much
          if (block1 > MAXIMUM_DISPLACEMENT_EVER) block1 = MAXIMUM_DISPLACEMENT_EVER;
          // move car
          policeCarPos[cops][0] += FFloat.cos(policeCarAngle[cops], block1);
          policeCarPos[cops][1] += FFloat.sin(policeCarAngle[cops], block1);

          // check collisions
          int x, y, x1, x2;
          // check if land on wall;
          x = FFloat.cos(policeCarAngle[cops], block1);
          // Tile indices below are row * N_TILES_WIDTH + column, sampled TILEWIDTH_2 pixels past
          // the position on each axis. A true result from isTileOpenForPursuit is treated as
          // blocked throughout this method.
          y = FFloat.sin(policeCarAngle[cops], block1);
          // diagonal
          if (!isTileOpenForPursuit(((FFloat.quitPrecision(policeCarPos[cops][1] + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(policeCarPos[cops][0] + x) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
          {
            // The same step is taken again from the already moved position when the target tile is
            // free.
            policeCarPos[cops][0] += x;
            policeCarPos[cops][1] += y;
          }
          else
          {
            // horizontal line
            if (!isTileOpenForPursuit(((FFloat.quitPrecision(policeCarPos[cops][1])) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(policeCarPos[cops][0] + x) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
            {
              // Diagonal blocked: slide along x only and clamp y against the blocking row.
              policeCarPos[cops][0] += x;

              int ty = ((FFloat.quitPrecision(policeCarPos[cops][1] + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
              // Stop TILEWIDTH_2 + 1 pixels short of the tile boundary; with TILEWIDTH 16 and
              // TILEWIDTH_2 8, moving down into row 5 gives y = 80 - 9 = 71.
              if (y > 0) policeCarPos[cops][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
              else policeCarPos[cops][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
            }
            else
            {
              // vertical
              if (!isTileOpenForPursuit(((FFloat.quitPrecision(policeCarPos[cops][1] + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(policeCarPos[cops][0])) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH))
              {
                // Diagonal and x both blocked: slide along y only and clamp x the same way. If
                // this is blocked too, only the first move of the frame remains.
                policeCarPos[cops][1] += y;

                int tx = ((FFloat.quitPrecision(policeCarPos[cops][0] + x)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                if (x > 0) policeCarPos[cops][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                else policeCarPos[cops][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
              }
            }
          }

          // check the tile in front of the car
          block2 = FFloat.addPrecision(ResourcesManager.policeCarDiag.getWidth()) >> 1;
          // Probe distance is half the police sprite width, never more than
          // MAXIMUM_DISPLACEMENT_EVER.
          if (block2 > MAXIMUM_DISPLACEMENT_EVER) block2 = MAXIMUM_DISPLACEMENT_EVER;
          // The probe point is ahead of the car, or behind it when speed is zero or negative, and
          // is offset by half a tile before dividing into a tile index.
          xTemp = policeCarPos[cops][0] + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1) + FFloat.cos(policeCarAngle[cops], block2) * (policeCarSpeed[cops] > 0 ? 1 : -1);
          yTemp = policeCarPos[cops][1] + (FFloat.addPrecision(ResourcesManager.TILEWIDTH) >> 1) + FFloat.sin(policeCarAngle[cops], block2) * (policeCarSpeed[cops] > 0 ? 1 : -1);
          tile = ((FFloat.quitPrecision(yTemp)) / ResourcesManager.TILEWIDTH) * N_TILES_WIDTH + ((FFloat.quitPrecision(xTemp)) / ResourcesManager.TILEWIDTH);

          int elapsed = FFloat.addPrecision((int) (System.currentTimeMillis() - policeLastTime[cops]));
          // check collision and adjust pos
          if (isTileOpenForPursuit(tile))
          {
            // Sign of the heading on each axis: x1 is -1 between a quarter and three quarters of a
            // turn; y is 1 between zero and half a turn.
            x1 = policeCarAngle[cops] > CIRCLE_2_8 && policeCarAngle[cops] < CIRCLE_6_8 ? -1 : 1;
            y = policeCarAngle[cops] > 0 && policeCarAngle[cops] < CIRCLE_4_8 ? 1 : -1;
            // find factors
            block2 = FFloat.quitPrecision((policeCarAngle[cops] % CIRCLE_4_8) >> 2);
            // block2 runs 0..4: 4 for a heading along x, 0 for one along y. A quarter turn is 16
            // units, 16 / 4 = 4, and 4 - 4 gives 0.
            if (block2 > 4) block2 -= 4;
            else block2 = 4 - block2;
            // Push-back equals this frame's travel, capped like every other move.
            x = FFloat.mul(policeCarSpeed[cops], elapsed) / 1000;
            if (x > MAXIMUM_DISPLACEMENT_EVER) x = MAXIMUM_DISPLACEMENT_EVER;
            // compare
            if (!isTileOpenForPursuit(tile - x1))
            {
              // The column behind the probe is a wall, so the hit is on an x-facing side. Only
              // headings within 3/32 of a turn of the y axis are mirrored across it; others keep
              // their angle and are only pushed back.
              if (((policeCarAngle[cops] > CIRCLE_1_8 + CIRCLE_1_32 && policeCarAngle[cops] < CIRCLE_3_8 - CIRCLE_1_32) || (policeCarAngle[cops] > CIRCLE_5_8 + CIRCLE_1_32 && policeCarAngle[cops] < CIRCLE_7_8 - CIRCLE_1_32)))
              {
                policeCarAngle[cops] = CIRCLE_4_8 - policeCarAngle[cops];
              }
              // CIRCLE_4_8 minus an angle past half a turn is negative.
              if (policeCarAngle[cops] < 0) policeCarAngle[cops] += CIRCLE_N_DEGREES;
              policeCarPos[cops][0] -= x1 * x;
              // Speed is divided by 2^block2, so a head-on x hit keeps a sixteenth and a grazing
              // one keeps all of it.
              policeCarSpeed[cops] = policeCarSpeed[cops] >> block2;
            }
            else
            {
              // Otherwise the row behind the probe is tested for a y-facing wall.
              if (!isTileOpenForPursuit(tile - y * N_TILES_WIDTH))
              {
                // Headings within 3/32 of a turn of the x axis are mirrored across it.
                if ((policeCarAngle[cops] > CIRCLE_3_8 + CIRCLE_1_32 && policeCarAngle[cops] < CIRCLE_5_8 - CIRCLE_1_32) || policeCarAngle[cops] < CIRCLE_1_8 - CIRCLE_1_32 || policeCarAngle[cops] > CIRCLE_7_8 + CIRCLE_1_32)
                {
                  policeCarAngle[cops] = CIRCLE_N_DEGREES - policeCarAngle[cops];
                }
                policeCarPos[cops][1] -= y * x;
                // Uses the complement of block2, so a head-on y hit keeps a sixteenth of the
                // speed.
                policeCarSpeed[cops] = policeCarSpeed[cops] >> (4 - block2);
              }
              else
              {
                // Neither neighbour is a wall, so the probe hit a corner: back off on both axes
                // and stop.
                policeCarPos[cops][0] -= x1 * x;
                policeCarPos[cops][1] -= y * x;
                policeCarSpeed[cops] = 0;
              }
            }
          }

          // check police collisions
          // check with traffic cars
          int xT1, yT1, xD1, yD1, xC1, dist1, dist2;
          xC1 = cops;
          // Overlap box: sum of half widths on x, sum of half heights on y. dist is reused from
          // the one-tile test.
          dist = FFloat.addPrecision((ResourcesManager.policeCarDiag.getWidth() >> 1) + (ResourcesManager.trafficCarDiag.getWidth() >> 1));
          dist1 = FFloat.addPrecision((ResourcesManager.policeCarDiag.getHeight() >> 1) + (ResourcesManager.trafficCarDiag.getHeight() >> 1));
          elapsed = FFloat.addPrecision((int) (System.currentTimeMillis() - policeLastTime[xC1]));
          // x is reused as the traffic-car index.
          for (x = 0; x < N_TRAFFIC_CARS; x++)
          {
            // check if it is active
            if (!trafficCarActive[x]) continue;

            // check if near
            near = (policeCarPos[xC1][0] - trafficCarPos[x][0] > -dist && policeCarPos[xC1][0] - trafficCarPos[x][0] < dist);
            near &= (policeCarPos[xC1][1] - trafficCarPos[x][1] > -dist1 && policeCarPos[xC1][1] - trafficCarPos[x][1] < dist1);
            if (!near) continue;

            // collisione
            diff2 = FFloat.atan2(policeCarPos[xC1][0], policeCarPos[xC1][1], trafficCarPos[x][0], trafficCarPos[x][1], (byte) 1);
            if (diff2 > policeCarAngle[xC1])
            {
              diff = diff2 - policeCarAngle[xC1];
            }
            else
            {
              diff = policeCarAngle[xC1] - diff2;
            }
            // Fold the angle between heading and the line to the other car into 0..a quarter turn,
            // so front and rear contact both count as direct.
            diff = diff < (CIRCLE_N_DEGREES - diff) ? diff : CIRCLE_N_DEGREES - diff;
            if (diff > CIRCLE_2_8) diff = CIRCLE_4_8 - diff;
            // Twice this frame's travel at |speed|, so a reversing car pushes as hard as a forward
            // one.
            block2 = FFloat.mul(policeCarSpeed[xC1] < 0 ? -policeCarSpeed[xC1] << 1 : policeCarSpeed[xC1] << 1, elapsed) / 1000;

            // Full strength for a direct hit, shrinking toward a graze.
            block1 = FFloat.cos(diff, block2);

            // The magnitude is clamped between the two bounds; a zero result becomes the positive
            // minimum.
            if (block1 > -MINIMUM_COLLISION_DISPLACEMENT && block1 < MINIMUM_COLLISION_DISPLACEMENT) block1 = block1 < 0 ? -MINIMUM_COLLISION_DISPLACEMENT : MINIMUM_COLLISION_DISPLACEMENT;
            else
              if (block1 > MAXIMUM_DISPLACEMENT_EVER || block1 < -MAXIMUM_DISPLACEMENT_EVER) block1 = block1 < 0 ? -MAXIMUM_DISPLACEMENT_EVER : MAXIMUM_DISPLACEMENT_EVER;

            // check if land on wall inside of one
            x1 = FFloat.cos(diff2, block1);
            // This push points along diff2, toward the traffic car.
            y = FFloat.sin(diff2, block1);
            // check displacement
            xT1 = policeCarPos[xC1][0];
            // Start position: the trial move below only decides the push direction, and the final
            // position is rebuilt from here.
            yT1 = policeCarPos[xC1][1];
            // move
            policeCarPos[xC1][0] += x1;
            policeCarPos[xC1][1] += y;
            // check if wrong movement
            dist2 = 0;
            // dist2 counts the axes on which the trial move brought the car closer to the other
            // one. Any such axis flips the push, so the cars separate.
            if (xT1 - trafficCarPos[x][0] < 0)
            {
              if ((policeCarPos[xC1][0] - trafficCarPos[x][0]) > (xT1 - trafficCarPos[x][0])) dist2++;
            }
            else
            {
              if ((policeCarPos[xC1][0] - trafficCarPos[x][0]) < (xT1 - trafficCarPos[x][0])) dist2++;
            }
            if (yT1 - trafficCarPos[x][1] < 0)
            {
              if ((policeCarPos[xC1][1] - trafficCarPos[x][1]) > (yT1 - trafficCarPos[x][1])) dist2++;
            }
            else
            {
              if ((policeCarPos[xC1][1] - trafficCarPos[x][1]) < (yT1 - trafficCarPos[x][1])) dist2++;
            }
            if (dist2 != 0)
            {
              x1 = -x1;
              y = -y;
            }

            // diagonal
            if (!isTileOpenForPursuit(((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1 + x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
            {
              // Same diagonal, x-only, y-only wall sliding as the driving step, from the saved
              // position.
              policeCarPos[xC1][0] = xT1 + x1;
              policeCarPos[xC1][1] = yT1 + y;
            }
            else
            {
              // horizontal line
              if (!isTileOpenForPursuit(((FFloat.quitPrecision(yT1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1 + x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
              {
                policeCarPos[xC1][0] = xT1 + x1;

                int ty = ((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                if (y > 0) policeCarPos[xC1][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                else policeCarPos[xC1][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
              }
              else
              {
                // vertical
                if (!isTileOpenForPursuit(((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH))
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
            block1 = ((diff2 - policeCarAngle[xC1] - CIRCLE_1_32) % CIRCLE_N_DEGREES);
            if (block1 < 0) block1 += CIRCLE_N_DEGREES;
            // Relative bearing of the other car, shifted by CIRCLE_1_32 (2 units) and split into
            // 16 sectors of 4 units. A car a quarter turn round gives (16 - 2) / 4 = sector 3.
            block1 = FFloat.quitPrecision(block1 >> 2);
            // Travel direction, so a reversing car is nudged the other way.
            block2 = policeCarSpeed[xC1] < 0 ? -1 : 1;
            // Sectors 0 and 8 leave the heading alone; 1-4 and 9-11 lower it and 5-7 and 12-15
            // raise it, by 1/64 to 1/16 of a turn. The result is not wrapped here.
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
          // Full width and height, the same as two police half sizes summed.
          dist = FFloat.addPrecision((ResourcesManager.policeCarDiag.getWidth()));
          dist1 = FFloat.addPrecision((ResourcesManager.policeCarDiag.getHeight()));
          // Only cars with a higher index are tested, so each pair is handled once per frame, by
          // its lower-indexed car, and both cars are moved.
          for (x2 = xC1 + 1; x2 < policeCarsActive; x2++)
          {
            // check if near
            near = (policeCarPos[xC1][0] - policeCarPos[x2][0] > -dist && policeCarPos[xC1][0] - policeCarPos[x2][0] < dist);
            near &= (policeCarPos[xC1][1] - policeCarPos[x2][1] > -dist1 && policeCarPos[xC1][1] - policeCarPos[x2][1] < dist1);
            if (!near) continue;

            // collisione
            diff2 = FFloat.atan2(policeCarPos[xC1][0], policeCarPos[xC1][1], policeCarPos[x2][0], policeCarPos[x2][1], (byte) 1);
            if (diff2 > policeCarAngle[xC1])
            {
              diff = diff2 - policeCarAngle[xC1];
            }
            else
            {
              diff = policeCarAngle[xC1] - diff2;
            }
            diff = diff < (CIRCLE_N_DEGREES - diff) ? diff : CIRCLE_N_DEGREES - diff;
            if (diff > CIRCLE_2_8) diff = CIRCLE_4_8 - diff;
            // elapsed still holds this car's time since its last update; the other car is pushed
            // by the same amount.
            block2 = FFloat.mul(policeCarSpeed[xC1] < 0 ? -policeCarSpeed[xC1] << 1 : policeCarSpeed[xC1] << 1, elapsed) / 1000;

            block1 = FFloat.cos(diff, block2);

            if (block1 > -MINIMUM_COLLISION_DISPLACEMENT && block1 < MINIMUM_COLLISION_DISPLACEMENT) block1 = block1 < 0 ? -MINIMUM_COLLISION_DISPLACEMENT : MINIMUM_COLLISION_DISPLACEMENT;
            else
              if (block1 > MAXIMUM_DISPLACEMENT_EVER || block1 < -MAXIMUM_DISPLACEMENT_EVER) block1 = block1 < 0 ? -MAXIMUM_DISPLACEMENT_EVER : MAXIMUM_DISPLACEMENT_EVER;

            // check if land on wall inside of one
            x1 = FFloat.cos(diff2, block1);
            y = FFloat.sin(diff2, block1);
            // check displacement of each
            xT1 = policeCarPos[xC1][0];
            yT1 = policeCarPos[xC1][1];
            xD1 = policeCarPos[x2][0];
            yD1 = policeCarPos[x2][1];
            // move each
            policeCarPos[xC1][0] += x1;
            policeCarPos[xC1][1] += y;
            // The other car gets the opposite push.
            policeCarPos[x2][0] -= x1;
            policeCarPos[x2][1] -= y;
            // check if wrong movement
            dist2 = 0;
            // Compared against the other car's already moved position.
            if (xT1 - policeCarPos[x2][0] < 0)
            {
              if ((policeCarPos[xC1][0] - policeCarPos[x2][0]) > (xT1 - policeCarPos[x2][0])) dist2++;
            }
            else
            {
              if ((policeCarPos[xC1][0] - policeCarPos[x2][0]) < (xT1 - policeCarPos[x2][0])) dist2++;
            }
            if (yT1 - policeCarPos[x2][1] < 0)
            {
              if ((policeCarPos[xC1][1] - policeCarPos[x2][1]) > (yT1 - policeCarPos[x2][1])) dist2++;
            }
            else
            {
              if ((policeCarPos[xC1][1] - policeCarPos[x2][1]) < (yT1 - policeCarPos[x2][1])) dist2++;
            }
            if (dist2 != 0) 
            {
              x1 = -x1;
              y = -y;
            }

            // diagonal
            if (!isTileOpenForPursuit(((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1 + x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
            {
              policeCarPos[xC1][0] = xT1 + x1;
              policeCarPos[xC1][1] = yT1 + y;
            }
            else
            {
              // horizontal line
              if (!isTileOpenForPursuit(((FFloat.quitPrecision(yT1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1 + x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
              {
                policeCarPos[xC1][0] = xT1 + x1;

                int ty = ((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                if (y > 0) policeCarPos[xC1][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                else policeCarPos[xC1][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
              }
              else
              {
                // vertical
                if (!isTileOpenForPursuit(((FFloat.quitPrecision(yT1 + y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xT1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH))
                {
                  policeCarPos[xC1][1] = yT1 + y;

                  int tx = ((FFloat.quitPrecision(xT1 + x1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                  if (x1 > 0) policeCarPos[xC1][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                  else policeCarPos[xC1][0] = FFloat.addPrecision(tx * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
                }
              }
            }

            // diagonal x2
            if (!isTileOpenForPursuit(((FFloat.quitPrecision(yD1 - y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xD1 - x1)+ ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
            {
              // The other car slides the same way with the push negated, so the clamp signs below
              // are inverted.
              policeCarPos[x2][0] = xD1 - x1;
              policeCarPos[x2][1] = yD1 - y;
            }
            else
            {
              // horizontal line
              if (!isTileOpenForPursuit(((FFloat.quitPrecision(yD1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xD1 - x1) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH)))
              {
                policeCarPos[x2][0] = xD1 - x1;

                int ty = ((FFloat.quitPrecision(yD1 - y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH;
                // Tested on y < 0 because this car moved by -y.
                if (y < 0) policeCarPos[x2][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH - (ResourcesManager.TILEWIDTH_2 + 1));
                else policeCarPos[x2][1] = FFloat.addPrecision(ty * ResourcesManager.TILEWIDTH + (ResourcesManager.TILEWIDTH_2 + 1));
              }
              else
              {
                // vertical
                if (!isTileOpenForPursuit(((FFloat.quitPrecision(yD1 - y)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH * N_TILES_WIDTH + ((FFloat.quitPrecision(xD1)) + ResourcesManager.TILEWIDTH_2) / ResourcesManager.TILEWIDTH))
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
            block1 = ((diff2 - policeCarAngle[xC1] - CIRCLE_1_32) % CIRCLE_N_DEGREES);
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
            block1 = ((diff2 - policeCarAngle[x2] - CIRCLE_1_32) % CIRCLE_N_DEGREES);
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
        // Set even when continueExecution() is false, so a skipped frame never adds its time to
        // the next step.
        policeLastTime[cops] = System.currentTimeMillis();
      }
    }

  }

}
