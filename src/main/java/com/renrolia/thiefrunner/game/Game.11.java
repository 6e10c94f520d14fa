package com.renrolia.thiefrunner.game;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.resources.Ktext;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.resources.Sound;
import com.renrolia.thiefrunner.tools.FFloat;

import javax.microedition.lcdui.Graphics;

public class Game
{
	public static final int CIRCLE_N_DEGREES;
	public static final int CIRCLE_1_32 = Game.CIRCLE_N_DEGREES >> 5;
	public static final int CIRCLE_1_8 = Game.CIRCLE_N_DEGREES >> 3;
	public static final int CIRCLE_2_8 = Game.CIRCLE_N_DEGREES >> 2;
	public static final int CIRCLE_3_8 = CIRCLE_1_8 + CIRCLE_2_8;
	public static final int CIRCLE_4_8 = Game.CIRCLE_N_DEGREES >> 1;
	public static final int CIRCLE_5_8 = CIRCLE_4_8 + CIRCLE_1_8;
	public static final int CIRCLE_6_8 = CIRCLE_3_8 << 1;
	public static final int CIRCLE_7_8 = CIRCLE_6_8 + CIRCLE_1_8;

	public static boolean pressUp, pressDown, pressLeft, pressRight, pressSoftL, pressBack;
	public static boolean tPressUp, tPressDown, tPressLeft, tPressRight, tPressSoftL;

	private static boolean cameraFollowEnabled = true;

	private static boolean downKeyWasDown = true;

	private static boolean collisionEnabled = true;

	private static boolean paused;
	private static boolean cameraLocked;

	public static byte mapNumber;

	public static byte tilemapMatrix[];
	public static int N_TILES_WIDTH;
	public static int N_TILES_HEIGHT;
	public static int iPaintingWidth;
	public static int iPaintingHeight;


	public static int XPlayerPos;
	public static int YPlayerPos;

	public static long playerLastTime = 0;

	public static byte framePlayerStep;


	public static int carPlayerAngle = 0;

	public static boolean onConversation = false;



	public static boolean missionPointActive;
	public static int posXmission;
	public static int posYmission;

	public static int circleMissionWidth = 22;
	public static int[][][] humanTarget;

	public static long lastTimeRead;
	private static int carPlayerHalfHeight;


	public static int[] trafficCarAngle;
	public static int[] policeCarAngle;


	public static byte frameCivilStep[];

	public static byte[] civilState;

	public static boolean civilEscape;




	private static void updateTimers()
	{
		updateFadeScreen();

		updateTrafficCarStates();

		// Stamped after the fade and traffic updates have run.
		playerLastTime = System.currentTimeMillis();
	}

	public static void updateGamePause()
	{
		updateTimers();
	}

	public static void updateGamePhone()
	{

		// Scrolling and leaving the phone screen are only read while execution continues.
		// updateTimers still runs below, so fades and traffic keep advancing.
		if (continueExecution())
		{
			
			// Up wins when both directions are held.
			if (pressUp || tPressUp)
				Ktext.scrollUpText();
			else
				if (pressDown || tPressDown)
					Ktext.scrollDownText();
			

			// Leaving the phone sets menuState to 7, raises the volume to 90 and stamps
			// lastTimeRead with the exit time.
			if (pressSoftL || tPressSoftL || pressBack)
			{
				TRCanvas.menuState = 7;
				Sound.setVolume(90);
				lastTimeRead = System.currentTimeMillis();
			}
		}
		updateTimers();
	}	



