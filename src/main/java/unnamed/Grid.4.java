package unnamed;

/**
 * Movement state for the movers lives in static arrays indexed by mover. Angles run from 0 to
 * angleFull for one full turn.
 */
public final class Grid {
	public static final int angleFull;
	/**
	 * angleFull is assigned inside this initializer, so this line must stay first. Every later
	 * angle constant is a shift of it, and would read 0 if placed above this line.
	 */
	private static int angleSixtyFourth = (angleFull = FixedMath.toFixed(64)) >> 6;
	private static int angleThirtySecond = Grid.angleFull >> 5;
	public static final int angleSixteenth = Grid.angleFull >> 4;
	public static final int angleEighth = Grid.angleFull >> 3;
	private static int quarterSize = Grid.angleFull >> 2;
	public static final int angleThreeEighths = Grid.angleEighth + Grid.quarterSize;
	private static int halfSize;
	/**
	 * halfSize gets its value only as a side effect of this initializer. Any field initialized
	 * earlier that reads halfSize sees 0.
	 */
	public static final int angleFiveEighths = (Grid.halfSize = Grid.angleFull >> 1) + Grid.angleEighth;
	private static int angleThreeQuarters;
	/**
	 * angleThreeQuarters is set here to twice angleThreeEighths, which is three quarters of a
	 * turn. An eighth is then added to give seven eighths.
	 */
	public static final int angleSevenEighths = (Grid.angleThreeQuarters = Grid.angleThreeEighths << 1) + Grid.angleEighth;
	private static boolean downPressed;
	private static boolean dragUp;
	public static boolean leftTapped;
	private static int mapWidth;
	/**
	 * crossings[n][0] packs a node's tile position, with the high part above nodeShift and the low
	 * part below it. Entries from index 1 on are indices of neighbouring nodes.
	 */
	public static int[][] crossings;
	public static int playerX;
	public static int playerY;
	public static int playerNode;
	private static byte playerMode = 0;
	private static byte obstacleCount;
	private static boolean[] obstacleActive;
	private static int[][] basePositions;
	private static long[] lastTickTime;
	private static int moverCount;
	public static int[][] blockers;
	/**
	 * Each turn step brings a heading back into [0, angleFull). The steering nudges below can push
	 * it outside that range until the next step.
	 */
	private static int[] headings;
	/**
	 * rivalSpeed can be negative, and the wall probe and the steering nudges reverse on its sign.
	 */
	private static int[] rivalSpeed;
	public static int[] currentNode;
	public static int[] fallbackIndices;
	private static int avoidRadius = FixedMath.toFixed(5);
	/**
	 * maxStep caps every single displacement in a tick: the travel step, the wall push and the
	 * contact pushes.
	 */
	private static int maxStep;
	public static int nodeShift;
	private static PathFinder pathFinder;
	
