package unnamed;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class Grid
{
  public static Random random;
	/**
	 * A full turn is toFixed(64) and the other angles are shifts or sums of it, so changing this
	 * scale rescales every angle band and heading below.
	 */
	public final static int angleFull = GestureResolver.toFixed (64);
	private static int angleSixtyFourth = angleFull >> 6;
	private static int angleThirtySecond = angleFull >> 5;
	public final static int angleSixteenth = angleFull >> 4;
	public final static int angleEighth = angleFull >> 3;
	private static int angleQuarter	= angleFull >> 2;
	public final static int angleThreeEighths		= angleEighth + angleQuarter;
	private static int angleHalf		= angleFull >> 1;
	public final static int angleFiveEighths	= angleHalf + angleEighth;
	private static int angleThreeQuarters = 	angleThreeEighths << 1;
	public final static int angleSevenEighths		= angleThreeQuarters + angleEighth;

  private static boolean jumpHeld;
  private static boolean pauseHeld;
  private static boolean upPressed;
  private static boolean downPressed;
  private static boolean leftHeld;
  private static boolean rightHeld;
  private static boolean upHeld;
  private static boolean downHeld;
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

  private static boolean upWasReleased = true;
  private static boolean downWasReleased = true;
  private static boolean fireWasReleased = true;
  private static boolean softKey1WasReleased = true;
  private static boolean softKey2WasReleased = true;
  private static boolean selectWasReleased = true;
  private static boolean leftWasReleased = true;
  private static boolean rightWasReleased = true;

  private static boolean fireActive;
  private static boolean stageEnabled;
  private static boolean busActive;
  private static boolean nodeBlocked;
  public static byte difficulty;
  private static byte[] stageBytes;
  private static int stageWidth;
  private static int stageHeight;
  private static int busReady;
  private static int valueTowardsZero;
  private static int valueAwayFromZero;
  private static int shrugCheck;
  private static int portChange;
  private static int crossCount;
  public static int[][] crossings;
  public static int objectType;
  public static int enemyType;
  public static long startTime;
  private static byte jumpTimeM;
  private static byte guardRightW;

  private static int[] lightRadius = new int[2];

  private static int mapEntryCnt;

  private static int upSpeed = 250;
  private static int downSpeed = 100;
  private static int sideSpeed = 32;
  private static int turnAccel = 5;
  private static int convRadian = 0;
  private static int lastMultiple = 0;
  public static int pointsY;
  private static long currTicks;
  private static long lastTicks;
  private static boolean flTick2 = false;
  private static byte playerMode = 0;
  public static boolean paused;

  private static Image fineCrack;
  private static int horizontalDislocation;
  private static boolean hasDestination;
  private static int homePosX;
  private static int accelX;
  private static int delayFrames = 30;
  private static int delayCounter;
  public static boolean subjectFound;
  public static int fence;
  private static int[][][] targetArrows;

  public static byte forwardCount;
  public static byte playerFrameLow = 1;
  public static byte currentScene2;
  public static boolean useLowFrames;
  public static long deadline;
  private static int secondsLeft;
  private static boolean endProcessed;
  private static int holeCount;
  private static int clockTimeCount;
  private static int alertBase;
  private static int alertPeak;
  private static int swipeScale;
  private static int wipeOffset;
  private static long eventTimer;
  private static int[] randomTable;
  private static long[] guardTimers;
  private static byte obstacleCount;
  private static boolean[] obstacleActive;
  private static int[][] basePositions;
  private static int[] angles;
  private static int[] guardSpeeds;
  private static int[] guardRouteIndex;
  private static int[] anchorIndices;
  private static long[] lastTickTime;
  private static byte stageIndex;
  private static int moverCount;
  public static int[][] blockers;
  private static int[] headings;
  private static int[] rivalSpeed;
  public static int[] currentNode;
  public static int[] fallbackIndices;
  private static int stepSmall = GestureResolver.toFixed (5);
  private static int stepLarge = GestureResolver.toFixed (10);
  private static int patternCounter;
  public static int nodeShift;
  private static byte chaserCount;
  private static int[][] chaserPositions;
  private static long[] chaserStartTimes;
  private static long[] idleTimes;
  private static byte[] chaserFrames;
  private static byte[] guardOffset;
  private static byte[] chaserStates;
  private static boolean bonusRound;
  private static Scene pathFinder;
  
private static void updateTouchControl()
{
	if ( ( PointerInput.enabled == true ) )
	{
		int nPressPoint = PointerInput.checkSwipe( (byte)1, ( playerMode == 0 ) ? 0 : GameResources.joystickBorder.getHeight() >> 2 );
		
		// Each direction band is a quarter turn plus a sixteenth on either side. Neighbouring
		// bands overlap by an eighth, so a diagonal swipe sets two flags. A value of -1 or 0 falls
		// in no band.
		swipeDown = ( nPressPoint > angleSixteenth && nPressPoint < ( angleThreeEighths + angleSixteenth ) ) ? true : false;
		dragDown = ( nPressPoint > angleSixteenth && nPressPoint < ( angleThreeEighths + angleSixteenth ) ) ? true : false;
		
		swipeUp = ( nPressPoint > ( angleFiveEighths - angleSixteenth ) && nPressPoint < ( angleSevenEighths + angleSixteenth ) ) ? true : false;
		dragUp = ( nPressPoint > ( angleFiveEighths - angleSixteenth ) && nPressPoint < ( angleSevenEighths + angleSixteenth ) ) ? true : false;
		
		swipeLeft = ( nPressPoint > ( angleThreeEighths - angleSixteenth ) && nPressPoint < ( angleFiveEighths + angleSixteenth ) ) ? true : false;
		// The right band wraps past a full turn, so it is the only band tested as two ranges.
		swipeRight = ( ( nPressPoint > 0 && nPressPoint < ( angleEighth + angleSixteenth ) ) || nPressPoint > ( angleSevenEighths - angleSixteenth ) ) ? true : false;
		
		// Only control mode 1 scales the speeds, and a result of -1 leaves them at their last
		// values.
		if ( playerMode == 1 && nPressPoint != ( -1 ) )
		{
			int[] padPos  = { 0, 0 };
			int[] padPos2 = { 0, 0 };
			int dy = 0, dx = 0;
			
			int nScale = 0;
			int nBoneHeight = ( GameResources.joystickBorder.getHeight() << 1 );
			
			if ( dragUp || dragDown || swipeLeft || swipeRight )
			{
				PointerInput.getPressPos( padPos );
				PointerInput.getDragPos( padPos2 );
				
				dy = padPos[1] - padPos2[1];
				dy = ( dy < 0 ) ? -dy : dy;
				
				// A dead zone of a quarter of the joystick border height is taken off each axis
				// and clamped at zero, so small jitters give zero speed.
				dy -= ( GameResources.joystickBorder.getHeight() >> 2 );
				dy = ( dy < 0 )	? 0: dy;
				
				dx = padPos[0] - padPos2[0];
				dx = ( dx < 0 ) ? -dx : dx;
				
				dx -= ( GameResources.joystickBorder.getHeight() >> 2 );
				dx = ( dx < 0 )	? 0 : dx;
			}
			
			// Drag distance scales the speed, capped at one in fixed point
			if ( dragUp )
			{
				// Example: with a border height of 40, the dead zone is 10 and nBoneHeight is 80.
				// A 50 px vertical drag leaves dy 40, which gives a scale of one half and an
				// upSpeed of 125.
				nScale = GestureResolver.toFixed( dy );
				nScale /= nBoneHeight;
				
				nScale = ( ( nScale > GestureResolver.ONE ) ) ? GestureResolver.ONE : nScale;
				swipeScale = nScale;
				
				int speed = GestureResolver.toFixed( 250 );
				speed = GestureResolver.multiply( speed, nScale );
				upSpeed = GestureResolver.toInt( speed );
			}
			else upSpeed = 250;
		
			if ( dragDown )
			{
				nScale = GestureResolver.toFixed( dy );
				nScale /= nBoneHeight;
				
				nScale = ( ( nScale > GestureResolver.ONE ) ) ? GestureResolver.ONE : nScale;
				swipeScale = nScale;
				
				dy = GestureResolver.toFixed( 100 );
				dy = GestureResolver.multiply( dy, nScale );
				downSpeed = GestureResolver.toInt( dy );
			}
			else downSpeed = 100;
	
			if ( swipeLeft || swipeRight )
			{
				// During a diagonal drag, the vertical scale is reused for the side speed, so dx
				// is ignored.
				if ( !dragDown && !dragUp )
				{
					nScale = GestureResolver.toFixed( dx );
					nScale /= nBoneHeight;
					
					nScale = ( ( nScale > GestureResolver.ONE ) ) ? GestureResolver.ONE : nScale;
				}
				
				dx = GestureResolver.toFixed( 32 );
				dx = GestureResolver.multiply( dx, nScale );
				sideSpeed = GestureResolver.toInt( dx );
			}
			else sideSpeed = 32;
		}
	}
}

  public static void updateSoftKeyTaps()
  {
    // The tap flags last a single frame and are cleared before each read.
    rightTapped = false;
    leftTapped = false;
    PointerInput.getTapPos(GameCanvas.pointerCoords);
    // Only taps at or below y 280 count, split at x 120. A tap on one side re-arms the other side,
    // and a touch above the strip re-arms both.
    if (GameCanvas.pointerCoords[1] >= 280)
    {
      if (GameCanvas.pointerCoords[0] < 120)
      {
        // Each tap raises one flag, clears the pointer and returns at once.
        rightWasReleased = false;
        if (!leftWasReleased)
        {
          leftWasReleased = true;
          leftTapped = true;
          PointerInput.clearPointer();
          return;
        }
      }
      else
      {
        leftWasReleased = false;
        if (!rightWasReleased)
        {
          rightWasReleased = true;
          rightTapped = true;
          PointerInput.clearPointer();
          return;
        }
      }
    }else{
      leftWasReleased = false;
      rightWasReleased = false;
    }
  }


  
  /**
   * Runs once per frame. Directions are level-held, while select, fire and the soft keys raise
   * their flags only on the frame a press begins.
   */
  public static void updateInputState(){
  
    if (isPlayerActive()){
      if (!Grid.paused){
    	  
        downHeld = downPressed = PointerInput.isDownHeld();
        rightHeld = PointerInput.isRightHeld();
        upPressed = upHeld = PointerInput.isUpHeld();
        leftHeld = PointerInput.isLeftHeld();
        // When right and left are both held, right is dropped.
        if (rightHeld && leftHeld){
          rightHeld = false;
        }
        // When up and down are both held, downPressed is dropped, but downHeld keeps the raw state.
        if (upPressed && downPressed){
          downPressed = false;
        }
        selectPressed = false;
        firePressed = false;
        softKey1Pressed = false;
        // The *WasReleased flags are true once a press has been reported and drop back to false
        // while the key is up, so each press raises its flag for one frame only.
        if (!PointerInput.isSpecialHeld())
        {
          selectWasReleased = false;
        }
        else if (!selectWasReleased)
        {
          selectWasReleased = true;
          selectPressed = true;
        }
        if (!PointerInput.isFireHeld())
        {
          fireWasReleased = false;
        }
        else if (!fireWasReleased)
        {
          fireWasReleased = true;
          firePressed = true;
        }
        if (PointerInput.isSoftKey1Alone())
        {
          if (!softKey1WasReleased)
          {
            softKey1WasReleased = true;
            softKey1Pressed = true;
          }
        }
        else {
        	softKey1WasReleased = false;	
        }
        
    	updateSoftKeyTaps();
    	updateTouchControl();
      }
      else
      {
        // While paused, every movement and action flag is forced off.
        softKey1Pressed = false;
        leftHeld = false;
        upHeld = false;
        upPressed = false;
        rightHeld = false;
        downPressed = false;
        downHeld = false;
        selectPressed = false;
        leftTapped = false;
        swipeLeft = false;
        dragUp = false;
        swipeUp = false;
        swipeRight = false;
        swipeDown = false;
        dragDown = false;
      }
      // Soft key 2 is read even while paused.
      softKey2Pressed = false;
      
      if(PointerInput.isSoftKey2Alone())
      {
    	  if(!softKey2WasReleased)
    	  {
    		  softKey2WasReleased = true;
    		  softKey2Pressed = true;
    	  }
      }else{
    	  softKey2WasReleased = false;  
      }
     
    }else{
    	
      // The player is not active, so everything is cleared.
      softKey2Pressed = false;
      softKey1Pressed = false;
      leftHeld = false;
      upHeld = false;
      upPressed = false;
      rightHeld = false;
      downPressed = false;
      downHeld = false;
      selectPressed = false;
      rightTapped = false;
      leftTapped = false;
      swipeLeft = false;
      dragUp = false;
      swipeUp = false;
      swipeRight = false;
      swipeDown = false;
      dragDown = false;
      
      // These are set to true so that a key already held when play resumes does not fire until it
      // is released and pressed again.
      rightWasReleased = true;
      leftWasReleased = true;
      softKey2WasReleased = true;
      softKey1WasReleased = true;
      selectWasReleased = true;
    }
  }
  /**
   * Unlike play input, up and down are edge-triggered here, so holding a key moves the menu one
   * step only.
   */
  public static void updateMenuInput()
  {
    selectPressed = false;
    softKey2Pressed = false; 
    softKey1Pressed = false;
    upPressed = false;
    downPressed = false;
    if (!PointerInput.isDownHeld())
    {
      downWasReleased = false;
    }
    else if (!downWasReleased)
    {
      downWasReleased = true;
      downPressed = true;
    }
    if (!PointerInput.isUpHeld())
    {
      upWasReleased = false;
    }
    else if (!upWasReleased)
    {
      upWasReleased = true;
      upPressed = true;
    }
    if (!PointerInput.isSpecialHeld())
    {
      selectWasReleased = false;
    }
    else if (!selectWasReleased)
    {
      selectWasReleased = true;
      selectPressed = true;
    }
    if (PointerInput.isSoftKey1Alone())
    {
      if (!softKey1WasReleased)
      {
        softKey1WasReleased = true;
        softKey1Pressed = true;
      }
    }
    else softKey1WasReleased = false;
    if (!PointerInput.isSoftKey2Alone())
    {
      softKey2WasReleased = false;
    }else if (!softKey2WasReleased)
    {
      softKey2WasReleased = true;
      softKey2Pressed = true;
    }
   
    updateSoftKeyTaps();
    
    updateTouchControl();
  }
  
  // Reads up to a line break and skips the byte that follows it
  public static String readLine(InputStream is)
    throws IOException
  {
	int nextByte;
    String res = new String ("");
    // Each byte becomes one char, and CR, LF or end of stream ends the line.
    while ((((nextByte = is.read ()) != 0xA) && (nextByte != 0xD)) && (nextByte != -1)) {
      res = res + (char) nextByte;
    }
    // This discards one more byte, so the files need two-byte line ends.
    is.read ();
    return res;
  }

  // Returns the next decimal number; -1 if none was found but data remains, -2 at end of stream
  public static int readNumber(InputStream is)
    throws IOException
  {
    boolean bStop = false;
    String res = "";
    int nextByte;
    while (!bStop)
    {
      // The first non-digit, or end of stream, stops the scan and is consumed. For example, "12
      // 34" gives 12 and leaves the stream at "34".
      bStop = !((nextByte = is.read ()) >= 0x30) || !(nextByte <= 0x39);
      if (!bStop) res += (char)nextByte;
    }
    if (res.length () > 0)
    {
      // A digit run beyond int range makes parseInt throw NumberFormatException.
      return Integer.parseInt (res);
    }
    if (is.available () > 0)
    {
      // A separator alone gives -1, so callers loop past separators until a number or -2 comes
      // back.
      return -1;
    }

    return -2;
  }

  /**
   * Big-endian 4-byte int. For example, bytes 00 00 01 40 give 320. A read past end returns -1,
   * which fills the high bits and yields a negative value rather than an exception.
   */
  private static int readInt(InputStream is)
    throws IOException
  {
    int[] aux = new int[] {0, 0, 0, 0};
    aux[0] = is.read ();
    aux[1] = is.read ();
    aux[2] = is.read ();
    aux[3] = is.read ();
    int retVal = (aux[0] << 0x18) | (aux[1] << 0x10) | (aux[2] << 0x8) | aux[3];
    return retVal;
  }
  
  private static void loadMap()
    throws IOException
  {
    // The map file is chosen by difficulty. For example, difficulty 2 loads "/map2.map".
    InputStream is = ThiefRunnerMidlet.ms_vMIDlet.getClass ().getResourceAsStream (new StringBuffer ().append ("/map").append (difficulty).append (".map").toString ());
    
    // Read level dimensions
    try
    {
      stageWidth = readInt (is);
      stageHeight = readInt (is);
    }
    catch (Exception _ex)
    {
      // On a header failure the previous width and height stay in use.
      _ex.printStackTrace ();
    }
    
    // Request enough space to store the map
    stageBytes = new byte[stageWidth * stageHeight];
    
    // Read map table in chunks of at most 512 bytes
    int bytesLoaded = 0;
    // read may return fewer bytes than asked for, so the loop continues until the whole width *
    // height table is filled.
    while (bytesLoaded < stageBytes.length)
    {
      int maxSize = ((stageBytes.length - bytesLoaded) < 512) ? stageBytes.length - bytesLoaded : 512;
      bytesLoaded += is.read (stageBytes, bytesLoaded, maxSize);
    }
    
    if (bytesLoaded == stageBytes.length)
    {
      is.close ();
    }
    else
    {
      throw new IOException ("Error found in map file");
    }
    
    // Map 5 has no crossing list
    if (difficulty != 5)
    {
      // Read route
	  InputStream isRoutes = ThiefRunnerMidlet.ms_vMIDlet.getClass ().getResourceAsStream (new StringBuffer ().append ("/map").append (difficulty).append ("_cross").append (".txt").toString ());
	  
	  try
      {
	  	  crossCount = readNumber (isRoutes);
      }
      catch (Exception _ex)
      {
        _ex.printStackTrace ();
      }
	  
      crossings = new int[crossCount][];
      int bitsPerLink = 0;
      int rowSpan = 1;
      nodeShift = 0;
      // nodeShift is the bit count of the smallest power of two that is at least stageHeight, and
      // a crossing position packs x << nodeShift | y. For example, a height of 40 gives 64 and a
      // shift of 6, so position 200 is x 3, y 8.
      while (rowSpan < stageHeight)
      {
        rowSpan = rowSpan << 1;
        nodeShift++;
      }
        // Count number of bits needed in each entry
      int linkSpan = 1;
      // bitsPerLink is the bit count of the smallest power of two that is at least crossCount. For
      // example, 100 crossings give 7 bits.
      while (linkSpan < crossCount)
      {
        linkSpan = linkSpan << 1;
        bitsPerLink++;
      }
      
	  int[] nodes = new int[4];
      int nodeEntryCnt = 0;
      int number, aux;
      do
      {
    	number = readNumber (isRoutes);
        // Negative results are separators and are skipped. Only -2 ends the loop early.
        if (number >= 0)
        {
          byte linkageCount = 0;

          // Up to four linked crossings packed into one number, the last one in the lowest bits
          aux = readNumber (isRoutes);
		  
          // Links are stored 1-based, so a zero in the remaining bits means there are no more
          // links. Unpacking from the low bits into slot 3 downward keeps file order.
          for (int slot = 3; (slot >= 0) && (aux > 0); slot--)
          {
        	nodes[slot] = aux & ((1 << bitsPerLink) - 1);
            aux >>= bitsPerLink;
            linkageCount++;
          }

          // Fill the data structure with the obtained data
          crossings[nodeEntryCnt] = new int[linkageCount + 1];
		  
          crossings[nodeEntryCnt][0] = number;
		  
          for (number = 1; number <= linkageCount; number++)
          {
            // Example with 7 bits: links 5 and 9 are packed as 649. Slot 3 gets 9 and slot 2 gets
            // 5, so the entry becomes [position, 4, 8] in 0-based indices.
            crossings[nodeEntryCnt][number] = nodes[number + (4 - linkageCount - 1)] - 1;
          }
          nodeEntryCnt++;
        }
      }
      while ((number != -2) && (nodeEntryCnt < crossCount)); // number == -2 means it is the end of the file
      isRoutes.close ();
    }
  }
  
  
  
  /**
   * Needs chaserCount of at least 1, crossCount above 0 and random already created. Positions are
   * fixed-point pixels.
   */
  private static void initMovers()
  {
    chaserPositions = new int[chaserCount][2];
    chaserStartTimes = new long[chaserCount];
    idleTimes = new long[chaserCount];
    chaserFrames = new byte[chaserCount];
    guardOffset = new byte[chaserCount];
    chaserStates = new byte[chaserCount];
    bonusRound = false;
    chaserFrames[0] = 0x0D;
    guardOffset[0] = 0;
    chaserStates[0] = 0;
    // Chaser 0 starts fifty tiles off the map in both axes.
    chaserPositions[0][0] = chaserPositions[0][1] = - GestureResolver.toFixed(50 * GameResources.tileHeight);
    for (int i = 1; i < chaserCount; i++)
    {
      idleTimes[i] = 0L;
      chaserFrames[i] = 1;
      guardOffset[i] = 0;
      chaserStates[i] = 0;

      // Pick a random crossing and search a growing square around it
      boolean bFound = false;
      int matchY = 1;

      while (!bFound)
      {
        int newX = -1;
        int randomNodePos = -1;

        while (newX < 0)
        {
          // Java's % keeps the sign of nextInt, so a negative remainder is shifted into range.
          newX = random.nextInt () % crossCount;
          if (newX < 0)
          {
            newX += crossCount;
          }
        }

        randomNodePos = crossings[newX][0];

        // The packed position is split back into tile x and tile y.
        int nodeJ = randomNodePos >> nodeShift;
        int nodeK = randomNodePos & ((1 << nodeShift) - 1);


        // The box runs from centre - matchY up to, but not including, centre + matchY. It skips
        // row 0, column 0, tiles off the map and the centre tile itself, and takes the first tile
        // that isClear rejects.
        for (int tileX = nodeJ - matchY; (tileX < nodeJ + matchY) && !bFound; tileX++)
        {
          for (int tileY = nodeK - matchY; (!bFound) && (tileY < nodeK + matchY) && (tileX > 0) && (tileY > 0) && (tileX < stageWidth) && (tileY < stageHeight) && ((tileX - nodeJ > 0) || (nodeJ - tileX > 0) || (tileY - nodeK > 0) || (nodeK - tileY > 0)); tileY++)
          {
            if (!isClear(tileY * stageWidth + tileX))
            {
              bFound = true;
              chaserPositions[i][0] = GestureResolver.toFixed(tileX * GameResources.tileHeight);
              chaserPositions[i][1] = GestureResolver.toFixed(tileY * GameResources.tileHeight);
            }
          }
        }

        // When no tile is found, the next round draws a new random crossing with a box one tile
        // wider.
        if (!bFound) matchY++;
      }
    }
  }
  
  /**
   * Guard i starts at crossing (2 * i) % crossCount. For example, with 100 crossings, guard 3
   * starts at 6. That crossing needs at least one link, or the % below divides by zero.
   */
  private static void initGuards()
  {
    obstacleActive = new boolean[obstacleCount];
    basePositions = new int[obstacleCount][2];
    angles = new int[obstacleCount];
    guardSpeeds = new int[obstacleCount];
    guardRouteIndex = new int[obstacleCount];
    anchorIndices = new int[obstacleCount];
    guardTimers = new long[obstacleCount];
    for (int i = 0; i < obstacleCount; i++)
    {
      guardTimers[i] = System.currentTimeMillis ();
      obstacleActive[i] = false;

      basePositions[i][0] = crossings[(i << 1) % crossCount][0] >> nodeShift;
      basePositions[i][1] = crossings[(i << 1) % crossCount][0] & ((1 << nodeShift) - 1);

      guardRouteIndex[i] = (i << 1) % crossCount;
      // random destination node
      int randomCross = -1;

      while (randomCross < 0)
      {
          randomCross = random.nextInt () % (crossings[(i << 1) % crossCount].length - 1);
          if (randomCross < 0)
          {
            randomCross += crossings[(i << 1) % crossCount].length - 1;
          }
      }

      // Slot 0 holds the crossing's own position, so links start at 1
      anchorIndices[i] = crossings[(i << 1) % crossCount][randomCross + 1];
      // This is the difference of packed positions, and its sign gives the direction. The
      // destination is in another column when the parts above nodeShift differ, even if the
      // difference is at most one column span (1 << nodeShift). Otherwise it lies along the same
      // column.
      int rotationNum = crossings[anchorIndices[i]][0] - crossings[guardRouteIndex[i]][0];
      boolean otherColumn = (crossings[anchorIndices[i]][0] >> nodeShift) != (crossings[guardRouteIndex[i]][0] >> nodeShift);

      // Positions are converted to fixed-point pixels before the one-tile step, because the step
      // is in those units.
      basePositions[i][0] = basePositions[i][0] * GestureResolver.toFixed(GameResources.tileHeight);
      basePositions[i][1] = basePositions[i][1] * GestureResolver.toFixed(GameResources.tileHeight);

      // Face towards the destination crossing and step one tile off the start
      if (rotationNum > 0)
      {
        if (otherColumn)
        {
          angles[i] = 0;
          basePositions[i][1] += GestureResolver.toFixed(1 * GameResources.tileHeight);
        } 
        else
        {
          angles[i] = angleQuarter;
          basePositions[i][0] -= GestureResolver.toFixed(1 * GameResources.tileHeight);
        } 
      }
      else
      {
        if (otherColumn)
        {
          angles[i] = Grid.angleHalf;
          basePositions[i][1] -= GestureResolver.toFixed(1 * GameResources.tileHeight);
        }
        else
        {
          angles[i] = Grid.angleThreeQuarters;
          basePositions[i][0] += GestureResolver.toFixed(1 * GameResources.tileHeight);
        }
      }

      // The speed is four tiles a second in fixed point.
      guardSpeeds[i] = GestureResolver.toFixed(4 * GameResources.tileHeight);
    }
  }

  private static void clearRoutes()
  {
    // A moverCount of zero keeps the per-mover loops from touching the nulled arrays.
    fallbackIndices = null;
    currentNode = null;
    rivalSpeed = null;
    headings = null;
    lastTickTime = null;
    blockers = null;
    moverCount = 0;
  }

  private static void initStages()
  {
    try
    {
      // All three scene switches key on the same value, playerFrameLow or currentScene2, and
      // scenes not listed here leave stageIndex as it was.
      switch (useLowFrames ? playerFrameLow : currentScene2)
      {
        case 3:
          stageIndex = 1;
          break;
        case 4:
          stageIndex = 1;
          break;
        case 5:
          stageIndex = 1;
          break;
        case 8:
          stageIndex = 1;
          break;
        case 9:
          stageIndex = 2;
          break;
        default:
          break;
      }
    	
      // The number of movers comes from stageIndex.
      blockers = new int[moverCount = stageIndex][2];
      headings = new int[moverCount];
      rivalSpeed = new int[moverCount];
      currentNode = new int[moverCount];
      fallbackIndices = new int[moverCount];
      lastTickTime = new long[moverCount];
      for (int i = 0; i < moverCount; i++)
      {
        lastTickTime[i] = System.currentTimeMillis ();
        rivalSpeed[i] = 0;
      }

      // Start crossing, next crossing and heading of each mover
      switch (useLowFrames ? playerFrameLow : currentScene2)
      {
        case 3:
          // These crossing indices are fixed per scene and must exist in the loaded crossing list.
          // An out-of-range index is caught below and printed.
          blockers[0][0] = GestureResolver.toFixed((crossings[93][0] >> nodeShift) * GameResources.tileHeight);
          blockers[0][1] = GestureResolver.toFixed((crossings[93][0] & ((1 << nodeShift) - 1)) * GameResources.tileHeight);
          currentNode[0] = 93;
          fallbackIndices[0] = 92;
          headings[0] = Grid.angleThreeQuarters;
          break;
        case 4:
          blockers[0][0] = GestureResolver.toFixed((crossings[5][0] >> nodeShift) * GameResources.tileHeight);
          blockers[0][1] = GestureResolver.toFixed((crossings[5][0] & ((1 << nodeShift) - 1)) * GameResources.tileHeight);

          currentNode[0] = 5;
          fallbackIndices[0] = 3;

          headings[0] = Grid.angleHalf;
          break;
        case 5:
          blockers[0][0] = GestureResolver.toFixed((crossings[70][0] >> nodeShift) * GameResources.tileHeight);
          blockers[0][1] = GestureResolver.toFixed((crossings[70][0] & ((1 << nodeShift) - 1)) * GameResources.tileHeight);

          currentNode[0] = 70;
          fallbackIndices[0] = 86;

          headings[0] = 0;
          break;
        case 8:
          blockers[0][0] = GestureResolver.toFixed((crossings[99][0] >> nodeShift) * GameResources.tileHeight);
          blockers[0][1] = GestureResolver.toFixed((crossings[99][0] & ((1 << nodeShift) - 1)) * GameResources.tileHeight);

          currentNode[0] = 99;
          fallbackIndices[0] = 89;

          headings[0] = Grid.angleHalf;
          break;
        case 9:
          blockers[0][0] = GestureResolver.toFixed((crossings[21][0] >> nodeShift) * GameResources.tileHeight);
          blockers[0][1] = GestureResolver.toFixed((crossings[21][0] & ((1 << nodeShift) - 1)) * GameResources.tileHeight);

          currentNode[0] = 21;
          fallbackIndices[0] = 11;

          headings[0] = Grid.angleHalf;
          blockers[1][0] = GestureResolver.toFixed((crossings[26][0] >> nodeShift) * GameResources.tileHeight);
          blockers[1][1] = GestureResolver.toFixed((crossings[26][0] & ((1 << nodeShift) - 1)) * GameResources.tileHeight);

          currentNode[1] = 26;
          fallbackIndices[1] = 25;

          headings[1] = Grid.angleThreeQuarters;
          break;
        default:
          break;
      }
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
  }

  public static void initRandomTable()
  {
    if (randomTable == null)
    {
      if (random == null)
      {
        random = new Random (System.currentTimeMillis ());
      }
      // Built once. Entry i is a random value in 0..i scaled by 240/320, so every entry is below
      // 240, where wipeOffset starts. For example, i 99 drawing 80 stores 60.
      randomTable = new int[320];
      for (int i = 0; i < 320; i++)
      {
        int newX = random.nextInt () % (i + 1);
        randomTable[i] = ((newX < 0) ? (newX + i + 1) : newX) % (i + 1) * 240 / 320;
      }
      wipeOffset = 240;
    }
  }

  /**
   * The crossing list and random table survive this call.
   */
  public static void releaseResources()
  {
    pathFinder = null;
    stageBytes = null;
    obstacleActive = null;
    basePositions = null;
    angles = null;
    guardSpeeds = null;
    guardRouteIndex = null;
    anchorIndices = null;
    moverCount = 0;
    headings = null;
    blockers = null;
    rivalSpeed = null;
    currentNode = null;
    fallbackIndices = null;
    chaserPositions = null;
    chaserStartTimes = null;
    chaserFrames = null;
    guardOffset = null;
    targetArrows = null;
  }
  public static byte getStage()
  {
    // Scene 0, or any value outside 0..10, returns -1.
    byte bStage = -1;
    switch (useLowFrames ? playerFrameLow : currentScene2)
    {
      case 0:
      	break;
      case 1:
        bStage = 1;
        break;
      case 2:
        bStage = 1;
        break;
      case 3:
        bStage = 2;
        break;
      case 4:
        bStage = 3;
        break;
      case 5:
        bStage = 3;
        break;
      case 6:
        bStage = 4;
        break;
      case 7:
        bStage = 2;
        break;
      case 8:
        bStage = 4;
        break;
      case 9:
        bStage = 2;
        break;
      case 10:
        bStage = 2;
        // Level 10 plays as level 9
        currentScene2 = 9;
        break;
    }
    return bStage;
  }
  
  
}
