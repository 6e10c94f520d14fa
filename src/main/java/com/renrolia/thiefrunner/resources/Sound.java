/*
 * Plays music and effects through a single Player, driven by a tick that runs on its own thread in
 * run or from a caller's loop through staticRun. Public calls only set static flags and a
 * pendingAction code: 1 to resume, 2 to stop, 3 to play, 4 to switch sound on or off. A tick runs
 * when a code is pending or a second has passed; it handles the code, then makes the music follow
 * soundEnabled and playbackActive. previousSound holds the music to return to after an effect or a
 * stop, and an instance must be built first, since activateSound does nothing while playerType is
 * 0.
 */
package com.renrolia.thiefrunner.resources;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Sound implements Runnable 
{
	/**
	 * While true, every start plays from the beginning, including a reused player.
	 */
	private static boolean rewindMusic          = true;

	private static boolean musicPaused 		= false;
	private static boolean sfxPending 		= false;
    private static boolean musicStopped 	= false;

	/** Variaveis de controle da tread de Som, Musica e Volume **/
	private static boolean soundEnabled		= false;
	/**
	 * Set by play requests and cleared by pauseSound; while it is set, updateMusic restarts
	 * stopped music on every tick.
	 */
	private static boolean playbackActive		= false;
	private static boolean playRequestsAllowed			= true;
	private static int volume;
	public static final byte MAX_VOLUME 			= 90;	//Maximo.
	private static byte playerType = 0;		//Tipo de player que esta sendo utilizado no momento.

	/** Nomes dos arquivos de som **/
	private static final String trackNames[] =
	{
		"mainMenu", "chaseGame", "beginLevel", "loseLevel", "smsFx", "klaxonFx"
	};

	/** Ids dos sons **/
    public static final byte NO_SOUND 			= -1;
    
	public static final byte MENU 				= 0;
	public static final byte CHASE_GAME 			= 1;
	public static final byte BEGIN_LEVEL 			= 2;
	public static final byte LOSE_LEVEL 			= 3;
	public static final byte SMS_FX 				= 4;
	public static final byte KLAXON_FX 			= 5;

	/** Variaveis de implementacao **/
	public static Player music;
	public static Player[] effect;

	//Variaveis internas para verificar e controlar o tempo
	private static boolean running             = false;
	private static long lastCheckTime          = 0;
	/**
	 * Request code for the next tick, or 0 for none; it is volatile because public calls and the
	 * sound thread both use it. A new request overwrites one not yet handled.
	 */
	private static volatile byte pendingAction 		= 0;
	private static byte currentSound;		//Id da musica que deve ser tocada
	private static byte previousSound;		//Anterior sound
	private static byte queuedSound;		//Próxima música
	private static byte lastPlayedSound;		//Ultima musica que foi tocada
	private static boolean testMode = false;

	public static void finishSound() {
		running = false;
	}

	/**
	 * Sets MIDI playback, sound off and full volume; as a Runnable, an instance can drive run on a
	 * thread.
	 */
	public Sound() {
		playerType = 1;
		running = true;
		soundEnabled = false;
		
		volume = MAX_VOLUME;
		
		queuedSound = NO_SOUND;
	
		lastPlayedSound = 0;
		pendingAction = 0;
	}


	private static void releasePlayers () {
		// dealloc everything
		if(music != null) {
			try {
				music.stop();
				music.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
			music = null;
		}

		if(effect!=null) {
			for (int i=0 ; i<4  ; i++) {
				if(effect[i] != null) {
					try {
						effect[i].stop();
						effect[i].close();
					} catch(Exception e) {
						e.printStackTrace();
					}
					effect[i] = null;
				}
			}
		}
	}

	public static int getVolume() {
		return volume;
	}

	/** Clamps the volume to 0..MAX_VOLUME and applies it to the current player. */
	public static void setVolume(int vol) {
		volume = vol < 0 ? 0 : (vol > MAX_VOLUME ? MAX_VOLUME : vol);
		if (music != null) {
			VolumeControl control = (VolumeControl) music.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}

	public static void activateSound() {
		if(playerType == 0) return;

		soundEnabled = true;
		// Action 4 has no case in processPending and only forces a tick, where updateMusic acts on
		// soundEnabled; lastPlayedSound -1 makes the next play build a new player even for the
		// same id.
		pendingAction = 4;
		lastPlayedSound = -1;
	}

	public static void deactivateSound()
	{
		// On the next tick, updateMusic sees soundEnabled false and stops started music.
		pendingAction = 4;
		soundEnabled = false;
	}

	public static void pauseSound(boolean allowPlayRequests)
	{
		// Action 2 stops the music on the next tick. With allowPlayRequests false, later playSound
		// calls also stop setting playbackActive.
		pendingAction = 2;
		playRequestsAllowed = allowPlayRequests;
		playbackActive = false;
	}

	public static void resumeSound()
	{
		// Action 1 replays previousSound and sets playbackActive even after pauseSound(false).
		pendingAction = 1;
	}

	public static void playSound(byte id) {
		// Only music ids 0 and 1, and NO_SOUND, are queued as the track to return to. A second
		// call before the tick replaces the first, since only currentSound is kept.
		if(id < 2) {
			queuedSound = id;
		}

		pendingAction = 3;
		currentSound = id;
		
		if(playRequestsAllowed) playbackActive = true;
	}

    private static void stopMusic() {
        if(music != null && music.getState() == Player.STARTED) {
            try {
                music.stop();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

	private static void restartSound()
	{
		currentSound = previousSound;
		lastPlayedSound = -1;
		playbackActive = true;
		playCurrent();
	}

	/**
	 * Builds or reuses a player for currentSound, starts it, then clears currentSound. The id
	 * picks a mode: 0 and 1 are music, 2 and 3 are jingles that leave nothing to return to, and 4
	 * and 5 are effects.
	 */
	private static void playCurrent() {
		if(!soundEnabled) return;

		int playMode;
		if(currentSound >= 4) {
			playMode = 3;
		} else
			if(currentSound >= 2) {
				playMode = 2;
			}
			else if(currentSound >= 0) {
				playMode = 1;
			}
            else
            {
                playMode = 0;
            }

		if(playMode==1) {
			previousSound = currentSound;
		}
		else if(playMode==3) {
			// An effect keeps the music it interrupts unless another one is queued.
			if(queuedSound != NO_SOUND) previousSound = queuedSound;
		}
		else previousSound = NO_SOUND;
		queuedSound = NO_SOUND;

		if(currentSound<6 && playMode>0) {
			try {
				
					// The same music id reuses the prefetched player and only rewinds it; an
					// effect always gets a fresh player, which also ends any music that is
					// playing.
					if(lastPlayedSound != currentSound || playMode==3) {
						if(music != null) {
							music.stop();
							music.close();
							music = null;
						}

						switch (playerType) {
							// Resources are read from the jar root by track name, so MENU loads
							// "/mainMenu.mid".
							case 1: music = Manager.createPlayer(ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + trackNames[currentSound] + ".mid"), "audio/midi");
							break;
							case 2: music = Manager.createPlayer(ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + trackNames[currentSound] + ".ogg" ), "audio/x-wav");
							break;
						}


						if(music!=null) {
							try {
								music.realize();
								music.prefetch();
							} 
							catch(Exception e) 
							{
								e.printStackTrace();
							}
						}
					}
						
					if(music!=null) {						
						if(rewindMusic) music.setMediaTime(0);
						music.start();
					}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Decides on the next play whether the player can be reused.
		lastPlayedSound = currentSound;
		currentSound = NO_SOUND;
	}


	private static void processPending() {
		if(pendingAction != 0) {							
			// Cleared before it is handled, so a request made meanwhile is kept for the next tick.
			byte action = pendingAction;
			pendingAction = 0;
			switch(action) {
			case 3:
				if(playbackActive) {
					playCurrent();
				}
				break;
			case 2:				
				stopMusic();
				break;
			case 1:
				restartSound();
				break;
			}
		}
	}

	private static void updateMusic() {
		if(soundEnabled) {
			// While playbackActive is set, a stopped player replays previousSound on the next tick.
			// This loops the music and brings it back after an effect.
			if(playbackActive && (music == null || music.getState() != Player.STARTED))
			{
				restartSound();
			}
					
			if(!playbackActive) 
				stopMusic();
		} 
		else {
			if(music != null && music.getState() == Player.STARTED) {
				try {
					music.stop();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Polls until finishSound: it ticks when a request is pending or more than 1000 ms have
	 * passed, yields between checks, then frees the player.
	 */
	public void run() {
		lastCheckTime = System.currentTimeMillis();
		while(running) {
			if(System.currentTimeMillis() - lastCheckTime > 1000 || pendingAction != 0 ) 
			{
				if(testMode) playTimedCues();
				processPending();
				updateMusic();
				
				lastCheckTime = System.currentTimeMillis();
			}
			Thread.yield();
		}

		releasePlayers ();
	}

	/**
	 * One poll of the same loop, for callers without a sound thread; once finishSound has run,
	 * each call frees the players instead.
	 */
	public static void staticRun() {
			if(running) {
				if(System.currentTimeMillis() - lastCheckTime > 1000 || pendingAction != 0 )
				{
					if(testMode) playTimedCues();
					processPending();
					updateMusic();
					lastCheckTime = System.currentTimeMillis();
				}
			}
			else releasePlayers ();
	}

	private static boolean playedCue2500 = false;
	private static boolean playedCue30000 = false;
	private static boolean playedCue33000 = false;
	private static boolean playedCue36000 = false;
	private static boolean playedCue20000 = false;
	private static boolean playedCue5000 = false;
	private static boolean playedCue10000 = false;
	private static boolean playedCueAlternate = false;
	private static boolean alternateTrack = false;

	public static void runTest() {
		testMode = true;
	}

	/**
	 * Test cycle on the wall clock modulo 90 s. It plays cues at 2.5, 5, 10, 20, 30, 33 and 36 s,
	 * switches between the two music tracks at 40 s, goes silent from 50 s and returns to full
	 * volume from 55 s. Each cue has a flag so it fires once per cycle, and all flags are cleared
	 * during the first 2.5 s.
	 */
	private static void playTimedCues() {
		if(running) {
			long time = (System.currentTimeMillis()%90000);

			if(time > 55000) {
				setVolume(MAX_VOLUME);
			} else if(time > 50000) {
				setVolume(0);
			} else if(time > 40000) {
				if(!playedCueAlternate) {
					playSound((alternateTrack) ? MENU : CHASE_GAME);
					alternateTrack = !alternateTrack;
					playedCueAlternate = true;
				}
			} else if(time > 36000) {
				if(!playedCue36000) {
					// Two calls before one tick amount to a single request, since the second only
					// rewrites the same fields.
					playSound(SMS_FX);
					playSound(SMS_FX);
					playedCue36000 = true;
				}
			} else if(time > 33000) {
				if(!playedCue33000) {
					playSound(SMS_FX);			
					playedCue33000 = true;
				}
			} else if(time > 30000) {
				if(!playedCue30000) {
					playSound(SMS_FX);
					playedCue30000 = true;
				}
			} else if(time > 20000) {
				if(!playedCue20000) {
					playSound( BEGIN_LEVEL);
					playedCue20000 = true;
				}
			} else if(time > 10000) {
				if(!playedCue10000) {
					playSound( LOSE_LEVEL);
					playedCue10000 = true;
				}
			} else if(time > 5000) {
				if(!playedCue5000) {
					playSound( BEGIN_LEVEL);
					playedCue5000 = true;
				}
			} else if(time > 2500) {
				if(!playedCue2500) {
					playSound(SMS_FX);
					playedCue2500 = true;
				}
			} else {
				// inicio do ciclo: todas as marcas podem tocar de novo
				playedCueAlternate = false;
				playedCue5000 = false;
				playedCue20000 = false;
				playedCue10000 = false;
				playedCue36000 = false;
				playedCue33000 = false;
				playedCue30000 = false;
				playedCue2500 = false;
			}
		}

		if(music != null && music.getState() != Player.PREFETCHED) {
			music.getState();
		}
	}
}