	// Per-frame movement update for the moving actors: steering toward their targets,
	// avoiding obstacles and each other, and pushing them off blocked cells.
	private static void updateMovers() {
		if(Game.screenState == 7) {
			int reach = FixedMath.toFixed(4 * Resources.tileHeight);
			// playerMode is rechecked for each mover, so a change to it stops the remaining movers
			// this frame.
			for(int mover = 0; mover < moverCount && playerMode == 1; mover++) {
                 // While isWipeDone is false nothing moves, but lastTickTime is still refreshed at
                 // the end of the loop. The first elapsed time afterwards therefore stays small
                 // instead of spanning the whole wipe.
                 if(isWipeDone()) {
                	 long now = System.currentTimeMillis();
                     int matchIndex = findMatchingCell(mover, true);
                     boolean moving = false;
                     int nearRange = FixedMath.toFixed(1 * Resources.tileHeight);
                     // The bounds are strict. A mover within one tile of the player on both axes
                     // steers straight at the player.
                     boolean nearX = blockers[mover][0] - playerX > -nearRange && blockers[mover][0] - playerX < nearRange;
                     boolean nearY = blockers[mover][1] - playerY > -nearRange && blockers[mover][1] - playerY < nearRange;
                     if(nearX && nearY)
                          moving = true;
                     if(!moving){
                          int fromNode = -1;
                          int toNode = -1;
                          // When the mover shares the player's node, the edge is resolved later
                          // from the player's tile. Otherwise the first neighbour equal to
                          // playerNode wins.
                          if(currentNode[mover] == playerNode) {
                               fromNode = playerNode;
                               toNode = playerNode;
                          } else {
                               for(int s = 1; s < Grid.crossings[currentNode[mover]].length && (fromNode == -1 && toNode == - 1); s++) {
                                    if(Grid.crossings[currentNode[mover]][s] == playerNode) {
                                         fromNode = currentNode[mover];
                                         toNode = playerNode;
                                    }
                               }
                          }
                          if(fromNode != -1 && toNode != -1) {
                               int tileX = FixedMath.toInt(playerX) / Resources.tileHeight;
                               int tileY = FixedMath.toInt(playerY) / Resources.tileHeight;
                               int targetTileX = FixedMath.toInt(blockers[mover][0]) / Resources.tileHeight;
                               int targetTileY = FixedMath.toInt(blockers[mover][1]) / Resources.tileHeight;
                               if(fromNode != toNode) {
                            	    // Unpack both nodes. With nodeShift 5, a packed 67 gives rowA
                            	    // 2 and colA 3. The row part is compared with x tiles and the
                            	    // col part with y tiles.
                            	    int rowA = Grid.crossings[fromNode][0] >> Grid.nodeShift, colA = Grid.crossings[fromNode][0] & ((1 << Grid.nodeShift) - 1),
                                        rowB = Grid.crossings[toNode][0] >> Grid.nodeShift, colB = Grid.crossings[toNode][0] & ((1 << Grid.nodeShift) - 1);
									// Both nodes lie on one x tile line. Each end is pulled one
									// tile toward the other, so standing on an end tile gives a
									// zero product and does not count.
									if(rowA == rowB) {
                                         if(colA > colB) {
                                        	 colA++;
                                             colB--;
                                         } else {
                                        	 colA--;
                                             colB++;
                                         }
                                         // a <= 0 && a >= 0 is an equality test. A product above
                                         // zero means player and mover lie strictly on the same
                                         // side of that end tile.
                                         moving = (tileX - rowA <= 0 && tileX - rowA >= 0 && targetTileX - rowA <= 0 && targetTileX - rowA >= 0) && ((tileY - colA) * (targetTileY - colA) > 0 && (tileY - colB) * (targetTileY - colB) > 0);
                                    } else if(colA == colB) {
                                         if(rowA > rowB) {
                                        	 rowA++;
                                             rowB--;
                                         } else {
                                        	 rowA--;
                                             rowB++;
                                         }
                                         moving = (tileY - colA <= 0 && tileY - colA >= 0 && targetTileY - colA <= 0 && targetTileY - colA >= 0) && ((tileX - rowA) * (targetTileX - rowA) > 0 && (tileX - rowB) * (targetTileX - rowB) > 0);
                                    }
                               } else {
                                    int rowA = Grid.crossings[fromNode][0] >> Grid.nodeShift, colA = Grid.crossings[fromNode][0] & ((1 << Grid.nodeShift) - 1);
                                    // The loop stops as soon as toNode changes. The in-place shift
                                    // of colA or rowA below therefore never carries into another
                                    // neighbour.
                                    for(int n = 1; n < Grid.crossings[fromNode].length && fromNode == toNode; n++) {
                                         int rowC = Grid.crossings[Grid.crossings[fromNode][n]][0] >> Grid.nodeShift, colC = Grid.crossings[Grid.crossings[fromNode][n]][0] & ((1 << Grid.nodeShift) - 1);
                                         // Only neighbours whose line passes through the player's
                                         // tile are tried.
                                         if((tileY - colC <= 0 && tileY - colC >= 0) || (tileX - rowC <= 0 && tileX - rowC >= 0)) {
                                              if(rowA == rowC) {
                                                   if((tileY - colA) * (colC - colA) > 0) {
                                                        toNode = Grid.crossings[fromNode][n];
                                                        if(colA > colC) {
                                                        	colA++;
                                                        	colC--;
                                                        } else {
                                                        	colA--;
                                                        	colC++;
                                                        }
                                                        moving = (targetTileY - colA) * (colC - colA) > 0;
                                                   }
                                              } else if(colA == colC) {
                                                   if((tileX - rowA) * (rowC - rowA) > 0) {
                                                        toNode = Grid.crossings[fromNode][n];
                                                        if(rowA > rowC) {
                                                        	rowA++;
                                                            rowC--;
                                                        } else {
                                                        	rowA--;
                                                        	rowC++;
                                                        }
                                                        moving = (targetTileX - rowA) * (rowC - rowA) > 0;
                                                   } 
                                              }
                                         }
                                    }
                                   
                               }   
                               // This records the chase edge. A result from findMatchingCell below
                               // overrides both ends.
                               currentNode[mover] = fromNode;
                               fallbackIndices[mover] = toNode;
                          }
                     }
                     // reach is four tiles on each axis.
                     boolean nearPlayer = playerX - blockers[mover][0] > -reach && playerX - blockers[mover][0] < reach && playerY - blockers[mover][1] > -reach && playerY - blockers[mover][1] < reach;
                     if(matchIndex != -1) {
                    	 int[] arr = currentNode;
                    	 fallbackIndices[mover] = matchIndex;
                    	 arr[mover] = matchIndex;
                     }
                     // Path finding runs only when the mover is not chasing directly.
                     if((matchIndex != -1 || nearPlayer) && !moving)
                          pathFinder.findPath(mover);
                     int targetAngle; 
                     if(moving) {
                    	 int diff;
                          int dir;
                          long elapsed = now - lastTickTime[mover];
                          if((targetAngle = FixedMath.angleTo(blockers[mover][0], blockers[mover][1], playerX, playerY, (byte)1)) > headings[mover]) {
                              // The mover turns the shorter way round: it turns positive when the
                              // one-way gap is less than the rest of the turn. diff stays the
                              // one-way gap and caps the step.
                              dir = (diff = targetAngle - headings[mover]) < angleFull - diff ? 1 : -1;
                        } else {
                            dir = (diff = headings[mover] - targetAngle) > angleFull - diff ? 1 : -1;
                        }
                          // The cap grows with elapsed milliseconds. Dividing by 1000 makes 20 a
                          // per-second rate on the scale where angleFull is toFixed(64).
                          int maxTurn, step = ((maxTurn = FixedMath.multiply(FixedMath.toFixed(20), FixedMath.toFixed((int)elapsed)) / 1000) < diff ? maxTurn : diff);
                          // Adding angleFull - step and then taking the remainder subtracts step
                          // modulo angleFull.
                          headings[mover] += dir == 1 ? step : (dir == -1 ? angleFull - step : 0);
                          headings[mover] %= angleFull;
                          // Java's % keeps the sign of the dividend, and the steering nudges can
                          // leave a heading negative, so it is wrapped back into range.
                          if(headings[mover] < 0)
                               headings[mover] += angleFull;
                    } else {
                    	int cur;
                         int diff;
                         int dist;
                         int dir;
                         long elapsed = now - lastTickTime[cur = mover];
                         // targetAngle holds a pixel x here, the x of the far end of the edge, not
                         // an angle. targetY is that end's y.
                         targetAngle = FixedMath.toFixed((Grid.crossings[fallbackIndices[cur]][0] >> Grid.nodeShift) * Resources.tileHeight);
                         int targetY = FixedMath.toFixed((Grid.crossings[fallbackIndices[cur]][0] & ((1 << Grid.nodeShift) - 1)) * Resources.tileHeight);
                         // While on an edge, the mover first heads back to currentNode if it is
                         // more than one and a half tiles off that node across the edge. With
                         // tileHeight 16 and tileHalfHeight 8, the margin is toFixed(24).
                         if(currentNode[cur] != fallbackIndices[cur]) {
                              int altX = FixedMath.toFixed((Grid.crossings[currentNode[cur]][0] >> Grid.nodeShift) * Resources.tileHeight);
                              int altY = FixedMath.toFixed((Grid.crossings[currentNode[cur]][0] & ((1 << Grid.nodeShift) - 1)) * Resources.tileHeight);
                              boolean blocked = false;
                              if(altX != targetAngle) {
                                   int margin = FixedMath.toFixed(Resources.tileHeight + Resources.tileHalfHeight);
                                   blocked = !(altY - blockers[cur][1] <= margin && altY - blockers[cur][1] >= -margin);
                              } else if(altY != targetY) {
                                   int margin = FixedMath.toFixed(Resources.tileHeight + Resources.tileHalfHeight);
                                   blocked = !(altX - blockers[cur][0] <= margin && altX - blockers[cur][0] >= -margin);
                              }
                              if(blocked) {
                                   targetAngle = altX;
                                   targetY = altY;
                              }
                         }
                         // dist holds the bearing to the chosen node, not a distance.
                         if((dist = FixedMath.angleTo(blockers[cur][0], blockers[cur][1], targetAngle, targetY, (byte)1)) > headings[cur]) {
                              dir = (diff = dist - headings[cur]) < angleFull - diff ? 1 : -1;
                         } else {
                              dir = (diff = headings[cur] - dist) > angleFull - diff ? 1 : -1;
                         }
                         int maxTurn, step;
                         // A turn of an eighth or more in one tick costs an eighth of the speed,
                         // so 800 becomes 700.
                         if((step = ((maxTurn = FixedMath.multiply(FixedMath.toFixed(20), FixedMath.toFixed((int)elapsed)) / 1000) < diff ? maxTurn : diff)) >= angleEighth)
                              rivalSpeed[cur] -= rivalSpeed[cur] >> 3;
                         headings[cur] += dir == 1 ? step : (dir == -1 ? angleFull - step : 0);
                         headings[cur] %= angleFull;
                         if(headings[cur] < 0)
                              headings[cur] += angleFull;
                    }
                    int accel, addSpeed;
                    long elapsed = now - lastTickTime[mover];
                    // Speed rises toward four tiles per second at 400 per second. Above that limit
                    // speedDelta is negative, and the min drops the speed straight to the limit.
                    int speedDelta = FixedMath.toFixed(4 * Resources.tileHeight) - rivalSpeed[mover];
                    addSpeed = ((accel = FixedMath.multiply(FixedMath.toFixed(400), FixedMath.toFixed((int)elapsed)) / 1000) < speedDelta ? accel : speedDelta);
                    int cur, cap;
                    rivalSpeed[cur = mover] += addSpeed;
                    // The distance this tick is speed times elapsed seconds and never exceeds
                    // maxStep.
                    if((cap = FixedMath.multiply(rivalSpeed[cur], FixedMath.toFixed((int)elapsed)) / 1000) > maxStep)
                         cap = maxStep;
                    int dX = FixedMath.projectX(headings[cur], cap);
                    int dY = FixedMath.projectY(headings[cur], cap);
                    // The cell index is row * mapWidth + col, each rounded to the nearest tile by
                    // adding half a tile first. If the full move is blocked, x alone is tried,
                    // then y alone.
                    if(!isBlocked((FixedMath.toInt(blockers[cur][1] + dY) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(blockers[cur][0] + dX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                    	blockers[cur][0] += dX;
                    	blockers[cur][1] += dY;
                }
                         else if(!isBlocked((FixedMath.toInt(blockers[cur][1]) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(blockers[cur][0] + dX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                              blockers[cur][0] += dX;
                              int row = (FixedMath.toInt(blockers[cur][1] + dY) + Resources.tileHalfHeight) / Resources.tileHeight;
                              // y is clamped just outside the blocked row. With tileHeight 16,
                              // tileHalfHeight 8 and row 5, y becomes 80 - 9 = 71, which rounds to
                              // row 4.
                              if(dY > 0)
                            	  blockers[cur][1] = FixedMath.toFixed(row * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                              else
                            	  blockers[cur][1] = FixedMath.toFixed(row * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                         } else if(!isBlocked((FixedMath.toInt(blockers[cur][1] + dY) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(blockers[cur][0]) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                        	 blockers[cur][1] += dY;
                              int col = (FixedMath.toInt(blockers[cur][0] + dX) + Resources.tileHalfHeight) / Resources.tileHeight;
                              if(dX > 0)
                            	  blockers[cur][0] = FixedMath.toFixed(col * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                              else
                            	  blockers[cur][0] = FixedMath.toFixed(col * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                         }
                    int facing = headings[cur], self = cur;
                    int half;
                    if((half = FixedMath.toFixed(Resources.moverImage.getWidth()) >> 1) > maxStep)
                         half = maxStep;
                    // The probe sits half a sprite width (at most maxStep) ahead of the point half
                    // a tile past the mover's position. When speed is zero or negative it sits
                    // behind instead.
                    int probeX = blockers[self][0] + (FixedMath.toFixed(Resources.tileHeight) >> 1) + FixedMath.projectX(facing, half) * (rivalSpeed[self] > 0 ? 1 : -1);
                    int probeY;
                    int probeTile = (Grid.mapWidth) * (FixedMath.toInt(probeY = (blockers[self][1] + (FixedMath.toFixed(Resources.tileHeight) >> 1) + (FixedMath.projectY(facing, half)) * (rivalSpeed[self] > 0 ? 1 : -1))) / Resources.tileHeight) + (FixedMath.toInt(probeX) / Resources.tileHeight);
                    // probeAngle is the elapsed milliseconds as a fixed value, not an angle.
                    int probeAngle = FixedMath.toFixed((int)(System.currentTimeMillis() - lastTickTime[self]));
                    if(isBlocked(probeTile)) {
                         // sideX is -1 for headings strictly between a quarter and three quarters
                         // of a turn. sideY is 1 strictly between 0 and a half turn.
                         int sideX = (headings[self] > quarterSize && headings[self] < angleThreeQuarters ? -1 : 1);
                         int sideY = (headings[self] > 0 && headings[self] < halfSize ? 1 : -1);
                         int turn;
                         // This buckets the heading within its half turn. If toInt undoes toFixed,
                         // the bucket is 0..7 and turn ends in 0..4, largest for headings near 0
                         // or a half turn.
                         if((turn = (FixedMath.toInt(headings[self] % halfSize >> 2))) > 4)
                              turn -= 4;
                         else
                              turn = 4 - turn;
                         int push;
                         if((push = FixedMath.multiply(rivalSpeed[self], probeAngle) / 1000) > maxStep)
                              push = maxStep;
                         if(!isBlocked(probeTile - sideX)) {
                              // Headings more than a thirty-second inside the band from an eighth
                              // to three eighths, or from five eighths to seven eighths, are
                              // mirrored to halfSize - heading. That goes negative past a half
                              // turn, hence the wrap.
                              if(headings[self] > angleEighth + angleThirtySecond && headings[self] < angleThreeEighths - (angleThirtySecond) || headings[self] > angleFiveEighths + (angleThirtySecond) && headings[self] < angleSevenEighths - (angleThirtySecond))
                            	  headings[self] = halfSize  - headings[self];
                              if(headings[self] < 0)
                            	  headings[self] += angleFull;
                              blockers[self][0] -= sideX * push;
                              // Sliding along x keeps speed >> turn, while the y branch uses 4 -
                              // turn, so the two damp in opposite ways.
                              rivalSpeed[self] = rivalSpeed[self] >> turn;
                         } else if(!isBlocked(probeTile - sideY * Grid.mapWidth)) {
                              if(headings[self] > angleThreeEighths + (angleThirtySecond) && headings[self] < angleFiveEighths - (angleThirtySecond) || headings[self] < angleEighth - (angleThirtySecond) || headings[self] > angleSevenEighths + (angleThirtySecond))
                            	  headings[self] = angleFull - headings[self];
                              blockers[self][1] -= sideY * push;
                              // Shift binds looser than minus, so this is >> (4 - turn).
                              rivalSpeed[self] = rivalSpeed[self] >> 4 - turn;
                         } else {
                        	 // When neither side is free, the mover is pushed back on both axes
                        	 // and stopped.
                        	 blockers[self][0] -= sideX * push;
                        	 blockers[self][1] -= sideY * push;
                        	 rivalSpeed[self] = 0;
                         }
                    }
                    int self2 = mover;
                    // The contact box is the sum of the half sizes of the mover and obstacle
                    // sprites on each axis.
                    int reachX = FixedMath.toFixed((Resources.moverImage.getWidth() >> 1) + (Resources.obstacleImage.getWidth() >> 1));
                    int reachY = FixedMath.toFixed((Resources.moverImage.getHeight() >> 1) + (Resources.obstacleImage.getHeight() >> 1));
                    int probeAngle2 = FixedMath.toFixed((int)(System.currentTimeMillis() - lastTickTime[self2]));
                    for(int c = 0; c < obstacleCount; c++) {
                         if(obstacleActive[c] && blockers[self2][0] - basePositions[c][0] > -reachX && blockers[self2][0] - basePositions[c][0] < reachX && blockers[self2][1] - basePositions[c][1] > -reachY && blockers[self2][1] - basePositions[c][1] < reachY) {
                              int bearing;
                              int sep;
                              if((bearing = FixedMath.angleTo(blockers[self2][0], blockers[self2][1], basePositions[c][0], basePositions[c][1], (byte)1)) > headings[self2])
                                   sep = bearing - headings[self2];
                              else
                                   sep = headings[self2] - bearing;
                              int minSep;
                              int kick;
                              // minSep is the shorter arc, folded to at most a quarter turn. The
                              // push uses twice the absolute speed and is at least avoidRadius and
                              // at most maxStep. A zero result becomes +avoidRadius.
                              if((kick = FixedMath.projectX((minSep = sep < angleFull - sep ? sep : angleFull - sep) > quarterSize ? halfSize - minSep : minSep, FixedMath.multiply(rivalSpeed[self2] < 0 ? -rivalSpeed[self2] << 1 : rivalSpeed[self2] << 1, probeAngle2) / 1000)) > -avoidRadius && kick < avoidRadius)
                                   kick = kick < 0 ? -avoidRadius : avoidRadius;
                              else if(kick > maxStep || kick < -maxStep)
                                   kick = kick < 0 ? -maxStep : maxStep;
                              // The push points along the bearing to the obstacle. The sign checks
                              // below reverse it when it would bring the mover nearer on either
                              // axis.
                              int kickX = FixedMath.projectX(bearing, kick);
                              int kickY = FixedMath.projectY(bearing, kick);
                              int oldX = blockers[self2][0];
                              int oldY = blockers[self2][1];
                              blockers[self2][0] += kickX;
                              blockers[self2][1] += kickY;
                              boolean flip = false;
                              if(oldX - basePositions[c][0] < 0) {
                                   if(blockers[self2][0] - basePositions[c][0] > oldX - basePositions[c][0]) {
                                        flip = true;
                                   }
                              } else if(blockers[self2][0] - basePositions[c][0] < oldX - basePositions[c][0]) {
                                   flip = true;
                              }
                              if(oldY - basePositions[c][1] < 0) {
                                   if(blockers[self2][1] - basePositions[c][1] > oldY - basePositions[c][1]) {
                                        flip = true;
                                   }
                              } else if(blockers[self2][1] - basePositions[c][1] < oldY - basePositions[c][1]) {
                                   flip = true;
                              }
                              if(flip) {
                                   kickX = -kickX;
                                   kickY = -kickY;
                              }
                              // Every candidate is rebuilt from oldX and oldY. If all three cells
                              // are blocked, the unflipped move made above stays.
                              if(!isBlocked((FixedMath.toInt(oldY + kickY) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX + kickX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[self2][0] = oldX + kickX;
                            	  blockers[self2][1] = oldY + kickY;
                              } else if(!isBlocked((FixedMath.toInt(oldY) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX + kickX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[self2][0] = oldX + kickX;
                                   int row = (FixedMath.toInt(oldY + kickY) + Resources.tileHalfHeight) / Resources.tileHeight;
                                   if(kickY > 0)
                                	   blockers[self2][1] = FixedMath.toFixed(row * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                                   else
                                	   blockers[self2][1] = FixedMath.toFixed(row * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                              } else if(!isBlocked((FixedMath.toInt(oldY + kickY) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[self2][1] = oldY + kickY;
                                   int col = (FixedMath.toInt(oldX + kickX) + Resources.tileHalfHeight) / Resources.tileHeight;
                                   if(kickX > 0)
                                	   blockers[self2][0] = FixedMath.toFixed(col * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                                   else
                                	   blockers[self2][0] = FixedMath.toFixed(col * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                              }
                              int steer;
                              // The relative bearing, shifted back by a thirty-second, is split
                              // into sixteen buckets of a sixteenth of a turn each, assuming toInt
                              // undoes toFixed. Buckets 0 and 8 leave the heading alone. The nudge
                              // flips sign when speed is negative, so it acts in the direction of
                              // travel.
                              if((steer = (bearing - headings[self2] - angleThirtySecond) % angleFull) < 0)
                                   steer += angleFull;
                              switch(FixedMath.toInt(steer >> 2)) {
                                   case 1 :
                                   case 3 :
                                   case 9 :
                                   case 11 :
                                	   headings[self2] -= angleThirtySecond * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 5 :
                                   case 7 :
                                   case 13 :
                                   case 15 :
                                	   headings[self2] += angleThirtySecond * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 2 :
                                   case 10 :
                                	   headings[self2] -= angleSixteenth * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 6 :
                                   case 14 :
                                	   headings[self2] += angleSixteenth * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 4 :
                                	   headings[self2] -= angleSixtyFourth * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 12 :
                                	   headings[self2] += angleSixtyFourth * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                              }
                              // Each obstacle contact costs a quarter of the speed, so 800 becomes
                              // 600.
                              rivalSpeed[self2] -= rivalSpeed[self2] >> 2;
                         }
                    }
                    int reachW = FixedMath.toFixed(Resources.moverImage.getWidth());
                    int reachH = FixedMath.toFixed(Resources.moverImage.getHeight());
                    // Starting at self2 + 1 handles each pair once per frame, from the lower
                    // index, and moves both movers.
                    for(int other = self2 + 1; other < moverCount; other++) {
                         if(blockers[self2][0] - blockers[other][0] > -reachW && blockers[self2][0] - blockers[other][0] < reachW && blockers[self2][1] - blockers[other][1] > -reachH && blockers[self2][1] - blockers[other][1] < reachH) {
                              int bearing2;
                              int sep2;
                              if((bearing2 = FixedMath.angleTo(blockers[self2][0], blockers[self2][1], blockers[other][0], blockers[other][1], (byte)1)) > headings[self2])
                                   sep2 = bearing2 - headings[self2];
                              else
                                   sep2 = headings[self2] - bearing2;
                              int minSep2;
                              int kick2;
                              if((kick2 = FixedMath.projectX((minSep2 = sep2 < angleFull - sep2 ? sep2 : angleFull - sep2) > quarterSize ? halfSize - minSep2 : minSep2, FixedMath.multiply(rivalSpeed[self2] < 0 ? -rivalSpeed[self2] << 1 : rivalSpeed[self2] << 1, probeAngle2) / 1000)) > -avoidRadius && kick2 < avoidRadius)
                                   kick2 = kick2 < 0 ? -avoidRadius : avoidRadius;
                              else if(kick2 > maxStep || kick2 < -maxStep)
                                   kick2 = kick2 < 0 ? -maxStep : maxStep;
                              int kx = FixedMath.projectX(bearing2, kick2);
                              int ky = FixedMath.projectY(bearing2, kick2);
                              int oldX1 = blockers[self2][0];
                              int oldY1 = blockers[self2][1];
                              int oldX2 = blockers[other][0];
                              int oldY2 = blockers[other][1];
                              blockers[self2][0] += kx;
                              blockers[self2][1] += ky;
                              // other takes the opposite push, so the pair separates evenly.
                              blockers[other][0] -= kx;
                              blockers[other][1] -= ky;
                              boolean flip2 = false;
                              // The flip test measures against the position other has already been
                              // pushed to.
                              if(oldX1 - blockers[other][0] < 0) {
                                   if(blockers[self2][0] - blockers[other][0] > oldX1 - blockers[other][0]) {
                                        flip2 = true;
                                   }
                              } else if(blockers[self2][0] - blockers[other][0] < oldX1 - blockers[other][0]) {
                                   flip2 = true;
                              }
                              if(oldY1 - blockers[other][1] < 0) {
                                   if(blockers[self2][1] - blockers[other][1] > oldY1 - blockers[other][1]) {
                                        flip2 = true;
                                   }
                              } else if(blockers[self2][1] - blockers[other][1] < oldY1 - blockers[other][1]) {
                                   flip2 = true;
                              }
                              if(flip2) {
                                   kx = -kx;
                                   ky = -ky;
                              }
                              if(!isBlocked((FixedMath.toInt(oldY1 + ky) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX1 + kx) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[self2][0] = oldX1 + kx;
                            	  blockers[self2][1] = oldY1 + ky;
                              } else if(!isBlocked((FixedMath.toInt(oldY1) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX1 + kx) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[self2][0] = oldX1 + kx;
                                   int row = (FixedMath.toInt(oldY1 + ky) + Resources.tileHalfHeight) / Resources.tileHeight;
                                   if(ky > 0)
                                	   blockers[self2][1] = FixedMath.toFixed(row * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                                   else
                                	   blockers[self2][1] = FixedMath.toFixed(row * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                              } else if(!isBlocked((FixedMath.toInt(oldY1 + ky) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX1) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[self2][1] = oldY1 + ky;
                                   int col = (FixedMath.toInt(oldX1 + kx) + Resources.tileHalfHeight) / Resources.tileHeight;
                                   if(kx > 0)
                                	   blockers[self2][0] = FixedMath.toFixed(col * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                                   else
                                	   blockers[self2][0] = FixedMath.toFixed(col * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                              }
                              if(!isBlocked((FixedMath.toInt(oldY2 - ky) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX2 - kx) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[other][0] = oldX2 - kx;
                            	  blockers[other][1] = oldY2 - ky;
                              } else if(!isBlocked((FixedMath.toInt(oldY2) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX2 - kx) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[other][0] = oldX2 - kx;
                                   int rowB = (FixedMath.toInt(oldY2 - ky) + Resources.tileHalfHeight) / Resources.tileHeight;
                                   // The signs are inverted relative to the self2 branch because
                                   // other moved by -ky.
                                   if(ky < 0)
                                	   blockers[other][1] = FixedMath.toFixed(rowB * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                                   else
                                	   blockers[other][1] = FixedMath.toFixed(rowB * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                              } else if(!isBlocked((FixedMath.toInt(oldY2 - ky) + Resources.tileHalfHeight) / Resources.tileHeight * Grid.mapWidth + (FixedMath.toInt(oldX2) + Resources.tileHalfHeight) / Resources.tileHeight)) {
                            	  blockers[other][1] = oldY2 - ky;
                                   int colB = (FixedMath.toInt(oldX2 - kx) + Resources.tileHalfHeight) / Resources.tileHeight;
                                   if(kx < 0)
                                	   blockers[other][0] = FixedMath.toFixed(colB * Resources.tileHeight - (Resources.tileHalfHeight + 1));
                                   else
                                	   blockers[other][0] = FixedMath.toFixed(colB * Resources.tileHeight + (Resources.tileHalfHeight + 1));
                              }
                              int steer1;
                              if((steer1 = (bearing2 - headings[self2] - angleThirtySecond) % angleFull) < 0)
                                   steer1 += angleFull;
                              switch(FixedMath.toInt(steer1 >> 2)) {
                                   case 1 :
                                   case 3 :
                                   case 9 :
                                   case 11 :
                                	   headings[self2] -= angleThirtySecond * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 5 :
                                   case 7 :
                                   case 13 :
                                   case 15 :
                                	   headings[self2] += angleThirtySecond * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 2 :
                                   case 10 :
                                	   headings[self2] -= angleSixteenth * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 6 :
                                   case 14 :
                                	   headings[self2] += angleSixteenth * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 4 :
                                	   headings[self2] -= angleSixtyFourth * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                                   case 12 :
                                	   headings[self2] += angleSixtyFourth * (rivalSpeed[self2] < 0 ? -1 : 1);
                                        break;
                              }
                              int steer2;
                              // other is steered from the reverse of bearing2, which points from
                              // other toward self2.
                              if((steer2 = (bearing2 + halfSize - headings[other] - angleThirtySecond) % angleFull) < 0)
                                   steer2 += angleFull;
                              switch(FixedMath.toInt(steer2 >> 2)) {
                                   case 1 :
                                   case 3 :
                                   case 9 :
                                   case 11 :
                                	   headings[other] -= angleThirtySecond * (rivalSpeed[other] < 0 ? -1 : 1);
                                        break;
                                   case 5 :
                                   case 7 :
                                   case 13 :
                                   case 15 :
                                	   headings[other] += angleThirtySecond * (rivalSpeed[other] < 0 ? -1 : 1);
                                        break;
                                   case 2 :
                                   case 10 :
                                	   headings[other] -= angleSixteenth * (rivalSpeed[other] < 0 ? -1 : 1);
                                        break;
                                   case 6 :
                                   case 14 :
                                	   headings[other] += angleSixteenth * (rivalSpeed[other] < 0 ? -1 : 1);
                                        break;
                                   case 4 :
                                	   headings[other] -= angleSixtyFourth * (rivalSpeed[other] < 0 ? -1 : 1);
                                        break;
                                   case 12 :
                                	   headings[other] += angleSixtyFourth * (rivalSpeed[other] < 0 ? -1 : 1);
                                        break;
                              }
                              rivalSpeed[self2] -= rivalSpeed[self2] >> 2;
                              rivalSpeed[other] -= rivalSpeed[other] >> 2;
                         }
                    }
               }
               // This is set for every mover each frame, including while the wipe runs.
               lastTickTime[mover] = System.currentTimeMillis();
          }
     }
	}
}
