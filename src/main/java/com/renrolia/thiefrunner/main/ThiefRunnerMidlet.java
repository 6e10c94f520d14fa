/*
 * Application entry point that builds the canvas, the game and sound threads, the input handler
 * and the resource manager once, and stores them in static fields that other classes read. Later
 * lifecycle calls only pass show and hide notices to the canvas or end the application.
 */
package com.renrolia.thiefrunner.main;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.input.UserInput;
import com.renrolia.thiefrunner.resources.ResourcesManager;
import com.renrolia.thiefrunner.resources.Sound;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;


public class ThiefRunnerMidlet extends MIDlet
{
	public static MIDlet		ms_vMIDlet;
	public static TRCanvas		ms_vMain;
	public static Display		ms_vDisplay;
	public static Thread		ms_vThread;
	public static Thread		ms_vSoundThread;
	public static UserInput		ms_vInput;
	public static ResourcesManager ms_vResMan;
	public static boolean		ms_bStarted;

	public static Sound			ms_vPlayer;

	public static boolean		playMusicMyself=false;

	public ThiefRunnerMidlet()
	{
	}

	public void startApp()
	{
		// ms_bStarted is static, so a resume after pauseApp skips construction and only calls
		// showNotify.
		if ( !ms_bStarted )
		{
			ms_vMIDlet = this;

			ms_vMain = new TRCanvas();

			ms_vDisplay = Display.getDisplay( ms_vMIDlet );
			ms_vDisplay.setCurrent( ms_vMain );

			ms_vThread = new Thread( ms_vMain );
			ms_vThread.start();
			ms_vThread.setPriority( Thread.MIN_PRIORITY );


			if ( ms_vPlayer == null ) 
			{
				ms_vPlayer = new Sound();
			}
		
			if ( ms_vSoundThread == null ) 
			{
				ms_vSoundThread = new Thread( ms_vPlayer );
			}
		
			if ( ms_vSoundThread != null ) 
				ms_vSoundThread.start();
			
			if ( ms_vSoundThread != null ) 
				ms_vSoundThread.setPriority( Thread.MIN_PRIORITY );
			
			// Must come after ms_vMain is assigned, because init asks the canvas whether it
			// supports pointer events.
			ms_vInput	= new UserInput();
			ms_vInput.init();

			ms_vResMan = new ResourcesManager();
			
			ms_bStarted = true;
		}
		else ms_vMain.showNotify();
	}

	public void pauseApp()
	{
		ms_vMain.hideNotify();
	}

	public void destroyApp( boolean unconditional )
	{
		exit();
	}

	public void exit()
	{
		// Requests a garbage collection before telling the platform that the MIDlet has ended.
		System.gc();
		notifyDestroyed();
	}

}
