package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.input.UserInput;
import com.renrolia.thiefrunner.resources.Ktext;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.FFloat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game
{


//===========================
// Public variables for keep game state
//===========================

    /** Ending sequence activated or not */
    public static boolean endingScreen;

    //==|===  Variables showing game state ==============================================
    //..for mission actions while driving
    public static boolean tPressLeft = false;	//..check pushed left steer button
    public static boolean tPressRight = false;	//..check pushed right steer button
    public static boolean tPressGas = false;	//..check pushed gas button
    public static boolean tPressBrake = false;	//..check pushed brake button
    private static boolean cameraFollowEnabled =	true;
    private static boolean civiliansReady = true;
    private static boolean auxFlag;

    public static byte mapNumber;
    public static byte[] tilemapMatrix;
    public static int N_TILES_WIDTH;
    public static int N_TILES_HEIGHT;
    public static int frameNumber;
    //..variables for controll the area where the map is painted
    public static int iPaintLeftLimit,	 iPaintingWidth;
    public static int iPaintUpperLimit,  iPaintingHeight;


    //===========================
    //	Public variables for player position
    //===========================
    //..position where the player is target
    public static int XPlayerPos;	//..X position
    public static int YPlayerPos; //..Y position
    public static byte framePlayer; //..frame of iplayer
    public static byte framePlayerStep;
    public static int[] auxCarPlayerPos = new int[2];	//..aux X,Y car position
    public static int carPlayerLife;
    public static int carPlayerAngle = 0;
    public static boolean dead = false;
    public static byte playerState = 0;
    //..life bar width and height
    private static int carPlayerWidth;
    private static int carPlayerQuarterHeight;
    //..size of the bar drawn while pushing gas or brake
    private static int aimCounter;
    private static int carPlayerHalfHeight;
    private static int throttleFraction;
    //..counter of time during the entire game
    public static int timer;
    public static boolean chronoActive;

    //===========================
    //	Public variables for conversation talk's
    //===========================
    public static boolean onConversation; //..if there is or not a conversation going on
    public static Image face; //..portrait drawn beside the dialog text
    public static int dialogCounter;	//..index with the string in the string array

    //===========================
    //	Public variables for mission hints
    //===========================
    public static boolean missionPointActive;

    //===========================
    //	Effects variables
    //===========================
    //="variables fade"===========...
    private static int fadeOffset;
    private static long fadeStartTime; // time when the fade started
    private static int[] fadeLineOffsets;

    //==|=== Variables for traffic cars during the game ==============================
    //=="position vars"===========...
    public static byte N_TRAFFIC_CARS;
    public static boolean[] trafficCarActive;
    public static int[][] trafficCarPos;
    //=="police cars"===========...
    public static int policeCarsActive;
    public static int[][] policeCarPos;

    //==|=== Variables for civilians walking in the map ==============================
    public static byte N_CIVILIANS;
    public static int[][] civilPos;
    public static byte[] frameCivil;
    public static byte[] frameCivilStep;
    public static boolean civilEscape;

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

                // On map 5 the edge tiles are not repeated. Cells outside the map stay black from
                // the background fill.
                if(mapNumber == 5)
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
                    // World positions are fixed point. The screen x is the tile's pixel x minus
                    // the player's pixel x, plus the screen center, minus half the sprite size.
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
        if(mapNumber != 5)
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
        if (playerState == 0 || playerState == 2) {
            //..update the iplayer...
            animationPlayer();
            //..iplayer side....of movement ..
            if (playerState == 0) {
                ResourcesManager.player.setFrame(framePlayer + framePlayerStep);
            } else if (playerState == 2) {
                // In state 2 the player is drawn with fixed frame 24 instead of the walking
                // animation.
                ResourcesManager.player.setFrame(24);
            }
            ResourcesManager.player.setPosition(88		- (ResourcesManager.iplayer.getHeight() >> 1),
                                                104 	- (ResourcesManager.iplayer.getHeight() >> 1));
            ResourcesManager.player.paint(g);

            //..paint the car in the old place (auxCarPlayerPos i.e. x and y in car's coordinates...
            animationCarPlayer();
            // Outside the car, the car stays at auxCarPlayerPos while the view follows the player.
            ResourcesManager.carPlayer.setPosition(FFloat.quitPrecision(auxCarPlayerPos[0] - XPlayerPos)	+ 88 - (ResourcesManager.carPlayer.getWidth() >> 1),
                                                   FFloat.quitPrecision(auxCarPlayerPos[1] - YPlayerPos) + 104 - (ResourcesManager.carPlayer.getHeight() >> 1));
            ResourcesManager.carPlayer.paint(g);

        }

        //..in car we just paint the car of the user
        if(playerState == 1)
        {
            animationCarPlayer();
            //..paint the fixed car in the middle of the screen
            ResourcesManager.carPlayer.setPosition(88		- (ResourcesManager.carPlayer.getWidth() >> 1),
                                                   104 - (ResourcesManager.carPlayer.getHeight() >> 1));
            ResourcesManager.carPlayer.paint(g);
        }

        //...when player dead paint the car...still moving but only one time...
        if (playerState == 3) {
            // The dead flag makes this run only once per death. The view jumps one tile along
            // carPlayerAngle, and the car keeps its old spot, so it shows one tile behind the
            // screen center.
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
        for (int c = 0; c < N_TRAFFIC_CARS && mapNumber != 5; c++) {
            //..only draw the traffic cars if they are active
            if (trafficCarActive[c]) {
                //..update loop
                animationTrafficCar(c);
                //..set the position based on the player position
                ResourcesManager.trafficCar.setPosition(FFloat.quitPrecision(trafficCarPos[c][0] - XPlayerPos)   + 88	- (ResourcesManager.trafficCar.getWidth() >> 1),
                                                        FFloat.quitPrecision(trafficCarPos[c][1] - YPlayerPos) + 104 - (ResourcesManager.trafficCar.getHeight() >> 1));
                // Inactive traffic cars are neither animated nor drawn.
                ResourcesManager.trafficCar.paint(g);
            }
        }

        //==========================
        //		painting police cars in front..
        //==========================
        for (int c = 0; c < policeCarsActive && mapNumber != 5 ; c++) {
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
        if (   TRCanvas.menuState == 7
            && !onConversation)
        {
            int[] list = new int[2];
            int[] auxList = new int[2];
            UserInput.getPressedAndDragged(list, auxList);
            // Controls are drawn only while a touch is active (x != -1) and above y 182.
            if ((list[0] != -1) && (list[1] < 182)) {
                //..controls depend on the player state
                if (playerState == 1) {
                    // The gas, brake and turn buttons sit one third of the joystick height away
                    // from the touch point.
                    int mid = ResourcesManager.ijoystickOut.getHeight() / 3;

                    //..paint the gas and brake...
                    ResourcesManager.brake.setFrame((tPressBrake) ? (1) : (0));
                    ResourcesManager.gas.setFrame((tPressGas) ? (1) : (0));
                    ResourcesManager.brake.setPosition(list[0] - (ResourcesManager.brake.getWidth() >> 1), list[1] + mid);
                    ResourcesManager.gas.setPosition(list[0] - (ResourcesManager.gas.getWidth() >> 1), list[1] - mid - ResourcesManager.gas.getHeight());
                    ResourcesManager.gas.paint(g);
                    ResourcesManager.brake.paint(g);

                    //..paint the turn left
                    ResourcesManager.turn.setFrame((tPressLeft) ? (1) : (0));
                    ResourcesManager.turn.setPosition(list[0] - mid - ResourcesManager.turn.getWidth(), list[1] - (ResourcesManager.turn.getHeight() >> 1));
                    ResourcesManager.turn.paint(g);

                    //..paint the turn right
                    ResourcesManager.turn.setFrame((tPressRight) ? (3) : (2));
                    ResourcesManager.turn.setPosition(list[0] + mid, list[1] - (ResourcesManager.turn.getHeight() >> 1));
                    ResourcesManager.turn.paint(g);
                } else if (playerState == 0) {

                    g.drawImage(ResourcesManager.ijoystickOut, list[0] - (ResourcesManager.ijoystickOut.getWidth() >> 1), list[1] - (ResourcesManager.ijoystickOut.getHeight() >> 1), 0);
                    //..take the angle direction...
                    int direc = UserInput.getDraggedDir((byte) 1, 0);
                    //..radius of the outer joystick
                    int radius = FFloat.addPrecision(ResourcesManager.ijoystickOut.getWidth() >> 1);
                    int joyXCoord	= FFloat.quitPrecision(FFloat.cos(direc, radius));
                    int joyYCoord 	= FFloat.quitPrecision(FFloat.sin(direc, radius));
                    int xCoord 	= auxList[0] - list[0];
                    int yCoord 	= auxList[1] - list[1];
                    //..keep the inner joystick inside the outer one
                    xCoord = ((xCoord > joyXCoord  && joyXCoord >= 0) ?  joyXCoord : ((xCoord < joyXCoord  && joyXCoord <= 0) ? joyXCoord : xCoord));
                    yCoord = ((yCoord > joyYCoord  && joyYCoord >= 0) ?  joyYCoord : ((yCoord < joyYCoord  && joyYCoord <= 0) ? joyYCoord : yCoord));

                    g.drawImage(ResourcesManager.ijoystickIn, list[0] +  xCoord - (ResourcesManager.ijoystickIn.getWidth() >> 1),
                                list[1] +  yCoord - (ResourcesManager.ijoystickIn.getHeight() >> 1), 0);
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
            // The dialog box spans y 143 to 188. Its border images are tiled across the width just
            // above 143 and at 188.
            g.fillRect(0, 143, 176, 45);

            //..upper and lower border...
            for (int c = 0; c < 176; c += ResourcesManager.ihorBar.getWidth()) {
                g.drawImage(ResourcesManager.ihorBar, c, 143 - ResourcesManager.ihorBar.getHeight(), 0);
                g.drawImage(ResourcesManager.ihorBar, c, 188, 0);
            }
            //..if there is a face print both the face and the text dialog
            if(face != null)
            {
                // Anchor 20 is TOP|LEFT, so the face's bottom edge sits on the box's lower border.
                g.drawImage(face, 0, 188 - face.getHeight(), 20);
                // The text is centered in the width left beside the face. For example, with a 40
                // px face and 100 px of text, x = ((176 - 40 - 100) >> 1) + 40 = 58.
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
                // The sign blinks 250 ms on and 250 ms off, following the system clock.
                if ((System.currentTimeMillis()) % 500 < 250) {
                    g.setColor(0xcfe0e0);
                    g.fillTriangle(161, 183, 169, 183, 165, 188);
                }
            }
        }

        //..paint timecounter during all game
        if (chronoActive && TRCanvas.menuState == 7) {
            // The timer is in milliseconds. The +1 makes the first second show 00:01, and 61500 ms
            // shows 01:02. Past 99 minutes the minutes print as three digits.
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
        if (playerState == 1)
        {
            // Life is scaled against 5000 to fit inside the 1 px frame of the bar. For example,
            // life 2500 with a width of 42 gives 20 px.
            int colorStep = (carPlayerLife  * (carPlayerWidth - 2)) / 5000;
            g.setColor(0x000000);
            g.fillRect(88    		    - (carPlayerWidth >> 1),
                       104 	- (carPlayerQuarterHeight << 2),
                        carPlayerWidth, carPlayerQuarterHeight);
            // The color steps at each quarter of 5000 life: green, yellow, orange, then red.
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
        if (TRCanvas.menuState == 8) {
            g.drawImage(ResourcesManager.imobilePhone, 0, 0, 20);
            Ktext.drawText(g, ResourcesManager.phoneFont, 88, 71, (byte) 1);
            //..sign to indicate the scroll up...
            if (!Ktext.isBegin()) {
                // The 125 ms shift keeps the upper arrow's blink out of phase with the lower one.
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

    /**
     * The black lines are drawn only while the fade is running (fadeOffset below 176).
     * fadeLineOffsets must therefore hold one offset per screen line until the fade has finished.
     */
    public static void drawFadeScreen(Graphics g) {
        if (!continueExecution()) {
            g.setColor(0);
            for (int i = 0; i < fadeLineOffsets.length; i++) {
                // Each line is 528 px wide. At fadeOffset -352 a line with offset 0 spans -352 to
                // 176, which covers the whole screen width.
                g.fillRect(fadeOffset + fadeLineOffsets[i], i, 528, 1);
            }
        }
    }

    //==|=== Conversation variables and methods ===============================================================================
    private static void updateDialogText() {	//..sets the current dialog string as phone text
        // dialogCounter must be a valid index into textSource. The text is fitted to the phone's
        // 118x104 area.
        Ktext.setText(ResourcesManager.textSource[dialogCounter], ResourcesManager.phoneFont, 118, 104);
    }


    public static void freeFadeScreen() {
        // This must only be called once the fade has finished, because drawFadeScreen still reads
        // the array while fadeOffset is below 176.
        fadeLineOffsets = null;
    }


    public static void startFadeScreen() {
        // The fade starts with every line fully left of the screen. Restarting sets the clock so
        // the sweep begins again from this point.
        fadeOffset = -704;
        fadeStartTime = System.currentTimeMillis();
    }

    //..the fade moves 880 px in 2000 ms
    public static void updateFadeScreen() {
        if (fadeOffset < 176) {
            // The offset is taken from elapsed time, not from a frame count, so the speed does not
            // depend on the frame rate: 0.44 px per ms. Once it reaches 176, updates stop and the
            // fade counts as finished.
            fadeOffset = -704 + (int) (((System.currentTimeMillis() - fadeStartTime) * 880L) / 2000L);
        }
    }

    public static boolean isTriggerChange() {
        // This becomes true after 800 ms (352 px of travel). From then on, lines with zero offset
        // cover the whole screen, so a change made now is hidden behind black.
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
            // The text width leaves a 17 px margin, plus the face width when a face is shown. The
            // height matches the 45 px dialog box.
            Ktext.setText(text, ResourcesManager.dialogFont, 176 - img.getWidth() - 17, 45);
        } else {
            Ktext.setText(text, ResourcesManager.dialogFont, 159, 45);
        }

        // face is read by drawGame, where null means the text is centered across the full width.
        face = img;
    }

    //==|=== Util methods ==================================================================================

    private static byte getFrameIndex(byte state) {
        // States that are not listed, including 0 and 5, fall back to frame 4.
        byte index = 4; //..default frame
        switch (state) {
            case 1:
                index = 7;
                break;
            case 2:
                index = 19;
                break;
            case 3:
                index = 1;
                break;
            case 4:
                index = 13;
                break;
            case 6:
                index = 22;
                break;
            case 7:
                index = 16;
                break;
            case 8:
                index = 10;
                break;
            case 9:
                index = 24;
                break;
        }

        return index;
    }
}