	private static boolean isTileBlocked( int tileId)
	{
		// Indices outside the map count as blocked, so movement can never leave the grid.
		if (tileId < 0 || tileId >= N_TILES_WIDTH * N_TILES_HEIGHT)
			return true;
		
		switch(mapNumber)
		{

		case 1:
		case 3:
			if ((tilemapMatrix[tileId] >= 9 && tilemapMatrix[tileId] <= 20) ||
						 	(tilemapMatrix[tileId] >= 23 && tilemapMatrix[tileId] <= 55 && tilemapMatrix[tileId] != 42) ||
						 	(tilemapMatrix[tileId] >= 86 && tilemapMatrix[tileId] <= 102 && tilemapMatrix[tileId] != 88)
						 	)
				return true;
			return false;
		case 2:
		case 4:
			// Same table as maps 1 and 3, except tile 56 is also blocked.
			if ((tilemapMatrix[tileId] >= 9 && tilemapMatrix[tileId] <= 20) ||
						 	(tilemapMatrix[tileId] >= 23 && tilemapMatrix[tileId] <= 56 && tilemapMatrix[tileId] != 42) ||
						 	(tilemapMatrix[tileId] >= 86 && tilemapMatrix[tileId] <= 102 && tilemapMatrix[tileId] != 88)
						 	)
				return true;
			return false;
		}
		
		// Maps without their own table fall through to this one.
		if ( tilemapMatrix[tileId] == 1 ||
			 tilemapMatrix[tileId] == 2 ||
			 (tilemapMatrix[tileId] >= 8 && tilemapMatrix[tileId] <= 13) ||
			 (tilemapMatrix[tileId] >= 15 && tilemapMatrix[tileId] <= 31)
			 )
				return true;
		
		return false;
		
	}

	private static boolean isTileOpenForCars(int tileId)
	{
		// Out-of-range indices and every tile on map 5 count as open for cars. This is the reverse
		// of isTileBlocked's out-of-range rule.
		if (tileId < 0 || tileId >= N_TILES_WIDTH * N_TILES_HEIGHT || mapNumber == 5)
			return true;
		
		if ( tilemapMatrix[tileId] == 21 ||
			tilemapMatrix[tileId] == 22 ||
			tilemapMatrix[tileId] == 72 ||
			tilemapMatrix[tileId] == 73 ||
			tilemapMatrix[tileId] == 88
			)
			return false;
		
		return true;
		
	}

	/**
	 * Returns true unless the tile is one that civils must avoid. Out-of-range indices count as
	 * open.
	 */
	private static boolean isTileOpenForCivils(int tileId)
	{
		if (tileId < 0 || tileId >= N_TILES_WIDTH * N_TILES_HEIGHT)
			return true;

		switch (mapNumber)
		{
				
		case 1:
		case 3:
			if ( tilemapMatrix[tileId] == 42 ||
					 (tilemapMatrix[tileId] >= 74 && tilemapMatrix[tileId] <= 85))
				return false;

			break;	

		default:
			if ( tilemapMatrix[tileId] == 42 ||
					 (tilemapMatrix[tileId] >= 57 && tilemapMatrix[tileId] <= 59) ||
					(tilemapMatrix[tileId] >= 74 && tilemapMatrix[tileId] <= 85) ||
					(tilemapMatrix[tileId] >= 114))
				return false;
			break;	
		}
		return true;


	}

	
	public static void animationPlayer()
	{
		// Cleared first so the player stands on frame 0 whenever no direction is held, a
		// conversation is open or execution is halted.
		framePlayerStep = 0;
		if (pressDown || pressUp || pressRight || pressLeft || tPressDown || tPressUp || tPressRight || tPressLeft)
		{
			if (!onConversation)
			{
				if (continueExecution())
				{
					// Over an 800 ms cycle the step is 0 for t 0..200, -1 for 201..399, 0 for
					// 400..600 and 1 for 601..799, so the walk goes 0, -1, 0, 1.
					int t = (int) (System.currentTimeMillis() % 800L);
					framePlayerStep = (byte) (((t % 400) > 200 ? 1 : 0) * (t > 400 ? 1 : -1));
				}
			}
		}
	}

	public static void animationCivil(int i)
	{
		if (continueExecution() && TRCanvas.menuState == 7)
		{
			// States 0 and 9 hold the standing frame and get no walk cycle.
			if (civilState[i] == 0 || civilState[i] == 9)
				frameCivilStep[i] = 0;
			else
			{
				int period;
				// Civil 0 steps twice as fast as the others.
				if (i != 0)
					period = 1600;
				else
					period = 800;
				// The i * 64 ms offset puts civils out of phase so they do not step in unison. The
				// frame pattern matches animationPlayer, scaled to the period.
				int t = (int)((System.currentTimeMillis() + (i << 6)) % period);
				frameCivilStep[i] = (byte)(((t % (period >> 1)) > (period >> 2) ? 1 : 0) * (t > (period >> 1) ? 1 : - 1));
			}
		}
	}

