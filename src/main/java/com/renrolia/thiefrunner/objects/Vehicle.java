/*
 * Abstract base whose constructor checks that the start tile holds a code from 10 to 18 and that
 * the crossing index lies in 0 to N_CROSSINGS - 1. Failures, including an out-of-range tile index,
 * are caught and printed, so construction still completes.
 */
package com.renrolia.thiefrunner.objects;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.resources.ResourcesManager;

public abstract class Vehicle 
{
	public Vehicle( int _tileX, int _tileY, int _crossing )
	{
		try 
		{
			int _tileCode = Game.tilemapMatrix[ ( ( _tileX / ResourcesManager.TILEWIDTH ) * Game.N_TILES_WIDTH ) + _tileY / ResourcesManager.TILEWIDTH ];

			if ( _tileCode < 10 || _tileCode > 18 )
				throw new Exception("Invalid car initial position.");

			if ( _crossing < 0 || _crossing >= Game.N_CROSSINGS )
				throw new Exception("Non existing crossing.");
		}

		catch ( Exception e )
		{
			e.printStackTrace();
		}
	
	}
}
