package com.renrolia.thiefrunner.game;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.tools.FFloat;

//this represents the game itself (everything related to game logic)
public class Game {
	
	private static boolean cameraFollowEnabled = true;

//traffic cars links variables
	public static int[][] CrossingsLinks;
	
	public static int[][] trafficCarPos;
	public static int[] trafficNextCrossing;
	
	public static int[][] policeCarPos;
	public static int[] policeLastCrossing;
	public static int[] policeNextCrossing;

//number of bits on which we encode position of one crossing
	public static int basePosition;

	
/**finds near links, returns -1 if car is not near any links*/			
	private static int findNearCrossing(int num,boolean isPolice)
	{
		int lastCross=-1;
		// One and a half tiles. The test is an inclusive square box, not a circle.
		int distance=1*ResourcesManager.TILEWIDTH+ResourcesManager.TILEWIDTH_2;
		
		if (isPolice)
		{
			int carX = FFloat.quitPrecision(policeCarPos[num][0]);
			int carY = FFloat.quitPrecision(policeCarPos[num][1]);

			// Index 0 holds the position, so links start at 1. The loop stops at the first linked
			// crossing in range.
			for(int i=1;i<CrossingsLinks[policeLastCrossing[num]].length &&lastCross==-1;i++)
			{
				// Index 0 of each crossing packs its tile position: x above the low basePosition
				// bits, y in them. With basePosition 8, the value 773 gives x=3 and y=5 tiles,
				// scaled by TILEWIDTH.
				int crossX = (CrossingsLinks[CrossingsLinks[policeLastCrossing[num]][i]][0]>> basePosition)*ResourcesManager.TILEWIDTH;
				int crossY = (CrossingsLinks[CrossingsLinks[policeLastCrossing[num]][i]][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH;
				if (carX-crossX>=-distance && carX-crossX<=distance && carY-crossY>=-distance && carY-crossY<=distance)
					lastCross = CrossingsLinks[policeLastCrossing[num]][i];
			}
			//if we dont have next crossing yet then maybe we are already at 1st
			if (lastCross==-1 && policeNextCrossing[num]==policeLastCrossing[num])
			{
				int crossX = (CrossingsLinks[policeNextCrossing[num]][0]>> basePosition)*ResourcesManager.TILEWIDTH;
				int crossY = (CrossingsLinks[policeNextCrossing[num]][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH;
				if (carX-crossX>=-distance && carX-crossX<=distance && carY-crossY>=-distance && carY-crossY<=distance)
					lastCross = policeNextCrossing[num];
			}
		}
		else
		{
			// Traffic cars only ever check their next crossing.
			int crossX = (CrossingsLinks[trafficNextCrossing[num]][0]>> basePosition)*ResourcesManager.TILEWIDTH;
			int crossY = (CrossingsLinks[trafficNextCrossing[num]][0]&((1<<basePosition)-1))*ResourcesManager.TILEWIDTH;

			int carX = FFloat.quitPrecision(trafficCarPos[num][0]);
			int carY = FFloat.quitPrecision(trafficCarPos[num][1]);
			if (carX-crossX>=-distance && carX-crossX<=distance && carY-crossY>=-distance && carY-crossY<=distance)
				lastCross = trafficNextCrossing[num];		
		}
		return lastCross;
	}

}