	public static void animationCarPlayer()
	{

		// Each eighth of the circle gets a band of plus or minus 1/32 that picks the diagonal
		// sheet or a middle vertical frame, and the spans between bands pick the neighbouring
		// frames. The tests run from the highest threshold down, so the first match wins and
		// reordering them shifts every band. Angles above N minus 1/32 or at most 1/32 both give
		// horizontal frame 0, so the sector around zero wraps. Negative angles also reach that
		// default.
		if (carPlayerAngle <= CIRCLE_N_DEGREES - CIRCLE_1_32)
		{
			if (carPlayerAngle > CIRCLE_7_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(5);
			}
			else if (carPlayerAngle > CIRCLE_7_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerDiag;
				ResourcesManager.carPlayer.setFrame(3);
			}
			else if (carPlayerAngle > CIRCLE_6_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(5);
			}
			else if (carPlayerAngle > CIRCLE_6_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(4);
			}
			else if (carPlayerAngle > CIRCLE_5_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(3);
			}
			else if (carPlayerAngle > CIRCLE_5_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerDiag;
				ResourcesManager.carPlayer.setFrame(2);
			}
			else if (carPlayerAngle > CIRCLE_4_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(4);
			}
			else if (carPlayerAngle > CIRCLE_4_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(3);
			}
			else if (carPlayerAngle > CIRCLE_3_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(2);
			}
			else if (carPlayerAngle > CIRCLE_3_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerDiag;
				ResourcesManager.carPlayer.setFrame(1);
			}
			else if (carPlayerAngle > CIRCLE_2_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(2);
			}
			else if (carPlayerAngle > CIRCLE_2_8 - CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(1);
			}
			else if (carPlayerAngle > CIRCLE_1_8 + CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerVer;
				ResourcesManager.carPlayer.setFrame(0);
			}
			else if (carPlayerAngle > CIRCLE_1_8 - CIRCLE_1_32)
			{
				// For a circle of 256 units, 1/32 is 8 and 1/8 is 32. An angle of 40 fails "> 40"
				// and passes "> 24", so it takes diagonal frame 0.
				ResourcesManager.carPlayer = ResourcesManager.carPlayerDiag;
				ResourcesManager.carPlayer.setFrame(0);
			}
			else if (carPlayerAngle > CIRCLE_1_32)
			{
				ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
				ResourcesManager.carPlayer.setFrame(1);
			}
			else
				{
					ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
					ResourcesManager.carPlayer.setFrame(0);
				}
		}
		else
		{
			ResourcesManager.carPlayer = ResourcesManager.carPlayerHor;
			ResourcesManager.carPlayer.setFrame(0);
		}
	}

	public static void animationTrafficCar(int trafficCar)
	{


		// Uses the same angle-to-sprite table as animationCarPlayer, applied to the shared
		// trafficCar sprite. Keep the three tables in step when changing a band.
		if (trafficCarAngle[trafficCar] <= CIRCLE_N_DEGREES - CIRCLE_1_32)
		{
			if (trafficCarAngle[trafficCar] > CIRCLE_7_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(5);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_7_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarDiag;
				ResourcesManager.trafficCar.setFrame(3);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_6_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(5);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_6_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(4);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_5_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(3);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_5_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarDiag;
				ResourcesManager.trafficCar.setFrame(2);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_4_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(4);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_4_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(3);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_3_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(2);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_3_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarDiag;
				ResourcesManager.trafficCar.setFrame(1);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_2_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(2);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_2_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(1);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_1_8 + CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarVer;
				ResourcesManager.trafficCar.setFrame(0);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_1_8 - CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarDiag;
				ResourcesManager.trafficCar.setFrame(0);
			}
			else if (trafficCarAngle[trafficCar] > CIRCLE_1_32)
			{
				ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
				ResourcesManager.trafficCar.setFrame(1);
			}
			else
				{
					ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
					ResourcesManager.trafficCar.setFrame(0);
				}
		}
		else
		{
			ResourcesManager.trafficCar = ResourcesManager.trafficCarHor;
			ResourcesManager.trafficCar.setFrame(0);
		}

	}

	public static void animationPoliceCar(int policeCar)
	{

		// Uses the same angle-to-sprite table as animationCarPlayer, applied to the shared
		// policeCar sprite.
		if (policeCarAngle[policeCar] <= CIRCLE_N_DEGREES - CIRCLE_1_32)
		{
			if (policeCarAngle[policeCar] > CIRCLE_7_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(5);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_7_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarDiag;
				ResourcesManager.policeCar.setFrame(3);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_6_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(5);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_6_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(4);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_5_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(3);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_5_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarDiag;
				ResourcesManager.policeCar.setFrame(2);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_4_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(4);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_4_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(3);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_3_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(2);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_3_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarDiag;
				ResourcesManager.policeCar.setFrame(1);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_2_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(2);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_2_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(1);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_1_8 + CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarVer;
				ResourcesManager.policeCar.setFrame(0);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_1_8 - CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarDiag;
				ResourcesManager.policeCar.setFrame(0);
			}
			else if (policeCarAngle[policeCar] > CIRCLE_1_32)
			{
				ResourcesManager.policeCar = ResourcesManager.policeCarHor;
				ResourcesManager.policeCar.setFrame(1);
			}
			else
				{
					ResourcesManager.policeCar = ResourcesManager.policeCarHor;
					ResourcesManager.policeCar.setFrame(0);
				}
		}
		else
		{
			ResourcesManager.policeCar = ResourcesManager.policeCarHor;
			ResourcesManager.policeCar.setFrame(0);
		}

	}

	public static void drawMissionCircle(Graphics g)
	{
		// Drawn only when the mission point lies within half the painted area, less one tile, on
		// both axes. The bounds are compared in the same fixed-point units as the positions.
		if (missionPointActive && (posXmission - XPlayerPos) > - FFloat.addPrecision( ( (iPaintingWidth >> 1)- 1) * ResourcesManager.TILEWIDTH) && (posXmission - XPlayerPos) < FFloat.addPrecision( ( (iPaintingWidth >> 1) - 1) * ResourcesManager.TILEWIDTH)
			&& (posYmission - YPlayerPos) > - FFloat.addPrecision( ( (iPaintingHeight >> 1)- 1) * ResourcesManager.TILEWIDTH) && (posYmission - YPlayerPos) < FFloat.addPrecision( ( (iPaintingHeight >> 1) - 1) * ResourcesManager.TILEWIDTH) )
		{
			g.setColor(255, 0, 0);

			if (civilEscape )
			{
				// Each of the 4 markers is a triangle whose corners are humanTarget[i][corner][x
				// or y]. The corners are shifted by the same player-relative origin as the
				// circles.
				for (int i = 0; i < 4; i++)
					g.fillTriangle( FFloat.quitPrecision(humanTarget[i][0][0] - XPlayerPos) + 88, FFloat.quitPrecision(humanTarget[i][0][1] - YPlayerPos) + 104, 
									FFloat.quitPrecision(humanTarget [i][1][0] - XPlayerPos) + 88, FFloat.quitPrecision(humanTarget[i][1][1] - YPlayerPos) + 104, 
									FFloat.quitPrecision(humanTarget [i][2][0] - XPlayerPos) + 88, FFloat.quitPrecision(humanTarget [i][2][1] - YPlayerPos) + 104);
			}
			else
			{
				// Subtracting half the width centres the box on the mission point. With width 22
				// the outer ring box starts 11 units back and the inner ring (22 >> 2 = 5 back,
				// size 11) is concentric at half the diameter.
				g.drawArc(FFloat.quitPrecision(posXmission - XPlayerPos - (circleMissionWidth >> 1)) + 88, FFloat.quitPrecision(posYmission - YPlayerPos- (circleMissionWidth >> 1)) + 104, FFloat.quitPrecision(circleMissionWidth), FFloat.quitPrecision(circleMissionWidth), 0, 360);
				g.drawArc(FFloat.quitPrecision(posXmission - XPlayerPos - (circleMissionWidth >> 2)) + 88, FFloat.quitPrecision(posYmission - YPlayerPos- (circleMissionWidth >> 2)) + 104, FFloat.quitPrecision(circleMissionWidth >> 1), FFloat.quitPrecision( circleMissionWidth >> 1), 0, 360);
			}
		}
	}
	
}
